/*
 * Holds a location client and a location result object and configures the client's request
 * options: GPS on, address details in results, gcj02 coordinates and cached fixes allowed.
 */
package cn.ixlenia.app.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class ByBaiDuLocation {
	private final String TAG = "BaiDuLocation";
	public LocationClient mLocationClient = null;
	public BDLocation mlocation = null;

	public ByBaiDuLocation(Context context) {
		// The application context is used so the client does not keep a reference to the passed-in
		// component.
		this.mLocationClient = new LocationClient(context.getApplicationContext());
		this.mlocation = new BDLocation();
		Log.d(TAG,"... Application onCreate... pid=" + android.os.Process.myPid());
	}
	
	public void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		
		option.disableCache(false);// 启用缓存定位
		// The options take effect only once handed to the client here; this class never starts the
		// client itself.
		mLocationClient.setLocOption(option);
	}
}
