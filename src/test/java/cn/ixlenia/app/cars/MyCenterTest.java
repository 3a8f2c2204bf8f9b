/*
 * Tests the profile screen MyCenter against users that Cars creates in the Backend store and logs
 * in. Each test opens MyCenter and then does one of three things: checks the fields it fills in,
 * clicks rows and reads which activity each one starts, or walks the brand, series and type
 * pickers. setUp clears the static login flag, the MobileUser singleton, the open activities and
 * the CarSelect flags. Without that reset, a login or picker result from an earlier test could
 * change what MyCenter shows. The picker screens and this test share the CarSelect singleton: the
 * tests read closeCarSelect after a pick, and set Brand_Series_code when the type screen is opened
 * directly.
 */
package cn.ixlenia.app.cars;

import static cn.ixlenia.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.CarSelect;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.HandleAnnuaIllegalList;
import cn.ixlenia.app.ui.MyCenter;
import cn.ixlenia.app.ui.OpenMember;
import cn.ixlenia.app.ui.ResetCarNum;
import cn.ixlenia.app.ui.ResetName;
import cn.ixlenia.app.widget.car.type.CarBrand;
import cn.ixlenia.app.widget.car.type.CarBrandSeries;
import cn.ixlenia.app.widget.car.type.CarBrandType;
import cn.ixlenia.app.widget.car.type.Composer;
import cn.ixlenia.server.Store;

