/*
 * Holds one city's code, name and info text, and prints as the bare city name.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class CityInfo {

	 
	@Expose
	public String city_code;
	@Expose
	public String city;
	
	@Expose
	public String info;
	
	@Override
	public String toString() {
		return city;
	}
	
}
