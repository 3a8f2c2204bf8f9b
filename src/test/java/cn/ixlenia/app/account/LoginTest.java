/*
 * Drives the login, find-password, reset-password and rename screens under Robolectric against the
 * server store that the Store.User records live in. Each test resets shared app state, creates its
 * own users with AccountScreens.user, then types into fields, clicks buttons and reads the started
 * intent, the last toast or the latest alert dialog. Results are checked on both sides: the app's
 * MobileUser, BaseApp.isLogin and saved preferences, and the Store.User record the server changed
 * in place. Local field checks read lastToast right after the click, while server replies are
 * awaited through waitForToast, waitUntil or nextStarted with a timeout.
 */
package cn.ixlenia.app.account;

import static cn.ixlenia.app.account.AccountScreens.click;
import static cn.ixlenia.app.Screens.lastToast;
import static cn.ixlenia.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.FindPwd;
import cn.ixlenia.app.ui.Login;
import cn.ixlenia.app.ui.Main;
import cn.ixlenia.app.ui.RegisterSelect;
import cn.ixlenia.app.ui.ResetName;
import cn.ixlenia.app.ui.ResetPwd;
import cn.ixlenia.server.Store;

/** Login, a forgotten password found by name and plate and reset, and a new nickname. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// BaseApp.isLogin, the MobileUser singleton, the open activities and the preferences are
		// shared by the whole app, so without this a login in one test would carry into the next.
		AccountScreens.reset();
	}

	/**
	 * Opens a new Login screen on every call, so each attempt starts from empty fields; the screen
	 * is returned so callers can read its strings.
	 */
	private Activity logIn(String name, String password) {
		Activity login = Screens.open(new Intent(Screens.app(), Login.class));
		type(login, R.id.lg_uname_et, name);
		type(login, R.id.lg_pwd_et, password);
		click(login, R.id.lg_login_btn);
		return login;
	}

	@Test
	public void logsInAndKeepsTheUserForTheNextStart() {
		Store.User user = AccountScreens.user("loginuser", "pass123", "鲁A55555");
		// A correct name and password start Main, copy the record's id into MobileUser and write
		// both name and password to the preferences file that reset clears.
		logIn("loginuser", "pass123");
		assertEquals(Main.class.getName(), AccountScreens.started(10000));
		assertTrue(BaseApp.isLogin);
		assertEquals(user.id, MobileUser.getInstance().id);
		assertEquals("loginuser", AccountScreens.prefs().getString("userName", null));
		assertEquals("pass123", AccountScreens.prefs().getString("password", null));
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersError() {
		// Local checks come in order: empty name, then a three-letter name, then a five-character
		// password, each refused with a toast already shown when click returns.
		Activity login = logIn("", "");
		assertEquals(login.getString(R.string.reg_uname_not_null), lastToast());
		login = logIn("abc", "");
		assertEquals(login.getString(R.string.lg_uname_length_tag), lastToast());
		login = logIn("demouser", "12345");
		assertEquals(login.getString(R.string.lg_pwd_length_tag), lastToast());
		// These fields pass the local checks, so the refusal comes from the server's reply and the
		// test waits for that toast; afterwards no login flag, no saved name and no started screen
		// may remain.
		logIn("demouser", "wrong-password");
		Screens.waitForToast("用户名或密码错误");
		assertFalse(BaseApp.isLogin);
		assertNull(AccountScreens.prefs().getString("userName", null));
		assertNull(shadowOf(Screens.app()).getNextStartedActivity());
	}

	@Test
	public void aForgottenPasswordIsFoundByNameAndPlateThenResetAndUsed() {
		Store.User user = AccountScreens.user("forgetful", "oldpass", "鲁C1D2E3");
		Activity login = Screens.open(new Intent(Screens.app(), Login.class));
		click(login, R.id.lg_find_pwd_btn);
		Activity find = Screens.open(Screens.nextStarted(10000));
		assertTrue(find instanceof FindPwd);
		type(find, R.id.rdp_uname_et, "forgetful");
		// Clicking the plate field shows the wheel selector; turnWheels sets one wheel per plate
		// character and the OK button writes the plate into the field.
		click(find, R.id.rdp_car_num_et);
		AccountScreens.turnWheels(find.findViewById(R.id.fpd_num_selector_container_rl), "鲁C1D2E3");
		click(find, R.id.fpd_selector_ok_btn);
		assertEquals("鲁C1D2E3", Screens.text(find, R.id.rdp_car_num_et));
		click(find, R.id.rdp_next_btn);

		// The next button passes the user name to ResetPwd as the "uname" extra, and the reset
		// screen shows it.
		Intent next = Screens.nextStarted(10000);
		assertEquals(ResetPwd.class.getName(), next.getComponent().getClassName());
		assertEquals("forgetful", next.getStringExtra("uname"));
		Activity reset = Screens.open(next);
		assertEquals("forgetful", Screens.text(reset, R.id.rsp_uname_tv));
		type(reset, R.id.rsp_pwd_et, "newpass9");
		type(reset, R.id.rsp_pwd_confirm_et, "newpass9");
		click(reset, R.id.rsp_reset_btn);
		assertEquals(Login.class.getName(), AccountScreens.started(10000));
		// user is the record addUser returned, so the new password must have been stored into that
		// same record; logging in with it then reaches Main as the same user id.
		assertEquals("newpass9", user.password);

		logIn("forgetful", "newpass9");
		assertEquals(Main.class.getName(), AccountScreens.started(10000));
		assertEquals(user.id, MobileUser.getInstance().id);
	}

	/**
	 * Remembers the latest dialog before the click and waits until a different one appears, so a
	 * dialog left over from an earlier call in the same test is never taken for the new refusal.
	 */
	private AlertDialog findPwdRefusal(String name, String plate) {
		Activity find = Screens.open(new Intent(Screens.app(), FindPwd.class));
		type(find, R.id.rdp_uname_et, name);
		type(find, R.id.rdp_car_num_et, plate);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(find, R.id.rdp_next_btn);
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void findPwdShowsWhyAnAccountIsNotFound() {
		Activity find = Screens.open(new Intent(Screens.app(), FindPwd.class));
		type(find, R.id.rdp_uname_et, "someone");
		click(find, R.id.rdp_next_btn);
		// With no plate the screen stops at a local toast.
		assertEquals(find.getString(R.string.reg_car_num_null), lastToast());

		AccountScreens.user("noplate", "abcdef", null);
		// Three refusals follow: a user without a car gets the identity-check failure with a hint
		// about human support, a known name with a plate that isn't its own gets the mismatch
		// message, and an unknown name gets a prompt whose positive button leads to
		// RegisterSelect.
		AlertDialog noPlate = findPwdRefusal("noplate", "鲁A00000");
		assertEquals("身份验证失败", shadowOf(noPlate).getTitle().toString());
		assertTrue(shadowOf(noPlate).getMessage().toString().contains("人工客服"));

		AlertDialog wrongPlate = findPwdRefusal("demouser", "鲁A99999");
		assertEquals("用户名与车牌号不符", shadowOf(wrongPlate).getMessage().toString());

		AlertDialog unknown = findPwdRefusal("nobody", "鲁A12345");
		assertEquals("提示", shadowOf(unknown).getTitle().toString());
		unknown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RegisterSelect.class.getName(), AccountScreens.started(10000));
	}

	@Test
	public void resetPwdWantsTheSamePasswordTwiceOfSixToSixteen() {
		Store.User user = AccountScreens.user("twice", "oldpass", "鲁A22222");
		// The uid extra is an int parsed from the record's string id, so a non-numeric id would
		// throw here.
		Intent intent = new Intent(Screens.app(), ResetPwd.class).putExtra("uname", "twice")
				.putExtra("uid", Integer.parseInt(user.id));
		Activity reset = Screens.open(intent);
		// Both passwords are eight characters, so only the mismatch can trip; the second try
		// matches but is five characters and fails the six-to-sixteen length rule. Neither reaches
		// the server, so the stored password stays "oldpass".
		type(reset, R.id.rsp_pwd_et, "newpass1");
		type(reset, R.id.rsp_pwd_confirm_et, "newpass2");
		click(reset, R.id.rsp_reset_btn);
		assertEquals(reset.getString(R.string.rsp_pwd_error), lastToast());
		type(reset, R.id.rsp_pwd_et, "short");
		type(reset, R.id.rsp_pwd_confirm_et, "short");
		click(reset, R.id.rsp_reset_btn);
		assertEquals(reset.getString(R.string.reg_pwd_length_tag), lastToast());
		assertEquals("oldpass", user.password);
	}

	@Test
	public void resetNameChangesNicknameAndSex() {
		Store.User user = AccountScreens.user("oldnick", "abcdef", "鲁A33333");
		// ResetName works on the logged-in user, so loggedIn copies the record into MobileUser
		// first.
		AccountScreens.loggedIn(user);
		Activity rename = Screens.open(new Intent(Screens.app(), ResetName.class));
		assertEquals("oldnick", Screens.text(rename, R.id.reset_user_name_tv));
		type(rename, R.id.reset_user_name_tv, "新昵称");
		// The female button maps to sex "0"; saving goes through the server, so the test waits for
		// the screen to finish before checking the record, MobileUser and the saved name.
		click(rename, R.id.reset_female_rb);
		click(rename, R.id.reset_complete_btn);
		Screens.waitUntil(rename::isFinishing, 10000);
		assertEquals("新昵称", user.userName);
		assertEquals("0", user.sex);
		assertEquals("新昵称", MobileUser.getInstance().userName);
		assertEquals("新昵称", AccountScreens.prefs().getString("userName", null));
	}

	@Test
	public void resetNameRefusesATakenOrBadNickname() {
		Store.User user = AccountScreens.user("renamer", "abcdef", "鲁A44444");
		AccountScreens.loggedIn(user);
		Activity rename = Screens.open(new Intent(Screens.app(), ResetName.class));
		// A three-letter name and an eleven-digit number that looks like a mobile number are both
		// refused locally with toasts.
		type(rename, R.id.reset_user_name_tv, "abc");
		click(rename, R.id.reset_complete_btn);
		assertEquals(rename.getString(R.string.reg_uname_length_tag), lastToast());
		type(rename, R.id.reset_user_name_tv, "13912345678");
		click(rename, R.id.reset_complete_btn);
		assertEquals(rename.getString(R.string.reg_uname_is_mobile_tag), lastToast());

		// Clears the recorded dialogs so the wait below only ends on a dialog raised by this
		// click.
		ShadowDialog.reset();
		// The test adds no "zhangsan", so it expects the server to know that nickname already; the
		// refusal leaves the screen open and the record unchanged.
		type(rename, R.id.reset_user_name_tv, "zhangsan");
		click(rename, R.id.reset_complete_btn);
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals("该昵称已存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(rename.isFinishing());
		assertEquals("renamer", user.userName);
	}
}
