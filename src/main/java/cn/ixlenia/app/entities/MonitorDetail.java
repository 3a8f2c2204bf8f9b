/*
 * Holds one monitoring point's coordinates, behaviour text, total and city as received through
 * Gson, all as strings, with a toString that lists them in order.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class MonitorDetail{
	@Expose public String Monitoring_Longitude;
	@Expose public String Monitoring_Latitude;
	@Expose public String wfxw;
	@Expose public String total;
	@Expose public String city;
	@Override
	public String toString() {
		return "MonitorDetail [Monitoring_Longitude=" + Monitoring_Longitude
				+ ", Monitoring_Latitude=" + Monitoring_Latitude + ", wfxw="
				+ wfxw + ", total=" + total + ", city=" + city + "]";
	}	
}
