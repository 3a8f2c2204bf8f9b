/*
 * Holds one nearby user for a map view as received through Gson: numeric id, name, sex, logo, last
 * coordinates as strings, series and login time.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class MapCircleUser {
	@Expose
	public int id;

	@Expose
	public String userName;

	@Expose
	public String sex;

	@Expose
	public String logo;

	@Expose
	public String lastLongitude;

	@Expose
	public String lastLatitude;

	@Expose
	public String series;

	@Expose
	public String loginTime;

	/**
	 * Prints all eight fields in declaration order; unset strings print as "null".
	 */
	@Override
	public String toString() {
		return "MapCircleUser [id=" + id + ", userName=" + userName + ", sex="
				+ sex + ", logo=" + logo + ", lastLongitude=" + lastLongitude
				+ ", lastLatitude=" + lastLatitude + ", series=" + series
				+ ", loginTime=" + loginTime + "]";
	}
}
