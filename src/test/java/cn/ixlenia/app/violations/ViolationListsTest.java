/*
 * Drives the violation screens under Robolectric and checks what the user sees and what gets
 * started. setUp resets the shared user to a logged-in car before every test. Each test then opens
 * a screen with Screens.open and polls with Screens.waitUntil, for up to 10000 ms, until the reply
 * has filled the list, label or WebView. It then asserts on row texts, started intents, saved
 * preferences or loaded URLs.
 */
package cn.ixlenia.app.violations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.illegal.MyIllegalPoints;
import cn.ixlenia.app.illegal.PushMyIllegalPoints;
import cn.ixlenia.app.ui.MyIllegalNewPoints;
import cn.ixlenia.app.ui.MyIllegalPointsOutside;
import cn.ixlenia.app.ui.Splash;
import cn.ixlenia.app.ui.SwitchCarNum;
import cn.ixlenia.server.Backend;

import com.telbefen.broadcast.PushCarModel;
import com.telbefen.broadcast.PushDataModel;

/** The violation lists: the current car's, a pushed car's, the out-of-province query and the outside page. */
@RunWith(RobolectricTestRunner.class)
public class ViolationListsTest {

	/**
	 * The same field is refilled by setUp before each test, so values that one test changes, such
	 * as carNo or vipState, do not carry into the next.
	 */
	private final MobileUser user = MobileUser.getInstance();

	@Before
	public void setUp() {
		Screens.app();
		// Screens left open by an earlier test are closed first, before the user is cleaned and
		// refilled.
		BaseApp.actManager.closeAllActivity();
		user.clean();
		BaseApp.isLogin = true;
		user.id = "1";
		user.default1 = "1";
		user.carNo = "鲁A12345";
		user.carEengine = "E123456";
		user.carColor = "02";
		user.cityCode = "3701";
		user.vipState = 2;
	}

