/*
 * Holds one business activity entry, with its ids, name and picture, for Gson to fill.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class AdShop {
	@Expose public int id;
	@Expose public int Business_id;	
	@Expose public String Business_activity_name;	
	@Expose public String pic;	
}
