/*
 * Tests VipRegister under Robolectric. A number is submitted, VipEnterCaptcha takes the code the
 * backend kept in store.smsCodes, and VipRegisterSuccess collects password, sex and nickname
 * before the account is created in the store. Paid state is arranged with TestBilling.markPaid.
 * The helpers verify and finish chain the screens by taking each screen's next started intent. The
 * static submit helper is shared with OpenMemberTest and lets both step through asynchronous
 * replies by waiting on what the screen shows rather than for a fixed time. Unpaid, held,
 * malformed and short input is checked to end in a dialog or toast, with no account created.
 */
package cn.ixlenia.app.membership;

import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.Login;
import cn.ixlenia.app.ui.Main;
import cn.ixlenia.app.ui.Register;
import cn.ixlenia.app.ui.ResetCarNum;
import cn.ixlenia.app.ui.VipEnterCaptcha;
import cn.ixlenia.app.ui.VipRegister;
import cn.ixlenia.app.ui.VipRegisterSuccess;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.TestBilling;
import cn.ixlenia.server.Store;

/** VIP registration: a paid number, the code texted to it, the account; the other states of the number. */
@RunWith(RobolectricTestRunner.class)
public class VipRegisterTest {

	private final Store store = Backend.store();

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
		BaseApp.actManager.closeAllActivity();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Types the text into the field, clicks the button and idles until the reply has been handled. */
	static void submit(Activity screen, int field, String text, int button) {
		((EditText) screen.findViewById(field)).setText(text);
		// The toast count and current dialog are taken before the click, so the wait can tell a
		// new toast or dialog from an old one.
		int toasts = ShadowToast.shownToastCount();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(button).performClick();
		// Returns on the first of a new toast, a different dialog or a started activity, or after
		// 10 s. It peeks rather than takes the intent, so the caller can still read it with
		// getNextStartedActivity.
		Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts || ShadowAlertDialog.getLatestAlertDialog() != dialog
				|| shadowOf(screen).peekNextStartedActivity() != null, 10000);
	}

	private Activity vipRegister() {
		return Screens.open(new Intent(Screens.app(), VipRegister.class));
	}

	/** Enters the number and the code texted to it; returns the account screen's intent. */
	private Intent verify(String mobile, String gid) {
		Activity register = vipRegister();
		submit(register, R.id.vr_phone_et, mobile, R.id.vr_next_btn);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(VipEnterCaptcha.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("phone_num"));
		assertEquals(gid, next.getStringExtra("gid"));
		Activity captcha = Screens.open(next);
		// The code is read from store.smsCodes under the number it was sent to, so it is the right
		// code.
		submit(captcha, R.id.vec_code_et, store.smsCodes.get(mobile), R.id.vec_next_btn);
		next = shadowOf(captcha).getNextStartedActivity();
		assertEquals(VipRegisterSuccess.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("phone_num"));
		return next;
	}

	private Intent finish(Intent account, String name) {
		// Password and sex are set directly; only the nickname goes through submit, because the
		// post button is what brings a reply.
		Activity screen = Screens.open(account);
		((EditText) screen.findViewById(R.id.vrs_pwd_et)).setText("secret1");
		((TextView) screen.findViewById(R.id.vrs_female_rb)).performClick();
		submit(screen, R.id.vrs_petname_tv, name, R.id.vrs_post_btn);
		// This is null when the post was refused with a toast, as the last test asserts.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void paidNumberBecomesAMemberAccount() {
		String stbid = TestBilling.markPaid("13905310001", null);
		Intent account = verify("13905310001", "9");
		// The stbid from markPaid is passed through both screens to the account screen.
		assertEquals(stbid, account.getStringExtra("stbid"));
		Intent next = finish(account, "vipowner1");
		assertEquals(ResetCarNum.class.getName(), next.getComponent().getClassName());
		assertEquals(VipRegisterSuccess.TAG, next.getStringExtra("from"));
		Store.User user = store.user("vipowner1");
		assertEquals("13905310001", user.mobile);
		assertEquals(2, user.vipState);
		// Choosing the female button stores sex "0".
		assertEquals("0", user.sex);
		// Registering also logs in: the singleton takes the new account's id.
		assertTrue(BaseApp.isLogin);
		assertEquals(user.id, MobileUser.getInstance().id);

		// A subscription ordered for a car: the account has it, and the app goes home.
		TestBilling.markPaid("18605320001", "鲁B24680");
		// The first account went to ResetCarNum because no car came with the payment; this one
		// already has a car, so it goes to Main.
		next = finish(verify("18605320001", "2"), "vipowner2");
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals("鲁B24680", MobileUser.getInstance().carNo);
	}

	@Test
	public void numbersWithoutAPaidNewAccountGoToRegisterOrLogin() {
		// A number with no payment gets vr_point_one_txt, and its negative button leads to
		// Register.
		Activity screen = vipRegister();
		submit(screen, R.id.vr_phone_et, "13905310002", R.id.vr_next_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.vr_point_one_txt), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Register.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());

		// demouser's number, unpaid now: once a member, so log in; paid and held by an account: log in.
		TestBilling.markPaid("13800000002", null);
		String[][] held = { { "13800000001", screen.getString(R.string.vr_dialog_content_three) },
				{ "13800000002", screen.getString(R.string.om_bind_state_eight) } };
		for (String[] number : held) {
			screen = vipRegister();
			submit(screen, R.id.vr_phone_et, number[0], R.id.vr_next_btn);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(number[1], shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(Login.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
		}

		// This reuses the last screen; a well-formed but unknown number is refused with a toast
		// instead of a dialog.
		submit(screen, R.id.vr_phone_et, "12345678901", R.id.vr_next_btn);
		assertEquals(screen.getString(R.string.om_bind_state_seven), lastToast());
	}

	@Test
	public void shortFieldsAndWrongCodeAndTakenNameAreShown() {
		Activity screen = vipRegister();
		// An empty field and a seven-digit number give different toasts.
		submit(screen, R.id.vr_phone_et, "", R.id.vr_next_btn);
		assertEquals(screen.getString(R.string.om_toast_tel_null), lastToast());
		submit(screen, R.id.vr_phone_et, "1390531", R.id.vr_next_btn);
		assertEquals(screen.getString(R.string.om_toast_tel_error), lastToast());

		TestBilling.markPaid("13905310003", null);
		submit(screen, R.id.vr_phone_et, "13905310003", R.id.vr_next_btn);
		Activity captcha = Screens.open(shadowOf(screen).getNextStartedActivity());
		// A code that is too short gets the same toast as a wrong code.
		submit(captcha, R.id.vec_code_et, "123", R.id.vec_next_btn);
		assertEquals(screen.getString(R.string.ec_code_toast_code_error), lastToast());
		String wrong = store.smsCodes.get("13905310003").equals("0000") ? "1111" : "0000";
		submit(captcha, R.id.vec_code_et, wrong, R.id.vec_next_btn);
		assertEquals(screen.getString(R.string.ec_code_toast_code_error), lastToast());
		// After wrong codes the captcha screen stays open, so the user can try again.
		assertFalse(captcha.isFinishing());

		// verify starts again on a fresh VipRegister screen and uses the code stored for the
		// number at that moment.
		Intent account = verify("13905310003", "9");
		// "abc" is refused as too short and "demouser" as taken; neither creates an account for
		// the number.
		assertEquals(null, finish(account, "abc"));
		assertEquals(screen.getString(R.string.reg_uname_length_tag), lastToast());
		assertEquals(null, finish(account, "demouser"));
		assertEquals("昵称已存在", lastToast());
		assertEquals(null, store.userByMobile("13905310003"));
	}
}
