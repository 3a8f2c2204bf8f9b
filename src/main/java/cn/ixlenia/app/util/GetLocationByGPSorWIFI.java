/*
 * Checks which system location providers are enabled and reads the last known position from the
 * network or GPS provider, storing the latitude and longitude in fields read through getters. The
 * readers use only cached fixes, so no location updates are requested here.
 */
package cn.ixlenia.app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GetLocationByGPSorWIFI {
	private static final String TAG = "GetLocationByGPSorWIFI";
	//获取位置
	LocationManager alm;
	private Context context;
	//定位对象
	private Location location;
	//定位源
	private String locationSource;
	//纬度
	private double lat = 0.0;
	//经度
	private double lon = 0.0;
	
	public GetLocationByGPSorWIFI(Context context){
		this.context = context;
		alm = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
	}
	//---------------------------------
	public LocationManager getAlm() {
		return alm;
	}
	public void setAlm(LocationManager alm) {
		this.alm = alm;
	}
	//---------------------------------
	//打开定位系统
	public boolean openGPSorWIFISettings(){
		// The network provider is checked first, so with both providers on, locationSource becomes
		// "wifi"; when neither is on the method returns false and leaves locationSource unchanged.
		boolean isOpen = true;
		//网络定位
		if(alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			Log.d(TAG,"WIFI模块正常");
			locationSource = "wifi";
		} else if(alm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			//判断是否能使用GPS模块
			Log.d(TAG,"GPS模块正常");
			locationSource = "gps";
		//不能使用GPS模块
		}else{
			isOpen = false;
		}
		return isOpen;
	}
	//提示打开定位系统
	public boolean openGPSorWIFISettingsDialog(){
		// Same decision as openGPSorWIFISettings, but locationSource is not updated.
		boolean isOpen = true;
		Log.d(TAG,"到没到啊：");
		//网络定位
		if(alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			Log.d(TAG,"WIFI模块正常");
		} else if(alm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			//判断是否能使用GPS模块
			Log.d(TAG,"GPS模块正常");
		}else{
			//不能使用GPS模块
			isOpen = false;
		}
		return isOpen;
	}
	
	//判断WIFI是否开启
	public boolean isOpenWIFISettings(){
		//wifi是否开启
		boolean isOpen = false;
		Log.d(TAG,"wifi有没有开启");
		if(alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			Log.d(TAG,"WIFI模块正常");
			isOpen = true;
		}
		return isOpen;
	}
	//判断GPS是否开启
	public boolean isOpenGPSSettings(){
		//Gps是否开启
		boolean isOpen = false;
		Log.d(TAG,"GPS有没有开启");
		if(alm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			Log.d(TAG,"GPS模块正常");
			isOpen = true;
		}
		return isOpen;
	}
	
	//使用WIFI定位获取数据位置
	public void getLocationByWifi(){
		LocationManager locationManager;
			String contextService = Context.LOCATION_SERVICE;
			locationManager = (LocationManager) context.getSystemService(contextService);
			Log.d(TAG,"wifi");
			// getLastKnownLocation returns null when the provider has no cached fix; the field is
			// then overwritten with null while lat and lon keep their earlier values.
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Log.d(TAG,"看看定位的位置："+location);
			if(location != null && !"".equals(location)){
				Log.d(TAG,"有没有获取到当前位置");
				this.lat = location.getLatitude();
				this.lon = location.getLongitude();
			}
			Log.d(TAG,"经度："+this.lon+"---------纬度："+this.lat );
		
	}
	
	//使用GPS定位数据位置
	public void getLocationByGPS(){
		LocationManager locationManager;
			String contextService = Context.LOCATION_SERVICE;
			locationManager = (LocationManager) context.getSystemService(contextService);
			Log.d(TAG,"GPS");
			// Same as the network read, but for the GPS provider.
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Log.d(TAG,"看看定位的位置："+location);
			if(location != null && !"".equals(location)){
				Log.d(TAG,"有没有获取到当前位置");
				this.lat = location.getLatitude();
				this.lon = location.getLongitude();
			}
			Log.d(TAG,"经度："+this.lon+"---------纬度："+this.lat );
		
	}
	//--------------------------------------------
	public String getLocationSource() {
		return locationSource;
	}

	public void setLocationSource(String locationSource) {
		this.locationSource = locationSource;
	}

	public double getLat() {
		return lat;
	}


	public void setLat(double lat) {
		this.lat = lat;
	}


	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
	
}
