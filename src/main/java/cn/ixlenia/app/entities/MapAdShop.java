/*
 * Holds one business map marker as received through Gson: id, app value and new longitude and
 * latitude, kept as strings.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class MapAdShop {
	@Expose
	public String Business_id;
	@Expose
	public String Business_app;	
	@Expose
	public String Business_Longitude_new;	
	@Expose
	public String Business_Latitude_new;

	@Override
	public String toString() {
		return "MapAdShop [Business_id=" + Business_id + ", Business_app="
				+ Business_app + ", Business_Longitude_new="
				+ Business_Longitude_new + ", Business_Latitude_new="
				+ Business_Latitude_new + "]";
	}
	
}
