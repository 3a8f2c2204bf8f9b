/*
 * Holds Gson-filled province names and, for each entry, a TreeMap of city values whose keys are
 * kept in sorted order.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.TreeMap;

public class CopyOfCityData {
	
    @Expose
	public List<String> provice;
	
	@Expose
	public List<TreeMap<Object, String>> city;

	/**
	 * Dereferences both lists directly, so either being null throws NullPointerException.
	 */
	@Override
	public String toString() {
		return "CityData [provice=" + provice.toString() + ", city="
				+ city.toString() + "]";
	}
}
