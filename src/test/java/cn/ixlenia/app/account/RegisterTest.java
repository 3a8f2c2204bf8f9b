/*
 * Drives the registration screens: RegisterSelect's three buttons, the Register form with its city
 * picked in CitySelect, plate set on wheels and colour from a dialog, and the older city adapter
 * on its own. Under Robolectric a started intent is only recorded, so pickCity opens CitySelect
 * itself and hands its result back to Register by hand. Successful registrations are checked in
 * the user the server store holds, in MobileUser and in preferences; refused ones by toast and by
 * no screen being started.
 */
package cn.ixlenia.app.account;

import static cn.ixlenia.app.account.AccountScreens.click;
import static cn.ixlenia.app.Screens.lastToast;
import static cn.ixlenia.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.adapter.CopyOfCitySelectAdapter;
import cn.ixlenia.app.entities.CityData;
import cn.ixlenia.app.entities.CityInfo;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.Authenticated;
import cn.ixlenia.app.ui.AuthenticatedOut;
import cn.ixlenia.app.ui.CitySelect;
import cn.ixlenia.app.ui.Login;
import cn.ixlenia.app.ui.Register;
import cn.ixlenia.app.ui.RegisterSelect;
import cn.ixlenia.app.ui.VipRegister;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** RegisterSelect's three ways, and Register with the city from CitySelect and the plate from the wheels. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		// Clears shared login state, preferences and pending started intents before each test.
		AccountScreens.reset();
	}

	@Test
	public void registerSelectOffersRegisterVipRegisterAndLogIn() {
		int[] buttons = { R.id.rs_register_btn, R.id.rs_vip_register_btn, R.id.rs_already_have_account };
		Class<?>[] next = { Register.class, VipRegister.class, Login.class };
		// Each button finishes RegisterSelect, so a new one is opened on every pass; index i pairs
		// a button with the screen it must start.
		for (int i = 0; i < buttons.length; i++) {
			Activity select = Screens.open(new Intent(Screens.app(), RegisterSelect.class));
			assertEquals(select.getString(R.string.rs_title_txt), Screens.text(select, R.id.nav_title_tv));
			click(select, buttons[i]);
			assertEquals(next[i].getName(), AccountScreens.started(10000));
			assertTrue(select.isFinishing());
		}
	}

	/** Picks the city in CitySelect, on the tab given, and hands the result back to Register. */
	private void pickCity(Activity register, boolean notOpenedTab, int group, int child) {
		// request is kept because receiveResult needs the very intent Register started to route
		// the result back to it.
		click(register, R.id.reg_select_city_btn);
		Intent request = Screens.nextStarted(10000);
		assertEquals(CitySelect.class.getName(), request.getComponent().getClassName());
		Activity cities = Screens.open(request);
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.sct_list_elv);
		Screens.waitUntil(() -> list.getVisibility() == View.VISIBLE, 10000);
		// The other tab is opened by its radio button and its group expanded by hand, since a
		// child has a flat list position only while its group is open; on the default tab the test
		// relies on group 0 being open already.
		if (notOpenedTab) {
			click(cities, R.id.cs_new_mlg_ok_solve_rb);
			list.expandGroup(group);
		}
		// The packed group and child position is turned into the list's flat position, which is
		// what performItemClick takes; picking a city finishes CitySelect with a result.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		assertTrue(cities.isFinishing());
		// The result code and data CitySelect set are delivered to Register as if the system
		// returned them.
		shadowOf(register).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	@Test
	public void registersWithCityPlateAndColourThenVerifiesTheCar() {
		Activity register = Screens.open(new Intent(Screens.app(), Register.class));
		type(register, R.id.reg_user_name_tv, "新车主01");
		type(register, R.id.reg_pwd_et, "secret1");
		click(register, R.id.reg_female_rb);
		// Group 0, child 1 on the default tab gives 青岛市, stored later as city code "3702".
		pickCity(register, false, 0, 1);
		assertEquals("青岛市", Screens.text(register, R.id.reg_show_city_tv));

		click(register, R.id.reg_select_num_rl);
		View selector = register.findViewById(R.id.reg_num_selector_container_rl);
		assertEquals(View.VISIBLE, selector.getVisibility());
		// "鲁B7K2A9" is seven characters, one per wheel: province, city letter, then five from the
		// number array.
		AccountScreens.turnWheels(selector, "鲁B7K2A9");
		click(register, R.id.reg_selector_ok_btn);
		assertEquals("鲁B7K2A9", Screens.text(register, R.id.reg_car_num_tv));

		click(register, R.id.reg_car_color_tv);
		AlertDialog colours = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 of the colour dialog shows 黄色 and is stored on the car as colour "01".
		shadowOf(colours).clickOnItem(1);
		assertEquals("黄色", Screens.text(register, R.id.reg_car_color_tv));

		click(register, R.id.reg_post_btn);
		// A city in the home province leads to Authenticated; the account is created and logged in
		// at once, and Register finishes.
		assertEquals(Authenticated.class.getName(), AccountScreens.started(10000));
		Store.User stored = Backend.store().user("新车主01");
		assertEquals("secret1", stored.password);
		assertEquals("0", stored.sex);
		assertEquals("3702", stored.cityCode);
		assertEquals("鲁B7K2A9", stored.cars.get(0).carNo);
		assertEquals("01", stored.cars.get(0).carColor);
		assertEquals(stored.id, MobileUser.getInstance().id);
		assertTrue(BaseApp.isLogin);
		assertEquals("新车主01", AccountScreens.prefs().getString("userName", null));
		assertTrue(register.isFinishing());
	}

	@Test
	public void aCityOutOfTheProvinceSendsItsQueryInfoAndGoesToTheOutOfProvinceCheck() {
		Activity register = Screens.open(new Intent(Screens.app(), Register.class));
		type(register, R.id.reg_user_name_tv, "京城车主");
		type(register, R.id.reg_pwd_et, "secret2");
		// The other tab's first city, 北京市, is outside the province, so AuthenticatedOut follows
		// and the stored user carries vipState 5, var2 "0", multiple "1" and authcode 1.
		pickCity(register, true, 0, 0);
		assertEquals("北京市", Screens.text(register, R.id.reg_show_city_tv));
		click(register, R.id.reg_select_num_rl);
		AccountScreens.turnWheels(register.findViewById(R.id.reg_num_selector_container_rl), "京A12345");
		click(register, R.id.reg_selector_ok_btn);

		click(register, R.id.reg_post_btn);
		assertEquals(AuthenticatedOut.class.getName(), AccountScreens.started(10000));
		Store.User stored = Backend.store().user("京城车主");
		assertEquals(5, stored.vipState);
		assertEquals("0", stored.var2);
		assertEquals("1", stored.multiple);
		assertEquals(1, stored.authcode);
	}

	@Test
	public void registerChecksItsFieldsAndShowsTheServersRefusal() {
		Activity register = Screens.open(new Intent(Screens.app(), Register.class));
		// Checks come in this order, each needing the earlier ones to pass: name length, name
		// looking like a mobile number, password length (five refused, six accepted), city, then
		// plate.
		type(register, R.id.reg_user_name_tv, "abc");
		click(register, R.id.reg_post_btn);
		assertEquals(register.getString(R.string.reg_uname_length_tag), lastToast());
		type(register, R.id.reg_user_name_tv, "13812345678");
		click(register, R.id.reg_post_btn);
		assertEquals(register.getString(R.string.reg_uname_is_mobile_tag), lastToast());
		type(register, R.id.reg_user_name_tv, "demouser");
		type(register, R.id.reg_pwd_et, "12345");
		click(register, R.id.reg_post_btn);
		assertEquals(register.getString(R.string.reg_pwd_length_tag), lastToast());
		type(register, R.id.reg_pwd_et, "123456");
		click(register, R.id.reg_post_btn);
		assertEquals(register.getString(R.string.reg_city_null), lastToast());
		pickCity(register, false, 0, 0);
		click(register, R.id.reg_post_btn);
		assertEquals(register.getString(R.string.reg_car_num_null), lastToast());

		// Confirming the wheels without turning them fills in whatever plate they start on, enough
		// to reach the server; "demouser" is expected to be taken, and the post button is enabled
		// again after the refusal.
		click(register, R.id.reg_select_num_rl);
		click(register, R.id.reg_selector_ok_btn);
		click(register, R.id.reg_post_btn);
		Screens.waitForToast("该用户名已被注册");
		assertTrue(register.findViewById(R.id.reg_post_btn).isEnabled());
		assertNull(shadowOf(Screens.app()).getNextStartedActivity());
	}

	@Test
	public void olderCityAdapterListsTheProvincesCities() {
		// The adapter is given Qingdao before Jinan yet shows Jinan as child 0, so it does not
		// keep the list order; the one province makes one group with two children.
		CityInfo jinan = new CityInfo();
		jinan.city_code = "370100";
		jinan.city = "济南";
		CityInfo qingdao = new CityInfo();
		qingdao.city_code = "370200";
		qingdao.city = "青岛";
		CityData shandong = new CityData();
		shandong.name = "山东";
		shandong.cities = Arrays.asList(qingdao, jinan);
		CopyOfCitySelectAdapter adapter = new CopyOfCitySelectAdapter(Screens.app(), shandong);
		assertEquals(1, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		View row = adapter.getChildView(0, 0, false, null, null);
		assertEquals("济南", ((TextView) row.findViewById(R.id.cts_city_name_tv)).getText().toString());
	}
}