	/**
	 * The list is looked up once, so the id must already be inflated when the screen opens. The
	 * wait ends only on an exact count: with rows 3, a list of 2 or 4 keeps polling until the
	 * timeout.
	 */
	private static ListView waitForRows(Activity screen, int listId, int rows) {
		ListView list = (ListView) screen.findViewById(listId);
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 10000);
		return list;
	}

	/**
	 * Asking the adapter for a fresh view (convertView null) reads a row whether or not the
	 * ListView has laid it out as a child.
	 */
	private static String row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return Screens.texts(adapter.getView(position, null, list));
	}

	@Test
	public void currentCarListsItsViolationsSharesARowAndSwitchesCar() {
		Activity screen = Screens.open(new Intent(Screens.app(), MyIllegalPoints.class));
		ListView list = waitForRows(screen, R.id.ilv_list_lv, 3);
		assertEquals("鲁A12345", ((TextView) screen.findViewById(R.id.dml_title_tv)).getText().toString());
		String first = row(list, 0);
		assertTrue(first, first.contains("经十路与舜耕路交叉口") && first.contains("罚200元扣3分") && first.contains("未处理"));
		assertTrue(first, first.contains("ipi_month_tv: 3月") && first.contains("ipi_day_tv: 2"));
		assertTrue(row(list, 2).contains("已处理"));

		// getChildAt(0) needs the list to have laid out its first child; position 0 is the row
		// checked above.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The second entry of the share dialog is the one that leads to the SMS intent asserted
		// below.
		shadowOf(share).clickOnItem(1);
		Intent sms = Screens.nextStarted(10000);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("经十路与舜耕路交叉口"));

		screen.findViewById(R.id.dml_title_tv).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(SwitchCarNum.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("from", 0));
	}

	@Test
	public void plateWithoutViolationsShowsTheNoneLabel() {
		user.carNo = "鲁A00000";
		Activity screen = Screens.open(new Intent(Screens.app(), MyIllegalPoints.class));
		TextView tag = (TextView) screen.findViewById(R.id.mlg_tag_tv);
		// The label is filled only after the reply arrives, so its visibility is the signal to
		// wait on here rather than a row count.
		Screens.waitUntil(() -> tag.getVisibility() == View.VISIBLE, 10000);
		assertEquals(screen.getString(R.string.mgl_no_peccancy), tag.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.ilv_list_lv).getVisibility());
	}

	@Test
	public void pushedCarOpensFromSplashWithItsViolations() {
		// With no login, the car comes from the push extras instead of the user fields.
		BaseApp.isLogin = false;
		PushDataModel push = new PushDataModel();
		push.type = 1;
		push.carInfo = new PushCarModel();
		push.carInfo.carNo = "鲁B54321";
		push.carInfo.cityCode = "3702";
		push.carInfo.carColor = "01";
		Screens.open(new Intent(Screens.app(), Splash.class).putExtra("push_data", push));
		Intent next = Screens.nextStarted(10000);
		assertEquals(PushMyIllegalPoints.class.getName(), next.getComponent().getClassName());

		// Opening the exact intent that Splash started hands PushMyIllegalPoints the extras Splash
		// put into it.
		Activity screen = Screens.open(next);
		ListView list = waitForRows(screen, R.id.ilv_list_lv, 1);
		assertEquals("鲁B54321", ((TextView) screen.findViewById(R.id.dml_title_tv)).getText().toString());
		assertTrue(row(list, 0).contains("香港中路"));
	}

	@Test
	public void outOfProvinceQueryListsTheUnhandledAndKeepsCountAndTime() {
		// With vipState 5 and city 1100, the test expects MyIllegalNewPoints to fill
		// mlg_new_list_el rather than the list used by MyIllegalPoints.
		user.vipState = 5;
		user.cityCode = "1100";
		Activity screen = Screens.open(new Intent(Screens.app(), MyIllegalNewPoints.class));
		ListView list = waitForRows(screen, R.id.mlg_new_list_el, 2);
		assertTrue(row(list, 0).contains("1、"));
		assertTrue(row(list, 0).contains("2024-03-02,经十路与舜耕路交叉口,机动车违反禁止标线指示."));
		// The default "" makes the next assertion fail, showing the empty value, when nothing was
		// saved.
		String saved = screen.getSharedPreferences("czfw_nav", Context.MODE_PRIVATE).getString("my_illegal_one_str", "");
		assertTrue(saved, saved.contains("\"count\":\"2\""));
		assertNotNull(Backend.store().userById("1").illegal_updatetime);

		TextView title = (TextView) screen.findViewById(R.id.nav_title_tv);
		assertEquals("鲁A12345", title.getText().toString());
		title.performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(SwitchCarNum.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("from", 0));
	}

	/** The page is loaded from a view.post, which runs once the window's first frame has attached the view. */
	private static boolean loaded(WebView web) {
		// Each poll runs the main looper forward by 20 ms, so the view.post holding loadUrl gets
		// its turn between waitUntil checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return shadowOf(web).getLastLoadedUrl() != null;
	}

	/**
	 * The screen posts loadUrl to its WebView from a background thread; a reply that came before the
	 * view is attached could lose that post. The stand-in answers once the screen is up, as a network would.
	 */
	private static Activity openHoldingReplies() {
		// The monitor is held only while the screen opens and is released on return.
		synchronized (Backend.store()) {
			return Screens.open(new Intent(Screens.app(), MyIllegalPointsOutside.class));
		}
	}

	@Test
	public void outsidePageLoadsTheCitysUrlOrTheErrorPage() {
		// City 1301 gives a URL ending in 13, the first two digits of the code.
		user.vipState = 4;
		user.cityCode = "1301";
		Activity screen = openHoldingReplies();
		WebView web = (WebView) screen.findViewById(R.id.point_webview_wb);
		Screens.waitUntil(() -> loaded(web), 10000);
		assertEquals("http://www.carservice.example:81/cheyouhui/Peccancy/outside/13", shadowOf(web).getLastLoadedUrl());

		user.cityCode = "3701"; // a province the service gives no outside page for
		// A second screen is opened in the same test, with the user's city changed in between.
		screen = openHoldingReplies();
		WebView errorWeb = (WebView) screen.findViewById(R.id.point_webview_wb);
		Screens.waitUntil(() -> loaded(errorWeb), 10000);
		assertEquals("file:///android_asset/error_page/error.htm", shadowOf(errorWeb).getLastLoadedUrl());
	}
}
