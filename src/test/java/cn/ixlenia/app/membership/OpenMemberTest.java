/*
 * Drives the OpenMember flow under Robolectric against an in-process backend store. Each test logs
 * a user in by filling both a Store.User and the MobileUser singleton, submits a number on
 * OpenMember, and follows the started intents to OpenBusiness, EnterCaptcha, BindingSuccess or
 * Main. For numbers billing has not marked paid, the test plays the user sending the order SMS by
 * inserting a row into the sent-SMS provider, after which store.vipOrders records the order. Paid
 * numbers are bound with the code kept in store.smsCodes, and refused numbers end in dialogs or
 * toasts. setUp resets the static login flags, the user singleton, open activities and any queued
 * started intents.
 */
package cn.ixlenia.app.membership;

import static cn.ixlenia.app.membership.VipRegisterTest.submit;
import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.BindingSuccess;
import cn.ixlenia.app.ui.EnterCaptcha;
import cn.ixlenia.app.ui.Main;
import cn.ixlenia.app.ui.OpenBusiness;
import cn.ixlenia.app.ui.OpenMember;
import cn.ixlenia.host.SmsProvider;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.TestBilling;
import cn.ixlenia.server.Store;

/** Opening a membership for a logged-in user: ordering by SMS, binding a paid number, the refusals. */
@RunWith(RobolectricTestRunner.class)
public class OpenMemberTest {

	private final Store store = Backend.store();

