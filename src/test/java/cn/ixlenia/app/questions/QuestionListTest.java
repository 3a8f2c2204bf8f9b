/*
 * Drives QuestionList through Robolectric against the Backend store, with two tests. In the first,
 * a driver logged in by Qa.login gets ten seeded questions. The test then switches the feed to
 * "我的提问" through the title's popup menu and scrolls to the end to pull the second page. Finally it
 * goes offline and reopens the screen to find both pages again. The second test opens the screen
 * offline with nothing loaded and expects the retry panel instead of the list.
 */
package cn.ixlenia.app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.faqs.QuestionList;
import cn.ixlenia.server.Store;

/** QuestionList: the feed by type and page from the stand-in, kept in QuestionCache and shown from it offline. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest {

	@Before
	public void setUp() {
		// Login state is static and outlives a test, so each test starts logged out and logs in
		// itself where it needs to.
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
		// commit() writes synchronously, so the disclaimer flag is already false when open()
		// starts the activity.
		Screens.app().getSharedPreferences("czfw_nav", Context.MODE_PRIVATE).edit()
				.putBoolean("show_faq_disclaimer", false).commit();
	}

	static Activity open() {
		return Screens.open(new Intent(Screens.app(), QuestionList.class));
	}

	/**
	 * A null adapter counts as 0 so the waits can poll before the first load; footer views are
	 * subtracted so only question rows are counted.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
	}

	@Test
	public void feedByTypeAndPage_shownFromCacheOffline() {
		Store.User me = Qa.login("feed", 0, 0);
		for (int i = 1; i <= 10; i++) {
			Qa.question(me, "第" + i + "个问题：冬天早上发动机启动困难怎么办");
		}
		Activity list = open();
		ListView lv = (ListView) list.findViewById(R.id.qst_list_lv);
		// The first page holds 8 of the 10 questions: the menu choice below settles at exactly 8
		// rows, and scrolling brings the total to 10.
		Screens.waitUntil(() -> rows(lv) >= 8, 10000);

		list.findViewById(R.id.qst_title_tv).performClick();
		PopupWindow menu = shadowOf(Screens.app()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.dlm_menu_lv);
		// Menu position 3 is the entry whose title, checked below, is "我的提问".
		items.performItemClick(null, 3, 3);
		Screens.waitUntil(() -> rows(lv) == 8 && Qa.shown(lv), 10000);
		assertEquals("我的提问", ((TextView) list.findViewById(R.id.qst_title_tv)).getText().toString());
		// Newest first: question 10 is on page one, and question 1 ends up at row 9 once page two
		// arrives.
		assertTrue(Screens.texts(lv).contains("第10个问题"));

		// Pending background tasks finish before the scroll asks for the next page.
		Screens.waitForPool();
		Qa.scrollToEnd(lv);
		Screens.waitUntil(() -> rows(lv) == 10, 10000);
		assertTrue(Screens.texts(lv.getAdapter().getView(9, null, lv)).contains("第1个问题"));

		// The pool is drained again so both pages are kept before the network is cut.
		Screens.waitForPool();
		Screens.offline();
		Activity offline = open();
		ListView cached = (ListView) offline.findViewById(R.id.qst_list_lv);
		// Offline, all 10 rows come back from the cache, still in the same order with question 10
		// at row 0.
		Screens.waitUntil(() -> rows(cached) == 10, 10000);
		assertTrue(Screens.texts(cached.getAdapter().getView(0, null, cached)).contains("第10个问题"));
	}

	@Test
	public void offlineWithNothingCached_showsTheRetryPanel() {
		Screens.offline();
		Activity list = open();
		assertTrue(Qa.shown(list.findViewById(R.id.qst_net_fail_layout)));
		assertFalse(Qa.shown(list.findViewById(R.id.qst_net_success_layout)));
	}
}
