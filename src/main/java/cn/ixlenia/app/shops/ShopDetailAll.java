/*
 * Gson target for the info object of the shop detail response: public String fields marked
 * @Expose, of which ShopDetail shows the service content, promotion text and promotion end time.
 */
package cn.ixlenia.app.shops;

import com.google.gson.annotations.Expose;

public class ShopDetailAll {
	@Expose
	public String Business_app;
	@Expose
	public String Business_dress;
	@Expose
	public String Business_tele;
	@Expose
	public String Business_type_code;
	@Expose
	public String Business_content;
	@Expose
	public String Business_activity_content;
	@Expose
	public String endtime;
	@Expose
	public String Business_Longitude_new;
	@Expose
	public String Business_Latitude_new;
	@Expose
	public String Business_image;
	@Expose
	public String flag;
}
