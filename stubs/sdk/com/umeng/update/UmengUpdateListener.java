/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener: receives the outcome of an update check
 * (status 0 a newer version, 1 none, 2 no wifi, 3 time out, as the app's callers read them).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
