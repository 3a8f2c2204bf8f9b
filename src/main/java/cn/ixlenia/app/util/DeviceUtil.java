package cn.ixlenia.app.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtil {

	private DeviceUtil() {
	}

	/**
	 * The phone's IMEI; where the system refuses it (newer Android) or has none, the ANDROID_ID.
	 */
	public static String getDeviceImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			Log.d("DeviceUtil", "no IMEI: " + e);
		}
		if (StringUtil.empty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
