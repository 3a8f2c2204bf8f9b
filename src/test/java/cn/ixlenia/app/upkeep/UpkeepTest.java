/*
 * Exercises the car-service screens against the store returned by Backend.store(): the record log
 * list, adding a record with items picked on another screen, editing a record, the per-item last
 * and next service summary, and per-user item intervals. Tests either use user id 1, whose records
 * already sit in the store, or log in a fresh user through newUser and seed records with record.
 * Screens are opened with Screens.open, results between screens are handed over with
 * receiveResult, and the next started activity is read with Screens.nextStarted. Several tests
 * also check that a failed save leaves the save button enabled.
 */
package cn.ixlenia.app.upkeep;

import static cn.ixlenia.app.Screens.text;
import static cn.ixlenia.app.Screens.type;
import static cn.ixlenia.app.Screens.waitForToast;
import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.widget.car.upkeep.AddNewUpkeep;
import cn.ixlenia.app.widget.car.upkeep.EditMyUpkeep;
import cn.ixlenia.app.widget.car.upkeep.MyUpkeepHome;
import cn.ixlenia.app.widget.car.upkeep.MyUpkeepLogList;
import cn.ixlenia.app.widget.car.upkeep.SetProjectCircleEditor;
import cn.ixlenia.app.widget.car.upkeep.SetUpkeepList;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** Service records (list, add with picked items, edit), last/next service per item, and item intervals. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepTest {

	/**
	 * Counter shared by every test in the JVM and never reset, so each newUser call gets a
	 * distinct user name.
	 */
	private static int users;
	/**
	 * The same store that the app's requests read and write, so tests can seed records and inspect
	 * saved data directly.
	 */
	private final Store store = Backend.store();

	@Before
	public void setUp() {
		// Before each test the app is logged out and the user singleton is empty, so a login set
		// in one test never leaks into the next.
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
	}

	/** Logs in as a new user of the stand-in, with no records and the default intervals. */
	private String newUser() {
		Store.User user = new Store.User();
		// Pre-increment gives the names upkeep1, upkeep2 and so on.
		user.userName = "upkeep" + ++users;
		user.password = "123456";
		store.addUser(user);
		// Setting the singleton's id and the login flag directly skips the login screen.
		MobileUser.getInstance().id = user.id;
		BaseApp.isLogin = true;
		return user.id;
	}

	/**
	 * Adds a record for userId, with a fixed cost of 300, straight into the store without going
	 * through the app.
	 */
	private Store.Upkeep record(String userId, String date, String mileage, String contents) {
		Store.Upkeep u = new Store.Upkeep();
		u.userId = userId;
		u.maintenanceTime = date;
		u.mileage = mileage;
		u.cost = "300";
		u.contents = contents;
		// Under the store's lock the new id becomes one more than the largest existing id, and it
		// stays 0 when there are none. With ids 1 and 2 present it gets 3. Choosing the id and
		// adding the record happen in one locked step.
		synchronized (store) {
			for (Store.Upkeep other : store.upkeeps) {
				u.id = Math.max(u.id, other.id + 1);
			}
			store.upkeeps.add(u);
		}
		return u;
	}

	private static Activity open(Class<?> screen) {
		return Screens.open(new Intent(Screens.app(), screen));
	}

	/**
	 * Waits up to 10 s until the list has an adapter, since rows load in the background; an
	 * adapter with no rows still passes.
	 */
	private static ListView filledList(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		Screens.waitUntil(() -> list.getAdapter() != null, 10000);
		return list;
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
	 * outside the visible area can be read too. Screens.texts renders the row as lines of "id:
	 * text".
	 */
	private static String row(ListView list, int position) {
		return Screens.texts(list.getAdapter().getView(position, null, list));
	}

	private static void clickRow(ListView list, int position) {
		// Clicks through the adapter's view at that position, using the position as the row id as
		// well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void logListShowsTheRecordsNewestFirstAndOpensEditAndAdd() {
		MobileUser.getInstance().id = "1"; // demouser and the records of the data file
		Activity screen = open(MyUpkeepLogList.class);
		ListView list = filledList(screen, R.id.stp_list_lv);
		// Row 0 is the 2024-9-15 record and row 1 the 2024-3-10 one, so newer dates come first.
		assertEquals("ukli_date_tv: 2024-9-15\nukli_distance_tv: 25200\nukli_cost_tv: 680\n", row(list, 0));
		assertTrue(row(list, 1).startsWith("ukli_date_tv: 2024-3-10\n"));

		clickRow(list, 1);
		Intent edit = Screens.nextStarted(10000);
		assertEquals(EditMyUpkeep.class.getName(), edit.getComponent().getClassName());
		// The second row's record has id 1, passed to the edit screen as the pid extra.
		assertEquals("1", edit.getStringExtra("pid"));
		// On this screen the nav home button starts AddNewUpkeep.
		screen.findViewById(R.id.nav_home_btn).performClick();
		assertEquals(AddNewUpkeep.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
	}

	@Test
	public void logListOfAUserWithoutRecordsSaysSo() {
		newUser();
		Activity screen = open(MyUpkeepLogList.class);
		// With no records the tag text is shown and the list is hidden.
		Screens.waitUntil(() -> screen.findViewById(R.id.ukli_tag_tv).getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, screen.findViewById(R.id.stp_list_lv).getVisibility());
	}

	@Test
	public void addedRecordWithThePickedItemsIsListed() {
		String id = newUser();
		Activity add = open(AddNewUpkeep.class);
		type(add, R.id.anu_distance_et, "31000");
		type(add, R.id.anu_cost_et, "520");
		type(add, R.id.anu_remark_et, "换油");

		add.findViewById(R.id.anu_select_project_et).performClick();
		Intent pick = Screens.nextStarted(10000);
		Activity projects = Screens.open(pick);
		ListView list = filledList(projects, R.id.spl_list_lv);
		// Rows 0 and 2 are picked. Leaving with the back button returns them, and the add screen
		// shows their names joined with '/'.
		clickRow(list, 0);
		clickRow(list, 2);
		projects.findViewById(R.id.nav_back_btn).performClick();
		assertTrue(projects.isFinishing());
		shadowOf(add).receiveResult(pick, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
		assertEquals("更换机油/更换空气滤清器", text(add, R.id.anu_select_project_et));

		add.findViewById(R.id.anu_save_btn).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(MyUpkeepLogList.class.getName(), next.getComponent().getClassName());
		Store.Upkeep saved = store.upkeeps.get(store.upkeeps.size() - 1);
		assertEquals(id, saved.userId);
		// Contents hold one entry per picked item, separated by ';'. Each entry gives item index,
		// months and kilometres, the same order as the pIndex, pTime and pDistance extras used
		// later in this file; for example, 11,6,5000 is 更换机油.
		assertEquals("11,6,5000;13,12,10000", saved.contents);
		// The date field, left at its initial value, is saved as the record's date.
		assertEquals(text(add, R.id.anu_date_et), saved.maintenanceTime);

		ListView records = filledList(Screens.open(next), R.id.stp_list_lv);
		assertTrue(row(records, 0).contains("ukli_distance_tv: 31000\nukli_cost_tv: 520\n"));
	}

	@Test
	public void addChecksCostMileageAndItemsInTurn() {
		newUser();
		Activity add = open(AddNewUpkeep.class);
		View save = add.findViewById(R.id.anu_save_btn);
		save.performClick();
		// Checks run in order: cost first, then mileage with 0 refused, then items. Each failure
		// stops the save and leaves the button enabled.
		assertEquals("保养费用不能为空", lastToast());
		type(add, R.id.anu_cost_et, "100");
		type(add, R.id.anu_distance_et, "0");
		save.performClick();
		assertEquals("请输入当前里程", lastToast());
		type(add, R.id.anu_distance_et, "1200");
		save.performClick();
		assertEquals("请选择保养项目", lastToast());
		assertTrue(save.isEnabled());
	}

	@Test
	public void editedRecordIsSavedAndListed() {
		String id = newUser();
		// The stored record has two items, which the edit screen shows by name joined with '/'.
		Store.Upkeep u = record(id, "2025-1-5", "30000", "11,6,5000;14,12,20000");
		Intent intent = new Intent(Screens.app(), EditMyUpkeep.class).putExtra("pid", String.valueOf(u.id));
		Activity edit = Screens.open(intent);
		// The fields load from the store in the background, so the test waits until the mileage
		// appears.
		Screens.waitUntil(() -> "30000".equals(text(edit, R.id.edkl_distance_et)), 10000);
		assertEquals("2025-1-5", text(edit, R.id.edkl_date_et));
		assertEquals("更换机油/更换空调滤清器", text(edit, R.id.edkl_select_project_et));

		type(edit, R.id.edkl_distance_et, "30500");
		type(edit, R.id.edkl_remark_et, "补记");
		edit.findViewById(R.id.edkl_save_btn).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(MyUpkeepLogList.class.getName(), next.getComponent().getClassName());
		assertEquals("修改成功", lastToast());
		assertEquals("30500", u.mileage);
		assertEquals("补记", u.remark);
		// Changing the mileage and remark leaves the stored contents as they were.
		assertEquals("11,6,5000;14,12,20000", u.contents);
		assertTrue(row(filledList(Screens.open(next), R.id.stp_list_lv), 0).contains("ukli_distance_tv: 30500\n"));
	}

	@Test
	public void editRefusesNoMileageAnEmptyCostAndAnotherUsersRecord() {
		String id = newUser();
		Store.Upkeep u = record(id, "2025-2-1", "8000", "11,6,5000");
		Activity edit = Screens.open(new Intent(Screens.app(), EditMyUpkeep.class).putExtra("pid", String.valueOf(u.id)));
		Screens.waitUntil(() -> "8000".equals(text(edit, R.id.edkl_distance_et)), 10000);
		View save = edit.findViewById(R.id.edkl_save_btn);
		// Zero mileage is refused at once. The empty cost below only fails after the save request,
		// as waitForToast shows, and the record keeps mileage 8000.
		type(edit, R.id.edkl_distance_et, "0");
		save.performClick();
		assertEquals("保养距离不能<1Km", lastToast());

		type(edit, R.id.edkl_distance_et, "8100");
		type(edit, R.id.edkl_cost_et, "");
		save.performClick();
		waitForToast("修改失败，稍后在试");
		assertTrue(save.isEnabled());
		assertEquals("8000", u.mileage);

		// Record 1 belongs to user 1, not the new user, so loading it gives the server-data error
		// and the save button stays disabled.
		Activity other = Screens.open(new Intent(Screens.app(), EditMyUpkeep.class).putExtra("pid", "1"));
		waitForToast("服务器数据异常");
		assertFalse(other.findViewById(R.id.edkl_save_btn).isEnabled());
	}

	@Test
	public void homeShowsTheLastAndNextServiceOfEachItem() {
		MobileUser.getInstance().id = "1";
		Activity home = open(MyUpkeepHome.class);
		ListView list = filledList(home, R.id.ukp_list_lv);
		// For 更换机油 the next service is the last one plus the item's interval: 25200 + 5000 = 30200
		// Km, and 2024-9-15 plus 6 months = 2025-3-15. Row 2 adds 10000 Km and 12 months, and row
		// 3, an item never serviced, shows dashes.
		assertEquals("ukpi_name_tv: 更换机油\nukpi_last_info_tv: 上次发生：25200Km / 2024-9-15\n"
				+ "ukpi_next_info_tv: 下次发生：30200Km / 2025-3-15\n", row(list, 0));
		assertTrue(row(list, 2).contains("下次发生：35200Km / 2025-9-15"));
		assertTrue(row(list, 3).contains("上次发生：------------/------------"));
		TextView logs = (TextView) home.findViewById(R.id.ukp_show_log_btn);
		// The log button shows how many records user 1 has, here 2.
		assertEquals("查看保养记录(2条)", logs.getText().toString());
		logs.performClick();
		assertEquals(MyUpkeepLogList.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
	}

	@Test
	public void homeOfAUserWithoutRecordsSaysSo() {
		newUser();
		Activity home = open(MyUpkeepHome.class);
		Screens.waitUntil(() -> home.findViewById(R.id.ukp_tag_tv).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void changedIntervalShowsInTheList() {
		String id = newUser();
		// Built with a controller rather than Screens.open, so the test can later pause and resume
		// it to simulate returning to the list.
		ActivityController<SetUpkeepList> controller = Robolectric
				.buildActivity(SetUpkeepList.class, new Intent(Screens.app(), SetUpkeepList.class)).setup();
		ListView list = filledList(controller.get(), R.id.stp_list_lv);
		assertTrue(row(list, 1).contains("stpi_pname_tv: 更换机油滤清器\n"));
		assertTrue(row(list, 1).contains("stpi_pargs_tv: 5000Km/6月\n"));

		clickRow(list, 1);
		Intent next = Screens.nextStarted(10000);
		assertEquals(SetProjectCircleEditor.class.getName(), next.getComponent().getClassName());
		Activity editor = Screens.open(next);
		assertEquals("更换机油滤清器", text(editor, R.id.euk_name_et));
		assertEquals("5000", text(editor, R.id.euk_distance_et));
		type(editor, R.id.euk_distance_et, "7500");
		type(editor, R.id.euk_time_et, "9");
		editor.findViewById(R.id.euk_save_btn).performClick();
		Screens.waitUntil(editor::isFinishing, 10000);
		// Intervals are stored per user id. Index 1 of that user's list is the filter item edited
		// here.
		assertEquals("7500", store.upkeepIntervals.get(id).get(1).cycleMileage);

		controller.pause().resume(); // back on the list
		// After the resume, row 1 shows the new 7500 Km and 9 months, while row 0 keeps its
		// default.
		Screens.waitUntil(() -> row(list, 1).contains("stpi_pargs_tv: 7500Km/9月\n"), 10000);
		assertTrue(row(list, 0).contains("stpi_pargs_tv: 5000Km/6月\n"));
	}

	@Test
	public void intervalEditorRefusesAnEmptyOrZeroTime() {
		newUser();
		// The editor takes the item index, months and kilometres as string extras.
		Intent intent = new Intent(Screens.app(), SetProjectCircleEditor.class).putExtra("pIndex", "13")
				.putExtra("pTime", "12").putExtra("pDistance", "10000");
		Activity editor = Screens.open(intent);
		View save = editor.findViewById(R.id.euk_save_btn);
		type(editor, R.id.euk_time_et, "");
		// An empty time is refused on the screen. Zero passes that check, but the save request
		// fails. Offline, the save is refused with net_error. After each, the save button stays
		// enabled.
		save.performClick();
		assertEquals("请输入正确的保养时间间隔", lastToast());
		type(editor, R.id.euk_time_et, "0");
		save.performClick();
		waitForToast("修改失败请您稍后在试");
		assertTrue(save.isEnabled());
		assertFalse(editor.isFinishing());
		Screens.offline();
		type(editor, R.id.euk_time_et, "9");
		save.performClick();
		assertEquals(editor.getString(R.string.net_error), lastToast());
		assertTrue(save.isEnabled());
	}

	@Test
	public void offlineItemListCanBeLeftAndSavingCanBeRetried() {
		newUser();
		Screens.offline();
		Activity add = open(AddNewUpkeep.class);
		type(add, R.id.anu_distance_et, "31000");
		type(add, R.id.anu_cost_et, "520");
		add.findViewById(R.id.anu_select_project_et).performClick();
		Intent pick = Screens.nextStarted(10000);
		Activity projects = Screens.open(pick);
		projects.findViewById(R.id.nav_back_btn).performClick(); // nothing loaded to pick from
		// Nothing could be picked offline, so the result is built by hand with the project_args
		// and type_names extras that the add screen reads.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("project_args", "11,6,5000").putExtra("type_names", "更换机油"));
		View save = add.findViewById(R.id.anu_save_btn);
		save.performClick();
		assertEquals(add.getString(R.string.net_error), lastToast());
		assertTrue(save.isEnabled());
	}
}
