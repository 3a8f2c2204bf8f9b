/*
 * Stand-in for the Umeng feedback SDK's FeedBackListener: called by the feedback screen when the
 * user submits or resets it. The stand-in opens no feedback screen, so it is never called.
 */
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
