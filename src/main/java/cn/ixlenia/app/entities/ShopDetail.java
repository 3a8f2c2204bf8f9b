/*
 * Extends Shop with the contact, description, coordinate, type, activity, end time and image
 * fields of a single business, all mapped from JSON through Gson exposure.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class ShopDetail extends Shop{
	
	@Expose
	public String Business_tele;
	
	@Expose
	public String Business_content;
	
	@Expose
	public String Business_Latitude_new;
	
	@Expose
	public String Business_Longitude_new ;
	
	@Expose
	public String Business_type_code;
	
	@Expose
	public String Business_activity_content;	
	
	@Expose
	public String flag;
	
	@Expose
	public String endtime ;
	
	@Expose
	public String Business_image;

	
	
	/**
	 * Prints only the fields declared here, so inherited Shop fields such as Business_id and
	 * distance do not appear in this string.
	 */
	@Override
	public String toString() {
		return "ShopDetail [Business_tele=" + Business_tele
				+ ", Business_content=" + Business_content
				+ ", Business_Latitude_new=" + Business_Latitude_new
				+ ", Business_Longitude_new=" + Business_Longitude_new
				+ ", Business_type_code=" + Business_type_code
				+ ", Business_activity_content=" + Business_activity_content
				+ ", flag=" + flag + ", endtime=" + endtime
				+ ", Business_image=" + Business_image + "]";
	}
}
