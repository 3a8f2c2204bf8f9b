package cn.ixlenia.app.util;

import android.content.Intent;
import android.net.Uri;

/**
 * 常用 Intent
 */
public class IntentFactory {

	private IntentFactory() {
	}

	/**
	 * Opens the dialer with tel filled in; the user places the call.
	 */
	public static Intent getDialIntent(String tel) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
	}
}
