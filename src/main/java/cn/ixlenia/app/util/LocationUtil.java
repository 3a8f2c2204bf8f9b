/*
 * Gives the saved device latitude and longitude as floats, read under the keys "lat" and "lon"
 * through a KV built on the given context.
 */
package cn.ixlenia.app.util;

import android.content.Context;

/**
* 公共模块：读取保存的设备位置
*/
public class LocationUtil {
	/**
	 * Fallback coordinates used by the first two getters when no value is saved.
	 */
	private static final float DEFAULT_LATITUDE = (float)36.650997;// 初始纬度
	private static final float DEFAULT_LONGITUDE = (float)117.1205;// 初始經度
	public static float getLatitude(Context context){
		  // 取出设备當前位置
		  KV keyValue = new KV(context);
		  float defaultValue = DEFAULT_LATITUDE;
		  
	      return keyValue.getFloat("lat", defaultValue);
	}
	
	public static float getLongitude(Context context){
		  // 取出设备當前位置
		  KV keyValue = new KV(context);
		  float defaultValue = DEFAULT_LONGITUDE;
		  
	      return keyValue.getFloat("lon", defaultValue);
	}
	
	public static float getLatitudeDirect(Context context){
		  // 取出设备當前位置
		  KV keyValue = new KV(context);
		  // The Direct getters fall back to 0 instead of the default coordinates, so a caller can
		  // tell that nothing is saved, except where 0 itself was stored.
		  float defaultValue = 0;
		  
	      return keyValue.getFloat("lat", defaultValue);
	}
	
	public static float getLongitudeDirect(Context context){
		  // 取出设备當前位置
		  KV keyValue = new KV(context);
		  float defaultValue = 0;
		  
	      return keyValue.getFloat("lon", defaultValue);
	}
}
