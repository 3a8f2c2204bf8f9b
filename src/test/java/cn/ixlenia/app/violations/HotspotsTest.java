/*
 * Covers the traffic news page, the hotspot detail screens and the points tables. The news test
 * loads a city-specific URL into a WebView, then calls the Java bridge registered as client by
 * reflection, as page script would. It follows the started MonitoringPoint to check its text and
 * star rating, and a detail screen counts as loaded once its home button shows. The map version,
 * OMonitoringPoint, is checked online and offline, including its share chooser, and
 * DeductionsStandard switches between two tables from a popup menu under its title.
 */
package cn.ixlenia.app.violations;

import static cn.ixlenia.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.DeductionsStandard;
import cn.ixlenia.app.ui.MonitoringPoint;
import cn.ixlenia.app.ui.News;
import cn.ixlenia.app.ui.OMonitoringPoint;

/** The news page and its bridge to the hotspot details, the map version of the details, and the points tables. */
@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {

	/**
	 * The process-wide user singleton, cleared in setUp and filled in by the news test.
	 */
	private final MobileUser user = MobileUser.getInstance();

	@Before
	public void setUp() {
		Screens.app();
		// Every activity the app's manager tracks is closed, so screens from earlier tests do not
		// remain open.
		BaseApp.actManager.closeAllActivity();
		user.clean();
		BaseApp.isLogin = false;
	}

	private static Activity details(Intent intent) {
		Activity screen = Screens.open(intent);
		// Waits up to 10 s for the home button to become visible, which is taken as the sign that
		// the details have loaded.
		Screens.waitUntil(() -> screen.findViewById(R.id.nav_home_btn).getVisibility() == View.VISIBLE, 10000);
		return screen;
	}

	private static float stars(Activity screen) {
		return ((RatingBar) screen.findViewById(R.id.mtp_illegal_level_rb)).getRating();
	}

	@Test
	public void newsOfTheUsersCityOpensAHotspotWithItsStars() throws Exception {
		BaseApp.isLogin = true;
		user.id = "1";
		user.cityCode = "3701";
		Activity news = Screens.open(new Intent(Screens.app(), News.class));
		WebView web = (WebView) news.findViewById(R.id.nlt_webview_wb);
		// The loaded URL ends with the user's city code, 3701.
		assertEquals("http://api.service.example:81/cheyouhui/TrafficAdvisory/news/qh/3701", shadowOf(web).getLastLoadedUrl());

		Object bridge = shadowOf(web).getJavascriptInterface("client");
		// The test does not know the bridge's type, so it finds clickOnAndroid by reflection and
		// calls it with a hotspot name, as page script would.
		Method click = bridge.getClass().getMethod("clickOnAndroid", String.class);
		click.setAccessible(true);
		click.invoke(bridge, "经十路舜耕路口");
		Intent next = Screens.nextStarted(10000);
		assertEquals(MonitoringPoint.class.getName(), next.getComponent().getClassName());

		Activity point = details(next);
		assertEquals("经十路舜耕路口", text(point, R.id.mtp_name_tv));
		assertEquals("闯红灯、不按导向车道行驶", text(point, R.id.mtp_descript_tv));
		// The level 极易发生 shows as 4 stars; below, WFID 2 gives 容易发生 and 3 stars.
		assertEquals("违章级别：极易发生", text(point, R.id.mtp_count_tv));
		assertEquals(4f, stars(point), 0f);

		// The same screen can also load a hotspot from its WFID extra alone.
		Activity byId = details(new Intent(Screens.app(), MonitoringPoint.class).putExtra("WFID", "2"));
		assertEquals("违章级别：容易发生", text(byId, R.id.mtp_count_tv));
		assertEquals(3f, stars(byId), 0f);
	}

	@Test
	public void unknownHotspotHasNoTypeAndNothingToShare() {
		// An unknown address with type 3 gives the no-type text and zero stars.
		Activity point = details(new Intent(Screens.app(), MonitoringPoint.class).putExtra("WFDZ", "无名路").putExtra("type", 3));
		assertEquals(point.getString(R.string.mtp_no_wfxw), text(point, R.id.mtp_descript_tv));
		assertEquals(0f, stars(point), 0f);

		View share = point.findViewById(R.id.mtp_share_btn);
		share.performClick();
		assertEquals(point.getString(R.string.mmd_share_failed_tag),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
		assertFalse(share.isClickable());
	}

	@Test
	public void mapVersionShowsTheHotspotOnTheMapAndShares() {
		Activity point = details(new Intent(Screens.app(), OMonitoringPoint.class).putExtra("WFID", "3").putExtra("WFDZ", "香港中路燕儿岛路口"));
		assertEquals("违反禁止标线指示", text(point, R.id.mtp_descript_tv));
		assertEquals("违章级别：极少发生", text(point, R.id.mtp_count_tv));
		// mMapView is static on the activity and holds one overlay for the hotspot.
		assertEquals(1, OMonitoringPoint.mMapView.getOverlays().size());

		point.findViewById(R.id.mtp_share_btn).performClick();
		// Item 2 of the share dialog starts a chooser; the send intent it wraps carries the
		// address in its text.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent chooser = Screens.nextStarted(10000);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("香港中路燕儿岛路口"));
	}

	@Test
	public void mapVersionOpenedOfflineStopsLoadingAndStillShares() {
		Screens.offline();
		Activity point = details(new Intent(Screens.app(), OMonitoringPoint.class).putExtra("WFID", "3").putExtra("WFDZ", "香港中路燕儿岛路口"));
		// Offline, the progress bar is hidden, yet the address from the extra is still shared.
		assertEquals(View.GONE, point.findViewById(R.id.nav_progress_pb).getVisibility());

		point.findViewById(R.id.mtp_share_btn).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent send = Screens.nextStarted(10000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("香港中路燕儿岛路口"));
	}

	@Test
	public void pointsTablesSwitchFromTheTitleMenu() {
		Activity screen = Screens.open(new Intent(Screens.app(), DeductionsStandard.class));
		assertEquals("新扣分标准", text(screen, R.id.dml_title_tv));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dds_new_container_ll).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.dds_old_container_ll).getVisibility());

		screen.findViewById(R.id.dml_title_tv).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.dlm_menu_lv);
		// The click passes no view, only position 1. It retitles the screen, swaps which table is
		// visible and closes the popup.
		items.performItemClick(null, 1, 1);
		assertEquals("旧扣分标准", text(screen, R.id.dml_title_tv));
		assertEquals(View.GONE, screen.findViewById(R.id.dds_new_container_ll).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dds_old_container_ll).getVisibility());
		assertFalse(menu.isShowing());
	}
}
