/*
 * Tests FriendsInvite with the system services it relies on replaced. AddressBook serves contacts
 * under the contacts authority, and a proxy ISms is registered as the "isms" binder so SmsManager
 * can send. The SmsManager shadow records the last multipart text. pick() taps the phone field and
 * answers the contact picker with a contact URI, which makes the screen query AddressBook for that
 * contact's phones. click() runs the main looper after each tap, so toasts and posted work have
 * happened before the asserts.
 */
package cn.ixlenia.app.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.ui.FriendsInvite;

/** FriendsInvite: pick a contact, send the invitation by SMS, or share it; the checks before sending. */
@RunWith(RobolectricTestRunner.class)
public class FriendsInviteTest {

	/** The host's address book: contact id -> phone rows {number, type} (type 2 = mobile). */
	public static class AddressBook extends ContentProvider {
		/**
		 * The array is indexed by contact id. Id 0 has no phones. Id 1 has a mobile and a
		 * landline. Id 2 has a ten-digit mobile. Id 3 has only a landline.
		 */
		private static final String[][][] PHONES = { {}, { { "13900000007", "2" }, { "053188880000", "1" } },
				{ { "1390000008", "2" } }, { { "053188880009", "1" } } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A lookup of a single contact gets one row: its id parsed from the URI, with
			// HAS_PHONE_NUMBER set to 1. Any other URI is treated as the phone query.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor contact = new MatrixCursor(new String[] { Contacts._ID, Contacts.HAS_PHONE_NUMBER });
				contact.addRow(new Object[] { ContentUris.parseId(uri), 1 });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { Phone.NUMBER, Phone.TYPE });
			// args[0] is the contact id as text. For example, "1" gives two rows: "13900000007"
			// with type 2 and "053188880000" with type 1. An id outside 0 to 3 throws
			// ArrayIndexOutOfBoundsException.
			for (String[] row : PHONES[Integer.parseInt(args[0])]) {
				phones.addRow(row);
			}
			return phones;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the write methods below change
			// nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Activity invite;
	private ShadowSmsManager sms;

	@Before
	public void setUp() {
		// The host's SMS service: it names subscription 1 to send on and answers nothing else.
		Binder binder = new Binder();
		// The proxy answers asBinder with the binder and getPreferredSmsSubscription with 1. Any
		// method returning boolean gets false and every other method gets null.
		ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getName().equals("getPreferredSmsSubscription") ? (Object) 1
								: method.getReturnType() == boolean.class ? (Object) false : null);
		// Attaching the proxy to the binder under the ISms descriptor lets queryLocalInterface
		// return the proxy itself.
		binder.attachInterface(service, "com.android.internal.telephony.ISms");
		ShadowServiceManager.addBinderService("isms", ISms.class, service);
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		invite = Screens.open(new Intent(Screens.app(), FriendsInvite.class));
		sms = shadowOf(SmsManager.getDefault());
		// Clearing the record lets the assertNull in the refusal test see only sends made in that
		// test.
		sms.clearLastSentMultipartTextMessageParams();
	}

	@Test
	public void sendsTheInvitationToThePickedContact() {
		assertEquals("邀请好友", Screens.text(invite, R.id.nav_title_tv));
		pick(1);
		// Of contact 1's two numbers, the type-2 mobile fills the field.
		assertEquals("13900000007", Screens.text(invite, R.id.fi_friend_phone_btn));
		click(R.id.fi_sms_btn);
		assertEquals("13900000007", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(invite.getString(R.string.invite_friends_txt),
				String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
		// After sending, the field is emptied and a dialog is shown. After one second of
		// main-looper time the dialog is closed.
		assertEquals("", Screens.text(invite, R.id.fi_friend_phone_btn));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sharesTheText() {
		((TextView) invite.findViewById(R.id.fi_content)).setText("一起来查违章");
		click(R.id.fi_more_btn);
		Intent chooser = Screens.nextStarted(10000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent in EXTRA_INTENT, and the share intent carries the
		// typed text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("一起来查违章", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void refusesAMissingOrShortNumberAndAnEmptyText() {
		// With no contact picked, the screen shows the missing-number toast.
		click(R.id.fi_sms_btn);
		assertEquals(invite.getString(R.string.invite_friends_phone_null), Screens.lastToast());
		// Contact 2's ten-digit number is refused as wrong.
		pick(2);
		click(R.id.fi_sms_btn);
		assertEquals(invite.getString(R.string.invite_friends_phone_wrong), Screens.lastToast());
		// Contact 3 has only a type-1 number, and the test expects the same missing-number toast
		// as with no contact.
		pick(3);
		click(R.id.fi_sms_btn);
		assertEquals(invite.getString(R.string.invite_friends_phone_null), Screens.lastToast());
		pick(1);
		((TextView) invite.findViewById(R.id.fi_content)).setText(" ");
		click(R.id.fi_sms_btn);
		assertEquals(invite.getString(R.string.invite_friends_content_null), Screens.lastToast());
		assertNull(sms.getLastSentMultipartTextMessageParams());

		// Sharing refuses the empty text too and starts no activity.
		click(R.id.fi_more_btn);
		assertEquals(invite.getString(R.string.invite_friends_content_null), Screens.lastToast());
		assertNull(shadowOf(Screens.app()).getNextStartedActivity());
	}

	/** Taps the phone field and answers the contact picker with that contact. */
	private void pick(long contactId) {
		click(R.id.fi_friend_phone_btn);
		Intent picker = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(Contacts.CONTENT_URI, picker.getData());
		// Delivers the contact URI as the picker's result, so the screen's result handler runs as
		// after a real pick.
		shadowOf(invite).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
	}

	private void click(int id) {
		invite.findViewById(id).performClick();
		// Running the looper lets posted work and toasts finish before the caller asserts.
		ShadowLooper.idleMainLooper();
	}
}
