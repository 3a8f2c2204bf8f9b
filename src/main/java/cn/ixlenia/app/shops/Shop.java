/*
 * Plain data holder for one shop record, with public fields tagged @Expose for Gson and
 * Serializable so it can be written with Java serialization, for example as an Intent extra.
 */
package cn.ixlenia.app.shops;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Shop implements Serializable{
	@Expose
	public int Business_id;
	@Expose
	public String Business_app;
	@Expose
	public String Business_name;
	@Expose
	public String Business_dress;
	@Expose
	public String Business_type_code;
	@Expose
	public String Business_Latitude_new;
	@Expose
	public String Business_Longitude_new;
	@Expose
	public float distance;
	@Expose
	public String pic;
	@Expose
	public int Business_action;
	@Expose
	public String Business_tele;
	@Expose
	public String Business_activity_content;
	@Expose
	public String Business_logo_url;
	@Expose
	public String Business_logo_name;
	
	/**
	 * Lists only the first ten fields; the phone, activity content and both logo fields are left
	 * out of the text.
	 */
	@Override
	public String toString() {
		return "Shop [Business_id=" + Business_id + ", Business_app="
				+ Business_app + ", Business_name=" + Business_name
				+ ", Business_dress=" + Business_dress
				+ ", Business_type_code=" + Business_type_code
				+ ", Business_Latitude_new=" + Business_Latitude_new
				+ ", Business_Longitude_new=" + Business_Longitude_new
				+ ", distance=" + distance + ", pic=" + pic
				+ ", Business_action=" + Business_action + "]";
	}
}
