package cn.ixlenia.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 短信观察者：registered on content://sms; on every change it counts the sent box and hands the
 * count (an Integer in obj) to the handler as message MSG_OUTBOXCONTENT, which OpenBusiness
 * compares with the count it took before opening the SMS app.
 */
public class SMSContentObserver extends ContentObserver {
	private static final String TAG = "SMSContentObserver";
	/** OpenBusiness.MSG_OUTBOXCONTENT */
	private static final int MSG_OUTBOXCONTENT = 3;
	private static final Uri SENT_URI = Uri.parse("content://sms/sent");

	private final Context context;
	private final Handler handler;

	public SMSContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor c = context.getContentResolver().query(SENT_URI, null, null, null, null);
		if (c == null) {
			return;
		}
		try {
			int count = c.getCount();
			Log.d(TAG, "sent box count: " + count);
			handler.obtainMessage(MSG_OUTBOXCONTENT, Integer.valueOf(count)).sendToTarget();
		} finally {
			c.close();
		}
	}
}
