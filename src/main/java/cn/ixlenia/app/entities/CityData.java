/*
 * Holds one Gson-filled province-level entry: a name, a code and its list of CityInfo cities.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CityData {

	@Expose
	public String name;

	@Expose
	public String city_code;

	@Expose
	public List<CityInfo> cities;

	/**
	 * Calls cities.toString() directly, so a null cities list throws NullPointerException; each
	 * element prints as its city name.
	 */
	@Override
	public String toString() {
		return "name=" + name + ",code=" + city_code + ",citys="
				+ cities.toString();
	}
}
