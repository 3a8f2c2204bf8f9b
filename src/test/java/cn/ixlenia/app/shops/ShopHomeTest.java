/*
 * Exercises ShopHome's pull-to-refresh list of nearby shops. On the car tab, ten shops load first.
 * A downward drag, made from raw touch events by drag(), brings in another page and a footer. A
 * row opens ShopDetail, whose phone, address and comment areas start the dialer, ShopNav and
 * ShopComment. On the food tab the list switches to three MKShop partner restaurants. One of them
 * leads through its detail to MkOrderShop, where booking is tried with an empty, a malformed and a
 * valid phone number.
 */
package cn.ixlenia.app.shops;

import static cn.ixlenia.app.Screens.text;
import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telbefen.widget.autopage.PullToRefreshListView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.ShopComment;
import cn.ixlenia.app.ui.ShopNav;

/** Nearby shops from Main: the tabs by type and page, the shop detail, the partner restaurants and booking. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
	}

	/** A finger drags over the view from y to y + dy and lets go. */
	static void drag(View view, float y, float dy) {
		// Every event in the gesture shares this down time, as MotionEvent.obtain expects the time
		// of the gesture's ACTION_DOWN.
		long t = SystemClock.uptimeMillis();
		// Five points: press at y, move an eighth, half and all the way, then lift at y + dy; for
		// y = 10 and dy = 390 that is 10, 58.75, 205, 400, 400.
		float[] ys = { y, y + dy / 8, y + dy / 2, y + dy, y + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Events are 20 ms apart at a fixed x of 50 with no meta keys.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			view.dispatchTouchEvent(e);
			// recycle() hands each event back to the pool once it has been dispatched.
			e.recycle();
		}
	}

	@Test
	public void carTabPagesByPullAndOpensTheShopDetail() {
		Activity home = Screens.open(new Intent(Screens.app(), ShopHome.class));
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.shops_lv)).getRefreshableView();
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 10000);
		// No footer exists before the first pull.
		assertEquals(0, list.getFooterViewsCount());

		// The drag goes to the PullToRefreshListView itself, not its inner list, so the widget
		// sees a pull of 390 px from near the top.
		drag(home.findViewById(R.id.shops_lv), 10, 390);
		Screens.waitUntil(() -> list.getFooterViewsCount() == 1, 10000);
		// After the pull the adapter counts 11 shops plus the one footer view.
		assertEquals(11 + 1, list.getAdapter().getCount());

		int first = -1;
		// The shop is found by name among the 11 since its position is not fixed; if the name
		// appeared twice, the last index would win.
		for (int i = 0; i < 11; i++) {
			if ("蓝天洗车".equals(((Shop) list.getAdapter().getItem(i)).Business_app)) {
				first = i;
			}
		}
		list.performItemClick(null, first, first);
		Intent next = Screens.nextStarted(10000);
		assertEquals(ShopDetail.class.getName(), next.getComponent().getClassName());

		Activity detail = Screens.open(next);
		// The body container only becomes visible after the detail data has loaded.
		Screens.waitUntil(() -> detail.findViewById(R.id.sdv_body_container_ll).getVisibility() == View.VISIBLE, 10000);
		assertEquals("蓝天汽车美容服务中心", text(detail, R.id.nav_title_tv).toString());
		assertEquals("精致洗车、打蜡、内饰清洁", text(detail, R.id.sd_content_tv).toString());
		assertEquals("洗车八折", text(detail, R.id.sdv_favor_activity_tv).toString());
		// The comment preview loads on its own, so it is awaited separately before reading the
		// commenter's name.
		Screens.waitUntil(() -> detail.findViewById(R.id.sdv_comment_item_v_rl).getVisibility() == View.VISIBLE, 10000);
		assertEquals("zhangsan", text(detail, R.id.sdv_name_iv).toString());

		detail.findViewById(R.id.sd_fixed_phone_tv).performClick();
		// The phone area starts an intent whose data is a tel: URI with the shop's number.
		assertEquals("tel:0531-88000001", Screens.nextStarted(10000).getData().toString());
		detail.findViewById(R.id.sd_fixed_address_tv).performClick();
		next = Screens.nextStarted(10000);
		assertEquals(ShopNav.class.getName(), next.getComponent().getClassName());
		// The latitude travels to ShopNav as a String extra, not a number.
		assertEquals("36.6561", next.getStringExtra("business_lat"));
		detail.findViewById(R.id.sdv_comment_v_ll).performClick();
		next = Screens.nextStarted(10000);
		assertEquals(ShopComment.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("shop_id"));
	}

	@Test
	public void foodTabListsPartnerRestaurantsAndBooksOne() {
		Activity home = Screens.open(new Intent(Screens.app(), ShopHome.class));
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.shops_lv)).getRefreshableView();
		Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 10000);
		home.findViewById(R.id.snav_food_tv).performClick();
		// Three restaurants plus one footer make a count of 4.
		Screens.waitUntil(() -> list.getFooterViewsCount() == 1 && list.getAdapter().getCount() == 3 + 1, 10000);
		// The food tab's adapter holds MKShop items rather than Shop, so the loop below casts to
		// MKShop.
		assertTrue(list.getAdapter().getItem(0) instanceof MKShop);

		int pick = -1;
		for (int i = 0; i < 3; i++) {
			if ("鲁菜馆".equals(((MKShop) list.getAdapter().getItem(i)).shop_name)) {
				pick = i;
			}
		}
		list.performItemClick(null, pick, pick);
		Activity detail = Screens.open(Screens.nextStarted(10000));
		Screens.waitUntil(() -> detail.findViewById(R.id.msdv_agent_cv).getVisibility() == View.VISIBLE, 10000);
		assertEquals("小李", text(detail, R.id.msdv_agent_title_tv).toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.msdv_th_c).getVisibility());
		assertEquals("人均:¥80", text(detail, R.id.msdv_arg_tv).toString());

		detail.findViewById(R.id.msd_fixed_phone_tv).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(MkOrderShop.class.getName(), next.getComponent().getClassName());
		Activity order = Screens.open(next);
		assertEquals("鲁菜馆", text(order, R.id.mosv_title_tv).toString());

		order.findViewById(R.id.mosv_save_v).performClick();
		// An empty phone is refused right away on the click, so the toast is read with no wait.
		assertEquals("手机号不能为空", lastToast());
		((EditText) order.findViewById(R.id.mosv_tel_v)).setText("12345");
		order.findViewById(R.id.mosv_save_v).performClick();
		// The malformed number's refusal is awaited, and the order screen must stay open after it.
		Screens.waitUntil(() -> "手机号码格式不正确".equals(lastToast()), 10000);
		assertTrue(!order.isFinishing());

		((EditText) order.findViewById(R.id.mosv_name_v)).setText("王先生");
		((EditText) order.findViewById(R.id.mosv_tel_v)).setText("13900001111");
		order.findViewById(R.id.mosv_save_v).performClick();
		// With a name and an 11-digit number the booking goes through, the screen finishes, and
		// the last toast is the success text.
		Screens.waitUntil(order::isFinishing, 10000);
		assertEquals("预定成功", lastToast());
	}
}