/** The profile shows the stand-in's data, its rows open their screens, and the car model picker saves the model. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

	/**
	 * Same singleton the picker screens write to; the tests read closeCarSelect from it after
	 * picking a model.
	 */
	private final CarSelect carSelect = CarSelect.getInstance();

	@Before
	public void setUp() {
		// Logged-out and empty state first, so each test's own Cars.logIn is the only login
		// MobileUser holds.
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
		BaseApp.actManager.closeAllActivity();
		// Both picker fields are cleared so the assertFalse on closeCarSelect in the rejection
		// test only reflects that test's pick.
		carSelect.closeCarSelect = false;
		carSelect.Car_Upkeep_args = null;
	}

	private static ActivityController<MyCenter> openMyCenter() {
		// setup() takes MyCenter through create, start and resume. The controller is returned so a
		// test can later pause and resume the same instance.
		return Robolectric.buildActivity(MyCenter.class, new Intent(Screens.app(), MyCenter.class)).setup();
	}

	private static String started(Activity a, int row) {
		// Started intents are taken one per click, so the calls must be made in the order the rows
		// are clicked.
		a.findViewById(row).performClick();
		return Screens.nextStarted(10000).getComponent().getClassName();
	}

	@Test
	public void profileShowsTheUsersCarMembershipAndChecks() {
		// vipState 2 is the state the test expects to be labelled "会员". Cars.user gives the car
		// colour "02", which maps to mct_car_type_two below.
		Store.User u = Cars.user(2, "鲁B12345");
		u.Brand_Series = "速腾";
		u.Brand_Series_type = "1.4T 手动舒适型";
		u.Brand_logo_name = "http://www.carservice.example:81/cheyouhui/public/images/car/brand/00401.png";
		u.Manufacturer_logo_name = "http://www.carservice.example:81/cheyouhui/public/images/car/logo/004.png";
		Cars.logIn(u);
		Activity a = openMyCenter().get();
		// These two texts appear only after the screen's requests answer, so the test waits until
		// both are non-empty before reading any field.
		Screens.waitUntil(() -> text(a, R.id.mct_check_info_tv).length() > 0 && text(a, R.id.mct_upkeep_info_tv).length() > 0, 10000);

		assertEquals("年检有效期至2028年1月", text(a, R.id.mct_check_info_tv));
		assertEquals("每7500公里或6个月保养一次", text(a, R.id.mct_upkeep_info_tv));
		assertEquals(u.userName, text(a, R.id.mct_user_name_tv));
		assertEquals("速腾", text(a, R.id.mct_car_name_tv));
		assertEquals("1.4T 手动舒适型", text(a, R.id.mct_car_introduction_tv));
		assertEquals("鲁B12345", text(a, R.id.mct_car_num_tv));
		assertEquals(a.getString(R.string.mct_car_type_two), text(a, R.id.mct_car_color_tv));
		assertEquals("会员", text(a, R.id.mct_state_tag_tv));
		assertEquals(u.mobile, text(a, R.id.mct_bind_phone_num_tv));
		// the series' picture the stand-in serves (its second catalogue colour)
		ImageView car = (ImageView) a.findViewById(R.id.mct_avatar_iv);
		// The avatar loads asynchronously; the test polls until it holds a bitmap whose pixel
		// (1,1) has the expected colour.
		Screens.waitUntil(() -> car.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) car.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF4A9A5B, 10000);
	}

	@Test
	public void opensOfflineWithTheHomeButtonShown() {
		Cars.logIn(Cars.user(1, "鲁E50001"));
		// Switched offline after logging in, so MyCenter opens with a logged-in user but cannot
		// reach the network.
		Screens.offline();
		Activity a = openMyCenter().get();
		// Without network the progress bar must be gone and the home button shown.
		assertEquals(View.GONE, a.findViewById(R.id.nav_progress_pb).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_home_btn).getVisibility());
	}

	@Test
	public void rowsOpenTheirScreens() {
		Cars.logIn(Cars.user(1, "鲁E50001"));
		Activity a = openMyCenter().get();
		Screens.waitUntil(() -> true, 300);
		assertEquals(CarBrand.class.getName(), started(a, R.id.mct_car_select__rl));
		assertEquals(ResetName.class.getName(), started(a, R.id.mct_user_name_layout));
		assertEquals(OpenMember.class.getName(), started(a, R.id.mct_state_container_ll));

		// The check row and the plate row carry extras, so their intents are read whole rather
		// than through started().
		a.findViewById(R.id.mct_check_container_ll).performClick();
		Intent check = Screens.nextStarted(10000);
		assertEquals(HandleAnnuaIllegalList.class.getName(), check.getComponent().getClassName());
		// The check row opens HandleAnnuaIllegalList with type "b".
		assertEquals("b", check.getStringExtra("type"));

		a.findViewById(R.id.mct_num_container_ll).performClick();
		Intent plate = Screens.nextStarted(10000);
		assertEquals(ResetCarNum.class.getName(), plate.getComponent().getClassName());
		// ResetCarNum is told it was opened from "MyCenter".
		assertEquals("MyCenter", plate.getStringExtra("from"));
	}

	/** Clicks the row of the list showing that name, once the list is loaded. */
	private static void pick(Activity a, int listId, String name) {
		// Each adapter item is read as a Composer and compared by its name field. On a match, the
		// view the adapter builds for that position is clicked and the method returns. If nothing
		// matches, an AssertionError naming the entry fails the test.
		ListView list = (ListView) a.findViewById(listId);
		// The adapter is set only once the list has loaded, so the test waits up to 10000 ms for
		// it.
		Screens.waitUntil(() -> list.getAdapter() != null, 10000);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((Composer) adapter.getItem(i)).name)) {
				adapter.getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void pickedModelIsSavedToTheUser() {
		Store.User u = Cars.user(2, "鲁E60001");
		Cars.logIn(u);
		ActivityController<MyCenter> center = openMyCenter();
		center.get().findViewById(R.id.mct_car_select__rl).performClick();
		// The brand screen is opened from the intent MyCenter started, as the app would.
		Activity brands = Screens.open(Screens.nextStarted(10000));

		pick(brands, R.id.lsComposer, "大众");
		Intent toSeries = Screens.nextStarted(10000);
		assertEquals(CarBrandSeries.class.getName(), toSeries.getComponent().getClassName());
		// Picking the brand passes its factory_code, "004", to the series screen, which lists
		// three series.
		assertEquals("004", toSeries.getStringExtra("factory_code"));
		Activity series = Screens.open(toSeries);
		ListView seriesList = (ListView) series.findViewById(R.id.brand_series);
		Screens.waitUntil(() -> seriesList.getAdapter() != null, 10000);
		assertEquals(3, seriesList.getAdapter().getCount());

		pick(series, R.id.brand_series, "速腾");
		Intent toTypes = Screens.nextStarted(10000);
		assertEquals(CarBrandType.class.getName(), toTypes.getComponent().getClassName());
		// The chosen series reaches the type screen as series_code "00401".
		assertEquals("00401", toTypes.getStringExtra("series_code"));
		Activity types = Screens.open(toTypes);
		pick(types, R.id.brand_type, "1.6L 自动时尚型");
		// The type screen finishes itself once the server accepts the model, so waiting for
		// isFinishing means the save is done.
		Screens.waitUntil(types::isFinishing, 10000);

		assertEquals("速腾", u.Brand_Series);
		assertEquals("1.6L 自动时尚型", u.Brand_Series_type);
		// The profile shows the new model and its shorter upkeep interval after a pause and
		// resume, without being rebuilt.
		assertTrue(carSelect.closeCarSelect);
		// A successful save sets closeCarSelect, the flag the other picker screens close on.
		center.pause().resume();
		assertEquals("速腾", text(center.get(), R.id.mct_car_name_tv));
		assertEquals("1.6L 自动时尚型", text(center.get(), R.id.mct_car_introduction_tv));
		assertEquals("每5000公里或6个月保养一次", text(center.get(), R.id.mct_upkeep_info_tv));
	}

	@Test
	public void modelRejectedByTheServerKeepsThePickerOpen() {
		Cars.logIn(Cars.user(2, "鲁E60002"));
		// An id of "0" gets the model update rejected; the test expects the failure toast.
		MobileUser.getInstance().id = "0";
		// The type screen is opened directly, without the brand and series screens, so the series
		// code they would set is put into CarSelect by hand.
		carSelect.Brand_Series_code = "00401";
		Intent intent = new Intent(Screens.app(), CarBrandType.class).putExtra("series_code", "00401");
		Activity types = Screens.open(intent);
		pick(types, R.id.brand_type, "1.6L 自动时尚型");
		Screens.waitForToast("车型设置失败,稍后再试");
		// On failure the picker stays open and closeCarSelect stays false.
		assertFalse(types.isFinishing());
		assertFalse(carSelect.closeCarSelect);
	}
}
