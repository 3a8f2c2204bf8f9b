/*
 * Tests MapQuestionCircle against the backend store. The saved position in the "czfw_nav"
 * preferences is set near the seeded driver wangwu and ad shop 1, so both overlays have something
 * to show. map() waits until the user and ad-shop overlays exist. tap() turns a latitude and
 * longitude into screen pixels through the map's projection and sends a down and up there.
 * is_public is 1 while a user's place is shared and 2 once it is not, as the tests assert after
 * sharing and after leaving.
 */
package cn.ixlenia.app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.faqs.MapQuestionCircle;
import cn.ixlenia.app.faqs.QuestionList;
import cn.ixlenia.app.ui.ShopV;
import cn.ixlenia.app.widget.map.LongPressOverlay;
import cn.ixlenia.app.widget.map.MapCircleAdShopOverItem;
import cn.ixlenia.app.widget.map.MapCircleUserOverItem;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

/** MapQuestionCircle: sharing one's place, nearby drivers and ad shops, a private question, a long press, clearing the place. */
@RunWith(RobolectricTestRunner.class)
public class MapQuestionCircleTest {

	/** Near the stand-in's driver wangwu (id 30) and ad shop 1, in Jinan. */
	private static final float LAT = 36.6531f, LON = 117.1182f;

	/** The test's driver; no longer shared after the test, so the tests see the same drivers in any order. */
	private Store.User me;

	@After
	public void tearDown() {
		me.is_public = 2;
	}

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
		// Turns off the disclaimer and the map guide, and stores the position the screens read as
		// the user's place.
		Screens.app().getSharedPreferences("czfw_nav", Context.MODE_PRIVATE).edit()
				.putBoolean("show_faq_disclaimer", false).putBoolean("map_circle_guide_on", false)
				.putFloat("lat", LAT).putFloat("lon", LON).commit();
	}

	/**
	 * Returns the first overlay of the given type, or null if there is none.
	 */
	private static <T extends Overlay> T overlay(MapView map, Class<T> type) {
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	private static MapView map(Activity screen) {
		MapView map = (MapView) screen.findViewById(R.id.mqc_comment_map);
		Screens.waitUntil(() -> overlay(map, MapCircleUserOverItem.class) != null
				&& overlay(map, MapCircleAdShopOverItem.class) != null, 10000);
		return map;
	}

	private static void touch(MapView map, int action, Point at) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y, 0));
	}

	/** A tap just above the marker's foot. */
	private static void tap(MapView map, float lat, float lon) {
		// GeoPoint takes degrees times a million as an int, truncated, so 36.6531 becomes about
		// 36,653,100.
		Point at = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
		at.y -= 10;
		touch(map, MotionEvent.ACTION_DOWN, at);
		touch(map, MotionEvent.ACTION_UP, at);
		Screens.waitUntil(() -> true, 100);
	}

	@Test
	public void sharePlace_seeDriversAndShops_askOnePrivately() {
		me = Qa.login("share", LAT, LON);
		Activity list = QuestionListTest.open();
		// In the menu dialog, the negative button shares the place and opens the circle; is_public
		// becomes 1.
		list.findViewById(R.id.qst_menu_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(MapQuestionCircle.class.getName(), next.getComponent().getClassName());
		assertEquals(1, me.is_public);

		Activity screen = Screens.open(next);
		MapView map = map(screen);
		// The user overlay holds two drivers and the ad-shop overlay one shop.
		assertEquals(2, overlay(map, MapCircleUserOverItem.class).size());
		assertEquals(1, overlay(map, MapCircleAdShopOverItem.class).size());

		// This point is wangwu's marker, east of the saved position; tapping it opens the pop-up
		// with the name.
		tap(map, 36.6531f, 117.1232f);
		assertTrue(Qa.shown(screen.findViewById(R.id.mqc_pub_container_rl)));
		assertEquals("wangwu", ((TextView) screen.findViewById(R.id.mqc_pop_name)).getText().toString());
		EditText box = (EditText) screen.findViewById(R.id.mcv_content_et);
		box.setText("你好");
		// "你好" is refused as too short. The longer text is stored as a question addressed to
		// driver 30 from this user, and the app returns to QuestionList.
		screen.findViewById(R.id.mcv_pub_btn).performClick();
		assertEquals(screen.getString(R.string.qdh_content_short), Screens.lastToast());
		box.setText("你好，附近哪家洗车店好？");
		screen.findViewById(R.id.mcv_pub_btn).performClick();
		assertEquals(QuestionList.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
		Store store = Backend.store();
		Store.Question asked = store.questions.get(store.questions.size() - 1);
		assertEquals("你好，附近哪家洗车店好？", asked.content);
		assertEquals(30, asked.toId);
		assertEquals(me.id, String.valueOf(asked.userId));
	}

	@Test
	public void adShop_longPress_andClearingThePlace() {
		me = Qa.login("clear", LAT, LON);
		me.is_public = 1;
		Activity screen = Screens.open(new Intent(Screens.app(), MapQuestionCircle.class));
		MapView map = map(screen);

		// Tapping the ad shop opens ShopV with the shop's id as a string.
		tap(map, 36.6545f, 117.1208f);
		Intent shop = Screens.nextStarted(10000);
		assertEquals(ShopV.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("Business_id"));
		tap(map, 36.6531f, 117.1232f);
		View popup = screen.findViewById(R.id.mqc_pub_container_rl);
		assertTrue(Qa.shown(popup));

		MapCircleUserOverItem before = overlay(map, MapCircleUserOverItem.class);
		// The point is off the centre. Holding it for a second on the main looper makes a long
		// press, which adds a LongPressOverlay and replaces the user overlay with a new one.
		Point at = new Point(map.getWidth() / 2 + 40, map.getHeight() / 2 + 60);
		touch(map, MotionEvent.ACTION_DOWN, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(map, MotionEvent.ACTION_UP, at);
		Screens.waitUntil(() -> overlay(map, LongPressOverlay.class) != null
				&& overlay(map, MapCircleUserOverItem.class) != null && !map.getOverlays().contains(before), 10000);
		assertFalse(Qa.shown(popup)); // its driver belongs to the list that was replaced
		// The location button goes back to the user's own place, and the LongPressOverlay is
		// removed.
		screen.findViewById(R.id.mqc_location_btn).performClick();
		Screens.waitUntil(() -> overlay(map, MapCircleUserOverItem.class) != null, 10000);
		assertEquals(null, overlay(map, LongPressOverlay.class));

		// Leaving by home and choosing the negative button stops sharing (is_public 2). Reopening
		// then shows one driver instead of two.
		screen.findViewById(R.id.nav_home_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitUntil(() -> screen.isFinishing(), 10000);
		assertEquals(2, me.is_public);
		MapView again = map(Screens.open(new Intent(Screens.app(), MapQuestionCircle.class)));
		assertEquals(1, overlay(again, MapCircleUserOverItem.class).size());
	}
}
