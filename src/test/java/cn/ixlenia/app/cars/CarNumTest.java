/*
 * Drives the car screens: SwitchCarNum with its switch, edit and add actions, AddCarno,
 * EditCarNum, ResetCarNum, Authenticated and AuthenticatedOut. Helpers from Cars create and log in
 * users with plates, turn the plate wheels by index and fetch the next alert dialog. Each test
 * changes a record in the server's store through a screen and then checks both that record and the
 * MobileUser singleton held in mobileUser. Unlike the account tests, setUp leaves preferences and
 * the started-intent queue as they are.
 */
package cn.ixlenia.app.cars;

import static cn.ixlenia.app.Screens.lastToast;
import static cn.ixlenia.app.cars.Cars.message;
import static cn.ixlenia.app.cars.Cars.nextDialog;
import static cn.ixlenia.app.cars.Cars.pickPlate;
import static cn.ixlenia.app.Screens.text;
import static cn.ixlenia.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.AddCarno;
import cn.ixlenia.app.ui.Authenticated;
import cn.ixlenia.app.ui.AuthenticatedOut;
import cn.ixlenia.app.ui.EditCarNum;
import cn.ixlenia.app.ui.Main;
import cn.ixlenia.app.ui.MyCenter;
import cn.ixlenia.app.ui.OpenMember;
import cn.ixlenia.app.ui.ResetCarNum;
import cn.ixlenia.app.ui.SwitchCarNum;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** Switching, adding, changing and verifying the user's cars against the stand-in's vehicle register. */
@RunWith(RobolectricTestRunner.class)
public class CarNumTest {

	/**
	 * Kept once per test instance; setUp cleans this object and the assertions read the app's
	 * fields from it.
	 */
	private final MobileUser mobileUser = MobileUser.getInstance();

	@Before
	public void setUp() {
		// Only the login flag, the user and the open screens are reset here.
		BaseApp.isLogin = false;
		mobileUser.clean();
		BaseApp.actManager.closeAllActivity();
	}

	private static Activity open(Class<? extends Activity> screen) {
		return Screens.open(new Intent(Screens.app(), screen));
	}

	@Test
	public void switchMakesTheOtherCarCurrentOnMain() {
		// The "from" extra is 3 here; clicking the second plate's button makes car 2 the default
		// ("2" in default1) and starts Main, whose title then shows that plate.
		Store.User u = Cars.user(2, "鲁E10001", "鲁E10002");
		Cars.logIn(u);
		Activity a = Screens.open(new Intent(Screens.app(), SwitchCarNum.class).putExtra("from", 3));
		assertEquals("鲁E10002", text(a, R.id.swc_num_two_rb));

		a.findViewById(R.id.swc_num_two_rb).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals("2", u.default1);
		assertEquals("鲁E10002", text(Screens.open(next), R.id.home_title_tv));
	}

	@Test
	public void editLeadsToEditCarNumUntilTheChangesAreUsedUp() {
		Store.User u = Cars.user(2, "鲁E10003", "鲁E10004");
		// The edit icon passes plate, engine number and the car's 1-based index, here 2, to
		// EditCarNum.
		u.cars.get(1).carEengine = "4004";
		Cars.logIn(u);
		Activity a = Screens.open(new Intent(Screens.app(), SwitchCarNum.class).putExtra("from", 3));

		a.findViewById(R.id.swc_num_two_edit_iv).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(EditCarNum.class.getName(), next.getComponent().getClassName());
		assertEquals("鲁E10004", next.getStringExtra("car_num"));
		assertEquals("4004", next.getStringExtra("car_engine"));
		assertEquals(2, next.getIntExtra("car_index", 0));

		// With plateChanges at 3 the edit is refused by a dialog whose message names the three
		// changes.
		u.plateChanges = 3;
		a.findViewById(R.id.swc_num_one_edit_iv).performClick();
		assertTrue(message(nextDialog(null)).contains("3次"));
	}

