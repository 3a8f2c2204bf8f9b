/*
 * Holds one nearby user's record for Gson mapping, with latitude and longitude kept as strings.
 * Implementing Serializable lets an instance travel in Intent extras.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NearUser implements Serializable{
	
	public static final long serialVersionUID = 1L;
	
	@Expose
	public int Mobile_user_id;
	@Expose
	public String Mobile_user_Latitude;
	@Expose
	public String Mobile_user_Longitude;
	@Expose
	public String sex;
	@Expose
	public String avatar;
	@Expose
	public String userName;
	@Expose
	public String changetime;
	@Expose
	public String mobile;
	@Expose
	public String series;
	
	
	@Override
	public String toString() {
		return "NearUser [Mobile_user_id=" + Mobile_user_id
				+ ", Mobile_user_Latitude=" + Mobile_user_Latitude
				+ ", Mobile_user_Longitude=" + Mobile_user_Longitude
				+ ", sex=" + sex + ", avatar=" + avatar + ", userName="
				+ userName + ", changetime=" + changetime + ", mobile="
				+ mobile + ", series=" + series + "]";
	}
	
	
	

}
