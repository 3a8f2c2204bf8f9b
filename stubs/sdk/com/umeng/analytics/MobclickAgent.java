/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is collected or sent; each call is
 * only written to the Android log (while com.umeng.common.Log.LOG is on).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
		log("setDebugMode " + debug);
	}

	public static void onError(Context context) {
		log("onError " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	private static void log(String message) {
		if (com.umeng.common.Log.LOG) {
			Log.d(TAG, message);
		}
	}
}