	@Test
	public void addLeadsToAddCarnoOrToMembership() {
		Store.User u = Cars.user(1, "鲁E10005");
		Cars.logIn(u);
		Activity a = Screens.open(new Intent(Screens.app(), SwitchCarNum.class).putExtra("from", 2));
		a.findViewById(R.id.swc_add_layout).performClick();
		assertEquals(AddCarno.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());

		// Setting vipState on MobileUser alone is enough: the add button is refused with a dialog
		// whose positive button starts OpenMember.
		mobileUser.vipState = 3;
		a.findViewById(R.id.swc_add_layout).performClick();
		nextDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(OpenMember.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
	}

	@Test
	public void addCarnoAddsARegisteredCar() {
		Store.User u = Cars.user(1, "鲁E20001");
		Cars.logIn(u);
		Activity a = open(AddCarno.class);

		// Indices 0 and 0 pick 鲁 and A, then five 6s make 鲁A66666; the three-digit engine number
		// is turned down by a toast already shown when the click returns.
		pickPlate(a, R.id.ac_select_num_rl, R.id.ac_selector_ok_btn, 0, 0, 6, 6, 6, 6, 6);
		assertEquals("鲁A66666", text(a, R.id.ac_car_num_tv));
		type(a, R.id.ac_engine_no_et, "661");
		a.findViewById(R.id.ac_add_btn).performClick();
		assertEquals(a.getString(R.string.au_toast_engine_num_error), lastToast());

		// another account holds this plate
		pickPlate(a, R.id.ac_select_num_rl, R.id.ac_selector_ok_btn, 0, 0, 1, 2, 3, 4, 5);
		type(a, R.id.ac_engine_no_et, "3456");
		a.findViewById(R.id.ac_add_btn).performClick();
		// refused keeps this dialog, so the next nextDialog call looks for a newer one and not
		// this one.
		assertEquals(a.getString(R.string.ac_dialog_content_one), message(nextDialog(null)));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();

		// the register does not know this engine number
		pickPlate(a, R.id.ac_select_num_rl, R.id.ac_selector_ok_btn, 0, 0, 6, 6, 6, 6, 6);
		type(a, R.id.ac_engine_no_et, "1111");
		a.findViewById(R.id.ac_add_btn).performClick();
		assertEquals(a.getString(R.string.au_dialog_content_txt), message(nextDialog(refused)));

		// The same plate with "6610" is accepted: the car is stored as car 2, MobileUser gets it
		// as carNo2, and the first plate stays in carNo.
		type(a, R.id.ac_engine_no_et, "6610");
		a.findViewById(R.id.ac_add_btn).performClick();
		Screens.waitUntil(a::isFinishing, 10000);
		assertEquals(2, u.cars.size());
		assertEquals("鲁A66666", u.car(2).carNo);
		assertEquals("鲁A66666", mobileUser.carNo2);
		assertEquals("鲁E20001", mobileUser.carNo);
	}

	@Test
	public void editCarNumChangesThePlateTheRegisterConfirms() {
		Store.User u = Cars.user(2, "鲁E30001", "鲁E30002");
		Cars.logIn(u);
		// car_index 2 means the second car is edited; the engine extra is left empty.
		Activity a = Screens.open(new Intent(Screens.app(), EditCarNum.class).putExtra("car_num", "鲁E30002")
				.putExtra("car_engine", "").putExtra("car_index", 2));
		assertEquals("鲁E30002", text(a, R.id.ecn_num_tv));

		// "0000" fails the register's check with the 验证失败 dialog and leaves save usable; "8812"
		// for 鲁A88888 succeeds, the car ends with colour "01" and only carNo2 changes.
		pickPlate(a, R.id.ecn_num_rl, R.id.ecn_selector_ok_btn, 0, 0, 8, 8, 8, 8, 8);
		type(a, R.id.ecn_name_tv, "0000");
		a.findViewById(R.id.ecn_save_btn).performClick();
		assertEquals("验证失败", shadowOf(nextDialog(null)).getTitle().toString());
		assertTrue(a.findViewById(R.id.ecn_save_btn).isEnabled());

		type(a, R.id.ecn_name_tv, "8812");
		a.findViewById(R.id.ecn_save_btn).performClick();
		Screens.waitUntil(a::isFinishing, 10000);
		assertEquals(a.getString(R.string.edit_success), lastToast());
		assertEquals("鲁A88888", u.car(2).carNo);
		assertEquals("01", u.car(2).carColor);
		assertEquals("鲁A88888", mobileUser.carNo2);
		assertEquals("鲁E30001", mobileUser.carNo);
	}

	@Test
	public void resetCarNumCanSaveAgainAfterARefusal() {
		Store.User u = Cars.user(2, "鲁E40001");
		Cars.logIn(u);
		Activity a = Screens.open(new Intent(Screens.app(), ResetCarNum.class).putExtra("from", "MyCenter"));
		assertEquals("鲁E40001", text(a, R.id.ecn_num_tv));

		// A two-character frame number is turned down locally with the reg_car_frame_error toast.
		pickPlate(a, R.id.ecn_num_rl, R.id.ecn_selector_ok_btn, 0, 0, 0, 0, 0, 0, 0);
		type(a, R.id.ecn_name_tv, "12");
		a.findViewById(R.id.ecn_save_btn).performClick();
		assertEquals(a.getString(R.string.reg_car_frame_error), lastToast());

		// 鲁A00000 is not in the register; the first tap finds no network
		type(a, R.id.ecn_name_tv, "0000");
		// The active network info is saved so it can be put back after Screens.offline; the
		// offline attempt ends in the net_error toast with save enabled, and the next attempt
		// reaches the server, which cannot verify 鲁A00000.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		Screens.offline();
		a.findViewById(R.id.ecn_save_btn).performClick();
		Screens.waitForToast(a.getString(R.string.net_error));
		assertTrue(a.findViewById(R.id.ecn_save_btn).isEnabled());
		shadowOf(cm).setActiveNetworkInfo(online);
		a.findViewById(R.id.ecn_save_btn).performClick();
		assertEquals("无法验证", shadowOf(nextDialog(null)).getTitle().toString());
		assertTrue(a.findViewById(R.id.ecn_save_btn).isEnabled());
		assertTrue(a.findViewById(R.id.ecn_save_btn).isClickable());

		// City index 2 gives C, so the plate is 鲁C00001; with "0001" the change is saved to car 1,
		// counted in plateChanges, copied to MobileUser, and MyCenter is started.
		pickPlate(a, R.id.ecn_num_rl, R.id.ecn_selector_ok_btn, 0, 2, 0, 0, 0, 0, 1);
		type(a, R.id.ecn_name_tv, "0001");
		a.findViewById(R.id.ecn_save_btn).performClick();
		assertEquals(MyCenter.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
		assertEquals("鲁C00001", u.car(1).carNo);
		assertEquals(1, u.plateChanges);
		assertEquals("鲁C00001", mobileUser.carNo);
	}

	/** Asks for a captcha and enters the code the stand-in drew for the plate, or another. */
	private static void enterCaptcha(Activity screen, boolean right) {
		// The latest dialog is remembered so the captcha dialog is told apart from earlier ones,
		// and the image must show before the code is read. The code is looked up under 京A22222, so
		// only user v below can use this helper. A wrong entry is "0000", or "1111" when the drawn
		// code is "0000", so it never matches by chance.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.authen_out_verify_btn).performClick();
		AlertDialog captcha = nextDialog(before);
		Screens.waitUntil(() -> ((ImageView) captcha.findViewById(R.id.authen_iv)).getDrawable() != null, 10000);
		String code = Backend.store().captchas.get("京A22222");
		assertNotNull(code);
		((android.widget.EditText) captcha.findViewById(R.id.authen_et)).setText(right ? code : code.equals("0000") ? "1111" : "0000");
		captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void authenticatedChecksTheEngineNumber() {
		// An empty engine number gets a toast, "9999" a refusal dialog, and "0002" is accepted and
		// stored in both the store record and MobileUser.
		Store.User u = Cars.user(2, "鲁D00002");
		Cars.logIn(u);
		Activity a = open(Authenticated.class);
		assertTrue(text(a, R.id.authen_point).contains("鲁D00002"));

		a.findViewById(R.id.authen_verify_btn).performClick();
		assertEquals(a.getString(R.string.au_toast_engine_num_null), lastToast());

		type(a, R.id.authen_engine_num_et, "9999");
		a.findViewById(R.id.authen_verify_btn).performClick();
		assertEquals(a.getString(R.string.au_dialog_content_txt), message(nextDialog(null)));

		type(a, R.id.authen_engine_num_et, "0002");
		a.findViewById(R.id.authen_verify_btn).performClick();
		Screens.waitUntil(a::isFinishing, 10000);
		assertEquals("0002", mobileUser.carEengine);
		assertEquals("0002", u.car(1).carEengine);
	}

	@Test
	public void authenticatedOutTakesTheNumberOrAsksForTheCaptcha() {
		Store.User u = Cars.user(5, "京A11111");
		// With multiple "6" the four-digit "1111" is refused by toast, while the six-digit
		// "901111" passes without a captcha.
		u.multiple = "6";
		Cars.logIn(u);
		Activity a = open(AuthenticatedOut.class);
		type(a, R.id.authen_out_engine_num_et, "1111");
		a.findViewById(R.id.authen_out_verify_btn).performClick();
		assertEquals(a.getString(R.string.au_toast_engine_num_error), lastToast());
		type(a, R.id.authen_out_engine_num_et, "901111");
		a.findViewById(R.id.authen_out_verify_btn).performClick();
		Screens.waitUntil(a::isFinishing, 10000);
		assertEquals("901111", u.car(1).carEengine);

		Store.User v = Cars.user(5, "京A22222");
		v.multiple = "6";
		// authcode 1 makes this user go through the captcha; mobileUser is cleaned first so
		// nothing from u stays on it.
		v.authcode = 1;
		mobileUser.clean();
		Cars.logIn(v);
		Activity b = open(AuthenticatedOut.class);
		type(b, R.id.authen_out_engine_num_et, "902222");
		// A wrong code ends in the failure toast and leaves the engine number unset.
		enterCaptcha(b, false);
		Screens.waitForToast("验证失败！！");
		assertNull(v.car(1).carEengine);
		// Any intents Main started while opening are drained so the next one read is the
		// regulations row's, which leads to AuthenticatedOut while the car is unverified.
		Activity main = open(Main.class);
		while (shadowOf(Screens.app()).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.home_regulations_layout).performClick();
		assertEquals(AuthenticatedOut.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
		// The right code is entered on the earlier AuthenticatedOut screen b, which then finishes
		// with the engine number saved to the record and MobileUser.
		enterCaptcha(b, true);
		Screens.waitUntil(b::isFinishing, 10000);
		assertEquals("902222", v.car(1).carEengine);
		assertEquals("902222", mobileUser.carEengine);
	}
}
