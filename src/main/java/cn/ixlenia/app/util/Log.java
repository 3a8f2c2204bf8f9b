/*
 * Each level forwards to android.util.Log under the same tag; String.valueOf turns a null message
 * into "null", so the platform call never receives null.
 */
package cn.ixlenia.app.util;

import cn.ixlenia.app.BaseApp;

/**
 * 日志工具：只在 BaseApp.DEBUG 为 true 时输出。
 */
public class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		if (BaseApp.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BaseApp.DEBUG) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BaseApp.DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (BaseApp.DEBUG) {
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}
}
