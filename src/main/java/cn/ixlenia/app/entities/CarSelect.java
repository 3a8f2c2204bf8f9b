/*
 * Single shared, serializable selection of car brand, series, series image, type, codes and upkeep
 * arguments. The closeCarSelect flag is stored next to the selection. There is one eagerly created
 * instance, and every caller reads and writes it through getInstance.
 */
package cn.ixlenia.app.entities;

import java.io.Serializable;

public class CarSelect implements Serializable{
	
	public String Brand;
	public String Brand_code;
	public String Brand_Series;
	public String Brand_Series_code;
	public String Brand_Series_image;
	public String Brand_Series_type;
	public String Brand_Series_type_code;
	public String Car_Upkeep_args;
	/**
	 * A boolean field defaults to false until it is set.
	 */
	public boolean closeCarSelect;
	
	private static final long serialVersionUID = 1L;
	
	private static CarSelect carSelect = new CarSelect();
	
	/**
	 * The private constructor means the static instance below is the only object this class
	 * creates.
	 */
	private CarSelect(){}
	
	public static CarSelect getInstance(){
		return carSelect;
	}

	@Override
	public String toString() {
		return "CarSelect [Brand=" + Brand + ", Brand_code=" + Brand_code
				+ ", Brand_Series=" + Brand_Series + ", Brand_Series_code="
				+ Brand_Series_code + ", Brand_Series_image="
				+ Brand_Series_image + ", Brand_Series_type="
				+ Brand_Series_type + ", Brand_Series_type_code="
				+ Brand_Series_type_code + ", Car_Upkeep_args="
				+ Car_Upkeep_args + ", closeCarSelect=" + closeCarSelect + "]";
	}
}
