/*
 * Stand-in for the Umeng feedback SDK's UMFeedbackService: keeps the contact and remark data and
 * the listener it is given; there is no feedback service, so it opens no screen and sends nothing.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
	private static Map<String, String> contactMap;
	private static Map<String, String> remarkMap;
	private static FeedBackListener feedBackListener;

	public static void setGoBackButtonVisible() {
		// There is no feedback screen to put a button on.
	}

	public static void openUmengFeedbackSDK(Context context) {
		// There is no feedback screen to open.
	}

	public static void setContactMap(Map<String, String> map) {
		contactMap = map;
	}

	public static void setRemarkMap(Map<String, String> map) {
		remarkMap = map;
	}

	public static void setFeedBackListener(FeedBackListener listener) {
		feedBackListener = listener;
	}
}
