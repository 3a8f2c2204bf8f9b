// Stand-in for the host's SMS provider (authority "sms": content://sms, content://sms/sent,
// content://sms/inbox), which Robolectric lacks: it keeps the messages written to it in memory and
// tells the observers of content://sms of each. Registered by the tests and the start command
// (register()), not by the app.
package cn.ixlenia.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class SmsProvider extends ContentProvider {

	public static final String AUTHORITY = "sms";
	private static final String[] COLUMNS = { "_id", "address", "body", "type", "date" };
	/** The message types of the boxes: inbox 1, sent 2. */
	private static final String[] BOXES = { "", "inbox", "sent" };

	private final List<Object[]> messages = new ArrayList<Object[]>();

	public static void register() {
		Robolectric.setupContentProvider(SmsProvider.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int box = box(uri);
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] message : messages) {
			if (box == 0 || message[3].equals(box)) {
				cursor.addRow(message);
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Integer type = values.getAsInteger("type");
		long id = messages.size() + 1;
		messages.add(new Object[] { id, values.getAsString("address"), values.getAsString("body"),
				type != null ? type : box(uri), System.currentTimeMillis() });
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static int box(Uri uri) {
		String segment = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		for (int i = 0; i < BOXES.length; i++) {
			if (BOXES[i].equals(segment)) {
				return i;
			}
		}
		return 0;
	}
}
