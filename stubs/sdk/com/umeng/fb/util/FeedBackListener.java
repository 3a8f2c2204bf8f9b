/*
 * Stand-in for the Umeng feedback SDK's FeedBackListener: called by the feedback form when the
 * user submits it (before it is sent) or resets it; the stand-in's form has no reset.
 */
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
