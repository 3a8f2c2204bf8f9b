/*
 * Holds one shop record for Gson, with numbers such as price, distance and room count kept as
 * strings and promotions as an array; toString joins every field into one line.
 */
package cn.ixlenia.app.shops;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MKShop implements Serializable{
	@Expose public int shop_id;
	@Expose public String shop_name;
	@Expose public String roompic;
	@Expose public String shop_address;
	@Expose public String price;
	@Expose public String distance;
	@Expose public String room_count;
	@Expose public String s_roompic;
	@Expose public String[] promotions;
	@Override
	public String toString() {
		return "MKShop [shop_id=" + shop_id + ", shop_name=" + shop_name + ", roompic=" + roompic + ", shop_address="
				+ shop_address + ", price=" + price + ", distance=" + distance + ", room_count=" + room_count
				+ ", s_roompic=" + s_roompic + ", promotions=" + promotions + "]";
	}
	
}
