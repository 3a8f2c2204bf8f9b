package cn.ixlenia.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.ixlenia.app.R;
import cn.ixlenia.app.widget.ToastFactory;

/**
 * 网络状态工具类
 */
public class NetUtil {

	private NetUtil() {
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Like isConnected(Context), but when there is no network the user is told (the net_error
	 * toast), so the caller can just return. The toast is posted through view (the control the
	 * user pressed), or the main thread when view is null, so this may be called off the UI thread.
	 */
	public static boolean isConnected(final Context context, View view) {
		boolean connected = isConnected(context);
		if (!connected) {
			Runnable showToast = new Runnable() {
				@Override
				public void run() {
					ToastFactory.toast(context, R.string.net_error, "info", false);
				}
			};
			if (view != null) {
				view.post(showToast);
			} else {
				new Handler(Looper.getMainLooper()).post(showToast);
			}
		}
		return connected;
	}

	public static boolean checkIsWifiActive(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
