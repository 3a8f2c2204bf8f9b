/*
 * Tests ShopsList in several modes: paging by dragging past the last row, the category popup menu,
 * and keyword search with its empty and no-match toasts. It also covers the outside-province mode,
 * which lists map places nearest first, and the AdDialog built from BaseApp.adshops over the list.
 * The helpers row, listed and pickMenu read the list and rows fields, so open() must run before
 * them. Static BaseApp flags changed in setUp or by a test are put back in tearDown because they
 * outlive each test.
 */
package cn.ixlenia.app.shops;

import static cn.ixlenia.app.Screens.text;
import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.AdShop;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Shop;
import cn.ixlenia.app.ui.HandleAnnuaIllegalV;
import cn.ixlenia.app.ui.ShopNav;
import cn.ixlenia.app.ui.ShopV;
import cn.ixlenia.app.ui.ShopsList;
import cn.ixlenia.app.widget.shop.ad.AdDialog;

/** The shops list: pages, the category menu, keyword search, and the ads shown over it. */
@RunWith(RobolectricTestRunner.class)
public class ShopsListTest {

	private Activity list;
	private ListView rows;

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		// Ads are off by default so no dialog covers the list; only the ad test turns them on.
		BaseApp.isShowAd = false;
		MobileUser.getInstance().clean();
	}

	@After
	public void tearDown() {
		// Restores the ad flag to true and drops any ad list a test installed.
		BaseApp.isShowAd = true;
		BaseApp.adshops = null;
		BaseApp.isOutSideProvince = false;
	}

	private void open() {
		list = Screens.open(new Intent(Screens.app(), ShopsList.class));
		rows = (ListView) list.findViewById(R.id.spl_list_lv);
	}

	private Shop row(int i) {
		return (Shop) rows.getAdapter().getItem(i);
	}

	private boolean listed(String name) {
		// Only rows before the footers are checked, so a footer is never cast to Shop.
		for (int i = 0; i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
			if (name.equals(row(i).Business_app)) {
				return true;
			}
		}
		return false;
	}

	private void pickMenu(int position) {
		list.findViewById(R.id.spl_menu_btn).performClick();
		// The menu is the latest PopupWindow Robolectric recorded for the app, so it must be read
		// after the button click has shown it.
		PopupWindow menu = shadowOf(Screens.app()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.slm_menu_lv);
		items.performItemClick(null, position, position);
	}

	@Test
	public void pagesCategoriesAndRowsOpenTheirScreens() {
		open();
		// The first page has ten shops plus one footer.
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10 + 1, 10000);
		assertEquals(1, rows.getFooterViewsCount());
		// Selecting the footer row and dragging up by 200 px asks for the next page; after it the
		// footer is gone.
		rows.setSelection(10);
		ShopHomeTest.drag(rows, 300, -200);
		Screens.waitUntil(() -> rows.getAdapter().getCount() > 10 && rows.getFooterViewsCount() == 0, 10000);
		assertTrue(listed("驿站酒店"));

		// Menu entry 3 narrows the list to one shop, whose row opens ShopV with Business_id 12.
		pickMenu(3);
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 1, 10000);
		assertEquals("老王修车", row(0).Business_app);
		rows.performItemClick(null, 0, 0);
		Intent next = Screens.nextStarted(10000);
		assertEquals(ShopV.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("Business_id"));

		pickMenu(5);
		// Entry 5 gives three rows including 车管所, and its rows open HandleAnnuaIllegalV with the
		// row's Business_id as hai_id.
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 3 && listed("车管所"), 10000);
		rows.performItemClick(null, 0, 0);
		next = Screens.nextStarted(10000);
		assertEquals(HandleAnnuaIllegalV.class.getName(), next.getComponent().getClassName());
		assertEquals(row(0).Business_id, next.getStringExtra("hai_id"));
	}

	@Test
	public void searchFindsShopsByKeyword() {
		open();
		Screens.waitUntil(() -> rows.getAdapter() != null, 10000);
		list.findViewById(R.id.search_btn).performClick();
		// An empty keyword is refused on the click with a toast, before any search runs.
		assertEquals("请输入搜索关键字", lastToast());

		((EditText) list.findViewById(R.id.search_edit)).setText("维修");
		list.findViewById(R.id.search_btn).performClick();
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 1 && listed("老王修车"), 10000);

		((EditText) list.findViewById(R.id.search_edit)).setText("火星");
		list.findViewById(R.id.search_btn).performClick();
		Screens.waitUntil(() -> "暂无数据".equals(lastToast()), 10000);
		// A keyword with no match empties the adapter and toasts 暂无数据.
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void outsideTheProvinceListsThePlacesNearestFirst() {
		OfficesTest.outsideTheProvince();
		open();
		// Outside the province three map places come back nearest first; the first is 0.7 away,
		// within 0.01.
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 10000);
		assertEquals("京顺汽车维修中心", row(0).Business_app);
		assertEquals("朝阳洗车美容店", row(1).Business_app);
		assertEquals("东方4S店", row(2).Business_app);
		assertEquals(0.7f, row(0).distance, 0.01f);
		rows.performItemClick(null, 2, 2);
		Intent nav = Screens.nextStarted(10000);
		assertEquals(ShopNav.class.getName(), nav.getComponent().getClassName());
		assertEquals("010-63720003", nav.getStringExtra("Business_tel"));
		// Latitude comes as int microdegrees: 39878000 is 39.878°.
		assertEquals(39878000, nav.getIntExtra("Business_lat", 0));

		pickMenu(5); // traffic police: not a car repair or car service place
		Screens.waitUntil(() -> rows.getAdapter().getCount() == 1 && listed("东城交通支队"), 10000);

		((EditText) list.findViewById(R.id.search_edit)).setText("火星");
		list.findViewById(R.id.search_btn).performClick();
		Screens.waitUntil(() -> "暂无数据".equals(lastToast()), 10000);
		// getCount() here includes footers, so 0 also means no footer is left.
		assertEquals(0, rows.getCount());
	}

	@Test
	public void adsShowOverTheListAndOpenTheirShop() {
		List<AdShop> ads = new ArrayList<AdShop>();
		for (int i = 1; i <= 2; i++) {
			AdShop ad = new AdShop();
			ad.Business_id = i;
			ad.Business_activity_name = i == 1 ? "洗车八折" : "保养送机油";
			ad.pic = "http://www.carservice.example/public/upload/ad/" + i + ".png";
			ads.add(ad);
		}
		// The ads and the flag must be set before open(), since the dialog appears while the
		// screen opens.
		BaseApp.adshops = ads;
		BaseApp.isShowAd = true;
		open();
		// getLatestDialog returns the last dialog created, which must be the showing AdDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AdDialog && dialog.isShowing());
		assertEquals("洗车八折", ((android.widget.TextView) dialog.findViewById(R.id.tvSlideTitle)).getText().toString());
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.image_slide_page);
		// Slides are added to the ViewPager after the dialog shows, so the test waits for the
		// first child.
		Screens.waitUntil(() -> pager.getChildCount() > 0, 10000);
		// The first slide opens ShopV for ad 1, with Business_id passed as the String "1".
		pager.getChildAt(0).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(ShopV.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("Business_id"));

		Activity shop = Screens.open(next);
		Screens.waitUntil(() -> "蓝天洗车".contentEquals(text(shop, R.id.nav_title_tv)), 10000);
		assertEquals("洗车八折", text(shop, R.id.preferential_content).toString());
	}
}
