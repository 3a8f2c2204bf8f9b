/*
 * Summary of one business as it arrives in JSON lists, with distance as a float and a total
 * counter; ShopDetail extends it with the detail fields.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class Shop  {
	
	@Expose
	public String Business_id;
	
	@Expose
	public String Business_app;
	
	@Expose
	public String Business_dress;
	
	@Expose
	public String isfavourable;
	
	@Expose
	public float distance;
	
	@Expose
	public int total;
	
	
	
	@Override
	public String toString() {
		return "Shop [Business_id=" + Business_id + ", Business_app="
				+ Business_app + ", Business_dress=" + Business_dress
				+ ", isfavourable=" + isfavourable + ", distance=" + distance
				+ ", total=" + total + "]";
	}

}
