/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: a check asks Umeng's update service (its
 * stand-in is in stubs/server) whether a version newer than the app's own versionCode is out, and
 * answers later, on the main thread, to the listener set by then: 0 with the version and notes, 1
 * none, 3 no answer. With auto popup on, a newer version is also shown; nothing is downloaded.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.umeng.common.Net;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class UmengUpdateAgent {
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_TIME_OUT = 3;

	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// Nothing is downloaded, so the check runs on any network.
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		final String versionCode;
		try {
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		new Thread(() -> {
			int status;
			UpdateResponse response = null;
			try {
				Map<?, ?> reply = new Gson().fromJson(Net.post("update", Collections.singletonMap("versionCode", versionCode)), Map.class);
				status = "Yes".equals(reply.get("update")) ? STATUS_UPDATE : STATUS_NO_UPDATE;
				if (status == STATUS_UPDATE) {
					response = new UpdateResponse((String) reply.get("version"), (String) reply.get("notes"));
				}
			} catch (IOException | RuntimeException e) {
				status = STATUS_TIME_OUT;
			}
			final int answer = status;
			final UpdateResponse info = response;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (listener != null) {
					listener.onUpdateReturned(answer, info);
				}
				if (answer == STATUS_UPDATE && autoPopup) {
					showUpdateDialog(context, info);
				}
			});
		}).start();
	}

	/** The newer version and its notes, in a plain dialog. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.version).setMessage(updateInfo.notes)
				.setPositiveButton("确定", null).show();
	}
}
