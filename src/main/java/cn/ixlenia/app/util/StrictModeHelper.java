package cn.ixlenia.app.util;

import android.os.StrictMode;

/**
 * Lets the calling screens (ShopsList, HandleAnnuaIllegalList) do their short network and disk
 * work on the main thread without StrictMode stopping them.
 */
public class StrictModeHelper {

	private StrictModeHelper() {
	}

	public static void init() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
