/*
 * Serializable holder for one business's map settings: id, type code, activity state, zoom level,
 * an app value and coordinates kept as strings. Each accessor passes its field through unchanged,
 * so callers must parse the coordinate strings themselves.
 */
package cn.ixlenia.app.entities;

import java.io.Serializable;

public class BusinessUser implements Serializable {
	/**
	 * Java serialization compares this value with the one stored in the stream, so changing it
	 * makes earlier serialized copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String Business_id;
	private String Business_type_code;
	/**
	 * Activity state and zoom level default to 0 when never set.
	 */
	private int Business_activity_state;
	private int Business_zoom_level;
	private String Business_Longitude;
	private String Business_Latitude;
	private String Business_app;
	public String getBusiness_app() {
		return Business_app;
	}
	public void setBusiness_app(String business_app) {
		// The field and parameter differ only in the case of the first letter, so this assignment
		// targets the field without this.
		Business_app = business_app;
	}
	public String getBusiness_id() {
		return Business_id;
	}
	public String getBusiness_Longitude() {
		return Business_Longitude;
	}
	
	public void setBusiness_Longitude(String business_Longitude) {
		Business_Longitude = business_Longitude;
	}
	public String getBusiness_Latitude() {
		return Business_Latitude;
	}
	public void setBusiness_Latitude(String business_Latitude) {
		Business_Latitude = business_Latitude;
	}
	public void setBusiness_id(String business_id) {
		Business_id = business_id;
	}
	public String getBusiness_type_code() {
		return Business_type_code;
	}
	public void setBusiness_type_code(String business_type_code) {
		Business_type_code = business_type_code;
	}
	public int getBusiness_activity_state() {
		return Business_activity_state;
	}
	public void setBusiness_activity_state(int business_activity_state) {
		Business_activity_state = business_activity_state;
	}
	public int getBusiness_zoom_level() {
		return Business_zoom_level;
	}
	public void setBusiness_zoom_level(int business_zoom_level) {
		Business_zoom_level = business_zoom_level;
	}
	
}
