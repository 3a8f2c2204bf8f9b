/*
 * Serializable record of one monitoring point: a text code, coordinates as strings, a point name
 * and a sum kept as a string.
 */
package cn.ixlenia.app.entities;

import java.io.Serializable;

public class Monitor implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String WFMS;
	public String Monitoring_Longitude;
	public String Monitoring_Latitude;
	public String Monitoring_point_name;
	public String sum;
}
