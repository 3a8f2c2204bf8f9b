/*
 * Pairs one car type's display name with its code, for one list row.
 */
package cn.ixlenia.app.widget.car.type;

public class Composer {

	public static final String TAG = Composer.class.getSimpleName();

	public String name;

	public String code;

	public Composer(String name, String icon_code) {
		this.name = name;
		this.code = icon_code;
	}

}
