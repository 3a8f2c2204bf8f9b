/*
 * Covers a shop's page (ShopV), its comment screen with the map of visitors, and the route screen.
 * setUp logs out and saves a fixed position under "czfw_nav"; logIn fills the MobileUser singleton
 * directly instead of going through a login screen. The first test walks from ShopV to ShopNav and
 * ShopComment, posts a comment and reopens the screen to see it stored. The second posts six
 * comments, checks paging by five, and replies to a named user, and it also checks that posting
 * with islogin 0 is refused. The third opens ShopNav as a map place with two phone numbers.
 */
package cn.ixlenia.app.shops;

import static cn.ixlenia.app.Screens.text;
import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.Comment;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.ShopComment;
import cn.ixlenia.app.ui.ShopNav;
import cn.ixlenia.app.ui.ShopV;
import cn.ixlenia.app.widget.map.NearUserOverItem;

/** A shop's page (ShopV), its comments with the map of visitors (ShopComment) and the route to it (ShopNav). */
@RunWith(RobolectricTestRunner.class)
public class ShopVTest {

	/**
	 * The same singleton is shared across tests, which is why setUp cleans it first.
	 */
	private final MobileUser user = MobileUser.getInstance();

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		user.clean();
		// The distance checks below expect "1.x km" to shop 2 with this position saved.
		Screens.app().getSharedPreferences("czfw_nav", Context.MODE_PRIVATE).edit()
				.putFloat("lat", 36.66f).putFloat("lon", 117.05f).commit();
	}

	/** Logged in as a user of the stand-in's store. */
	private void logIn(String id, String name) {
		BaseApp.isLogin = true;
		user.id = id;
		user.userName = name;
		user.sex = "1";
		// Both the static flag and the user's islogin are set; the second test later drops islogin
		// alone to 0 to get the login refusal.
		user.islogin = 1;
	}

	private static Activity shopV(String id) {
		Intent intent = new Intent(Screens.app(), ShopV.class).putExtra("Business_id", id);
		Activity shop = Screens.open(intent);
		// The comment entry being visible and the title being non-empty together mean the shop's
		// data has arrived.
		Screens.waitUntil(() -> shop.findViewById(R.id.comment).getVisibility() == View.VISIBLE
				&& text(shop, R.id.nav_title_tv).length() > 0, 10000);
		return shop;
	}

	private static ListView comments(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.spc_list_lv);
		// The spinner going GONE marks the end of the comment load; the list itself can stay
		// hidden when there are no comments.
		Screens.waitUntil(() -> screen.findViewById(R.id.spc_loading_list_pb).getVisibility() == View.GONE, 10000);
		return list;
	}

	private static void say(Activity screen, String words) {
		EditText editor = (EditText) screen.findViewById(R.id.spc_content_et);
		editor.setText(words);
		screen.findViewById(R.id.spc_pub_btn).performClick();
	}

	@Test
	public void shopPageShowsDetailRecordsTheVisitAndLeadsToCommentsAndRoute() {
		logIn("1", "demouser");
		Activity shop = shopV("2");
		// Lets pending background tasks finish before the page's fields are checked.
		Screens.waitForPool();
		assertEquals("顺达养护", text(shop, R.id.nav_title_tv).toString());
		assertEquals("保养送机油", text(shop, R.id.preferential_content).toString());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.tips_vip).getVisibility());
		assertEquals("0531-88000002", text(shop, R.id.phone).toString());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.business_comment_tips).getVisibility());

		shop.findViewById(R.id.sp_fixed_address_tv).performClick();
		Activity nav = Screens.open(Screens.nextStarted(10000));
		assertTrue(nav instanceof ShopNav);
		assertEquals("地址：山大路12号", text(nav, R.id.spn_address_tv).toString());
		// The distance label still holds a "%s" placeholder until the distance is filled in, so
		// the wait ends once it is gone.
		Screens.waitUntil(() -> !text(nav, R.id.spn_distance_tv).toString().contains("%s"), 10000);
		assertTrue(text(nav, R.id.spn_distance_tv).toString().matches("距离：1\\.\\d+公里"));

		shop.findViewById(R.id.comment).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(ShopComment.class.getName(), next.getComponent().getClassName());
		Activity comment = Screens.open(next);
		ListView list = comments(comment);
		// Shop 2 starts with no comments, so the no-data label shows.
		assertEquals(View.VISIBLE, comment.findViewById(R.id.spc_no_data_tv).getVisibility());
		MapView map = (MapView) comment.findViewById(R.id.spc_comment_map);
		// The visitors' map counts as ready once any NearUserOverItem overlay has been added to
		// it.
		Screens.waitUntil(() -> {
			for (Overlay o : map.getOverlays()) {
				if (o instanceof NearUserOverItem) {
					return true;
				}
			}
			return false;
		}, 10000);

		say(comment, "好");
		// A one-character comment is refused at once as too short, with no request made.
		assertEquals("评论内容太短", lastToast());
		say(comment, "保养很仔细，价格公道");
		Screens.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, 10000);

		// Reopening the same intent reloads from the backend, so the fields below show what was
		// stored, not what the screen kept.
		Activity again = Screens.open(next);
		ListView reloaded = comments(again);
		Comment first = (Comment) reloaded.getAdapter().getItem(0);
		assertEquals("保养很仔细，价格公道", first.Business_comment_content);
		assertEquals("demouser", first.source_pet_name);
		assertEquals("来自Android客户端", first.origin);
	}

	@Test
	public void commentsComePageByPageAndAReplyNamesItsUser() {
		logIn("2", "zhangsan");
		Intent intent = new Intent(Screens.app(), ShopComment.class).putExtra("shop_id", "3")
				.putExtra("shop_name", "明亮洗车").putExtra("shop_type", "1")
				.putExtra("shop_lat", "36.6641").putExtra("shop_lon", "117.0245");
		Activity comment = Screens.open(intent);
		ListView list = comments(comment);
		// Each post is awaited before the next, so the adapter count rises by one each time, from
		// 1 to 6.
		for (int i = 1; i <= 6; i++) {
			say(comment, "第" + i + "次来洗车，很满意");
			int n = i;
			Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n, 10000);
		}

		// A second user opens the screen, so zhangsan's comments can be replied to.
		logIn("1", "demouser");
		Activity paged = Screens.open(intent);
		ListView rows = comments(paged);
		// A fresh load shows only the first page of five; "load more" brings the sixth and the
		// text 加载完毕.
		assertEquals(5, rows.getAdapter().getCount());
		paged.findViewById(R.id.spc_load_more_ll).performClick();
		Screens.waitUntil(() -> "加载完毕".equals(text(paged, R.id.spc_load_more_text).toString()), 10000);
		assertEquals(6, rows.getAdapter().getCount());

		// Tapping a row pre-fills the editor with "@" plus that comment's author and a colon.
		rows.performItemClick(null, 0, 0);
		EditText editor = (EditText) paged.findViewById(R.id.spc_content_et);
		assertEquals("@zhangsan:", editor.getText().toString());
		// The stored reply, checked below, has the "@zhangsan:" prefix removed and
		// purpose_pet_name set, and its row renders as "对@zhangsan说:" plus the text.
		say(paged, "@zhangsan:同意，洗得很干净");
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 7, 10000);

		Activity replied = Screens.open(intent);
		ListView after = comments(replied);
		// The newest comment comes first, at index 0.
		Comment reply = (Comment) after.getAdapter().getItem(0);
		assertEquals("zhangsan", reply.purpose_pet_name);
		assertEquals("同意，洗得很干净", reply.Business_comment_content);
		View row = after.getAdapter().getView(0, null, after);
		assertEquals("对@zhangsan说:同意，洗得很干净",
				((TextView) row.findViewById(R.id.cli_content_tv)).getText().toString());

		// Clearing islogin while BaseApp.isLogin stays true is enough for the post to be refused.
		user.islogin = 0;
		say(replied, "没登录也想说两句话");
		assertEquals("请先登录", lastToast());
	}

	@Test
	public void routeFromAMapPlaceDialsItsFirstNumber() {
		Intent intent = new Intent(Screens.app(), ShopNav.class).putExtra("from_map", true)
				.putExtra("Business_name", "路边修车").putExtra("Business_dress", "")
				.putExtra("Business_tel", "0531-1234567;0531-7654321")
				.putExtra("Business_lat", 36670000).putExtra("Business_lon", 117060000);
		Activity nav = Screens.open(intent);
		// An empty Business_dress is shown as 暂无.
		assertEquals("地址：暂无", text(nav, R.id.spn_address_tv).toString());
		Screens.waitUntil(() -> !text(nav, R.id.spn_distance_tv).toString().contains("%s"), 10000);
		nav.findViewById(R.id.spn_phone_btn).performClick();
		Intent dial = Screens.nextStarted(10000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Of the two numbers split by ";", only the first is used, and it goes to ACTION_DIAL
		// rather than a direct call.
		assertEquals("tel:0531-1234567", dial.getData().toString());
	}
}
