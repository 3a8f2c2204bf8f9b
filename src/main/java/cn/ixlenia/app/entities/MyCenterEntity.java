/*
 * Holds driving permit, car frame and time strings, plus the days left before scrapping and the
 * scrap date, as received through Gson.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class MyCenterEntity {

	@Expose 
    public String drivingPermit;

	@Expose 
    public String carframe;
	
	@Expose 
	public String time;

	/**还差多少天报废*/
	@Expose 
	public int dayDate;		
	
	/**何时报废车辆*/
	@Expose 
	public String scrapDate;		
		
}