	@Before
	public void setUp() {
		SmsProvider.register();
		BaseApp.isToSendActivity = false;
		MobileUser.getInstance().clean();
		BaseApp.actManager.closeAllActivity();
		// The loop body is empty on purpose: it drains intents started by earlier tests, so
		// getNextStartedActivity later returns only what this test started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** A user whose trial is over, with a car, logged in. */
	private Store.User logIn(String name) {
		// vipState 3 is set both in the store and in the singleton so the app and the backend
		// agree; the tests assert it stays 3 until a binding succeeds and turns it into 2.
		Store.User user = new Store.User();
		user.userName = name;
		user.password = "123456";
		user.vipState = 3;
		user.default1 = "1";
		// The car number and engine number form the order SMS body, e.g. "DZCZFW" + "鲁A13579" +
		// "#" + "E13579" gives "DZCZFW鲁A13579#E13579".
		Store.Car car = new Store.Car();
		car.carNo = "鲁A13579";
		car.carEengine = "E13579";
		user.cars.add(car);
		store.addUser(user);
		MobileUser mobileUser = MobileUser.getInstance();
		mobileUser.id = user.id;
		mobileUser.vipState = 3;
		mobileUser.carNo = car.carNo;
		mobileUser.carEengine = car.carEengine;
		BaseApp.isLogin = true;
		return user;
	}

	/** OpenMember with the number entered; returns the screen it started, or null. */
	private Intent openMember(String mobile) {
		Activity screen = Screens.open(new Intent(Screens.app(), OpenMember.class));
		submit(screen, R.id.om_phone_et, mobile, R.id.om_next_btn);
		// This is null when the screen answered with a dialog or toast instead of moving on, which
		// the refusal test asserts.
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Plays the user actually sending the message. Without this row the return to OpenBusiness
	 * shows no dialog and records no order, as the unsent order in the first test shows.
	 */
	private static void sendSms(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		Screens.app().getContentResolver().insert(Uri.parse("content://sms/sent"), values);
	}

	/** Orders on OpenBusiness: the SMS app opens; sent or not, the user comes back. */
	private Intent order(ActivityController<OpenBusiness> business, boolean send) {
		business.get().findViewById(R.id.open_business_order_btn).performClick();
		// The button opens the SMS app with a SENDTO intent; this waits up to 10 s for it.
		Intent sms = Screens.nextStarted(10000);
		// The screen is paused while the SMS is written and resumed afterwards, so the resume sees
		// the sent box as it stands after the user's choice.
		business.pause();
		if (send) {
			sendSms(sms.getData().getSchemeSpecificPart(), sms.getStringExtra("sms_body"));
		}
		Screens.waitUntil(() -> true, 100);
		business.resume();
		return sms;
	}

	@Test
	public void unpaidNumberOrdersTheServiceBySms() {
		Store.User user = logIn("smsorder1");
		sendSms("10086", "CXYE"); // the sent box is not empty
		// Each row holds the number, the expected gid, the expected SMS target, the expected SMS
		// body and the product name OpenBusiness must show.
		String[][] numbers = { { "13905310011", "9", "smsto:1065866699", "DZCZFW鲁A13579#E13579", "车友会会员（移动）" },
				{ "18605320011", "2", "smsto:106558666", "DZCM鲁A13579#E13579", "车友会会员（联通）" } };
		for (String[] number : numbers) {
			Intent next = openMember(number[0]);
			assertEquals(OpenBusiness.class.getName(), next.getComponent().getClassName());
			assertEquals(number[1], next.getStringExtra("gid"));
			assertEquals(number[0], next.getStringExtra("phone_num"));
			ActivityController<OpenBusiness> business = Robolectric.buildActivity(OpenBusiness.class, next).setup();
			assertEquals(number[4], ((TextView) business.get().findViewById(R.id.open_business_name)).getText().toString());

			// An unsent order: the SENDTO intent is built, but no dialog appears and no order is
			// recorded.
			Intent sms = order(business, false);
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals(number[2], sms.getDataString());
			assertEquals(number[3], sms.getStringExtra("sms_body"));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertNull(store.vipOrders.get(number[0]));

			// A sent order: a dialog appears, and store.vipOrders maps the number to the user's id
			// once the backend has handled it, hence the wait of up to 10 s.
			order(business, true);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(business.get().getString(R.string.open_business_dialog_content), shadowOf(dialog).getMessage());
			Screens.waitUntil(() -> user.id.equals(store.vipOrders.get(number[0])), 10000);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(Main.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
			business.pause().stop().destroy();
			// Clears the dialog record so the next number's check that no dialog appeared after
			// the unsent order starts from null.
			ShadowAlertDialog.reset();
		}
		assertEquals(3, user.vipState); // billing has not marked the numbers paid
	}

	@Test
	public void paidNumberIsBoundWithTheTextedCode() {
		Store.User user = logIn("binder1");
		// markPaid returns the stbid, which must be carried on to the captcha screen.
		String stbid = TestBilling.markPaid("15305310021", null);
		Intent next = openMember("15305310021");
		assertEquals(EnterCaptcha.class.getName(), next.getComponent().getClassName());
		assertEquals("10", next.getStringExtra("gid"));
		assertEquals(stbid, next.getStringExtra("stbid"));
		Activity captcha = Screens.open(next);
		submit(captcha, R.id.ec_code_et, "", R.id.ec_next_btn);
		assertEquals(captcha.getString(R.string.ec_code_toast_code_null), lastToast());
		String code = store.smsCodes.get("15305310021");
		// Picks a code that differs from the real one: "1111" if the stored code is "0000",
		// otherwise "0000".
		submit(captcha, R.id.ec_code_et, code.equals("0000") ? "1111" : "0000", R.id.ec_next_btn);
		assertEquals("验证码错误，请重新输入", lastToast());
		assertEquals(3, user.vipState);

		submit(captcha, R.id.ec_code_et, code, R.id.ec_next_btn);
		next = shadowOf(captcha).getNextStartedActivity();
		assertEquals(BindingSuccess.class.getName(), next.getComponent().getClassName());
		// Only the right code sets vipState to 2 and binds the number as the user's mobile.
		assertEquals(2, user.vipState);
		assertEquals("15305310021", user.mobile);
		Activity success = Screens.open(next);
		success.findViewById(R.id.defined_button).performClick();
		assertEquals(Main.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
		// Leaving BindingSuccess for Main also logs the user out.
		assertFalse(BaseApp.isLogin);
	}

	@Test
	public void otherNumbersAreRefusedAsTheReplySays() {
		Store.User user = logIn("refused1");
		// Setting the user's own mobile to the paid number makes it bind at once, with no captcha
		// step.
		user.mobile = "13905310031";
		TestBilling.markPaid("13905310031", null);
		// The user's own paid number is bound at once.
		Intent next = openMember("13905310031");
		assertEquals(BindingSuccess.class.getName(), next.getComponent().getClassName());
		assertEquals(2, user.vipState);

		// Another account's number, one from outside the province, one of no known place.
		int[] messages = { R.string.om_bind_state_four, R.string.om_bind_state_five, R.string.om_bind_state_nine };
		// Parallel to messages: the i-th number must show the i-th message, and each dialog's
		// negative button starts a tel: intent.
		String[] numbers = { "13800000002", "13911000031", "13512345678" };
		for (int i = 0; i < numbers.length; i++) {
			assertNull(openMember(numbers[i]));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Screens.app().getString(messages[i]), shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals("tel:400-000-0000", Screens.nextStarted(10000).getDataString());
		}

		assertNull(openMember("12345678901"));
		assertEquals(Screens.app().getString(R.string.om_bind_state_seven), lastToast());
		// A seven-digit number is refused with the format toast.
		assertNull(openMember("1390531"));
		assertEquals(Screens.app().getString(R.string.om_toast_tel_error), lastToast());
	}
}
