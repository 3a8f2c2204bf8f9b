/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update service, so each
 * check reports "no update" (status 1, no response). Like a real check it answers later, on the
 * main thread, to the listener set by then; nothing is shown or downloaded.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// No download ever starts, so the network kind does not matter.
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// No update is found, so there is nothing to pop up.
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		// There is never an update to show.
	}
}
