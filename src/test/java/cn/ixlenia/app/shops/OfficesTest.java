/*
 * Tests the nearby vehicle office list opened on HandleAnnuaIllegalList with type "b", in two
 * settings. By default, two offices come from the backend, and a row leads to HandleAnnuaIllegalV.
 * Its address, phone and comment areas lead on to ShopNav and ShopComment. Outside the province,
 * set up by outsideTheProvince(), the list is filled from the map's place search. There a row goes
 * straight to ShopNav. tearDown restores the static province flag and the default locale because
 * both outlive a single test.
 */
package cn.ixlenia.app.shops;

import static cn.ixlenia.app.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Shop;
import cn.ixlenia.app.ui.HandleAnnuaIllegalList;
import cn.ixlenia.app.ui.HandleAnnuaIllegalV;
import cn.ixlenia.app.ui.ShopComment;
import cn.ixlenia.app.ui.ShopNav;

/** Nearby vehicle offices (from MyCenter, type "b") and an office's page. */
@RunWith(RobolectricTestRunner.class)
public class OfficesTest {

	/**
	 * Captured when the test instance is built, before any test changes it, so tearDown can put it
	 * back.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
	}

	@After
	public void tearDown() {
		BaseApp.isOutSideProvince = false;
		Locale.setDefault(locale);
	}

	/** The user stands in Beijing, out of the province, where the lists load from the map's place search. */
	static void outsideTheProvince() {
		// Floats go into the preferences file named by BaseApp.SHARED_FILE_NAME; commit() writes
		// synchronously, before the activity opens and reads them.
		Screens.app().getSharedPreferences(BaseApp.SHARED_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putFloat("lat", 39.9f).putFloat("lon", 116.4f).commit();
		BaseApp.isOutSideProvince = true;
	}

	@Test
	public void listsNearbyOfficesAndOpensOne() {
		Activity offices = Screens.open(new Intent(Screens.app(), HandleAnnuaIllegalList.class).putExtra("type", "b"));
		assertEquals("附近车管所", text(offices, R.id.spl_title_tv).toString());
		ListView rows = (ListView) offices.findViewById(R.id.spl_list_lv);
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000);
		// The two offices may arrive in either order, so the row index is looked up by name
		// instead of assuming row 0.
		int pick = "东区检测站".equals(((Shop) rows.getAdapter().getItem(0)).Business_app) ? 0 : 1;
		rows.performItemClick(null, pick, pick);
		Intent next = Screens.nextStarted(10000);
		assertEquals(HandleAnnuaIllegalV.class.getName(), next.getComponent().getClassName());
		assertEquals("b", next.getStringExtra("type"));

		Activity office = Screens.open(next);
		Screens.waitUntil(() -> "东区检测站".contentEquals(text(office, R.id.nav_title_tv))
				&& office.findViewById(R.id.hai_comment_layout).getVisibility() == View.VISIBLE, 10000);
		// The address text keeps its two trailing spaces exactly as the screen sets it.
		assertEquals("华龙路3号  ", text(office, R.id.hai_fixed_address_tv).toString());
		// This office has no phone, so the no-phone label shows and the phone field is GONE.
		assertEquals(View.VISIBLE, office.findViewById(R.id.hai_fixed_no_phone_tv).getVisibility());
		assertEquals(View.GONE, office.findViewById(R.id.hai_fixed_phone_tv).getVisibility());

		office.findViewById(R.id.hai_fixed_address_tv).performClick();
		assertEquals(ShopNav.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
		office.findViewById(R.id.hai_comment_layout).performClick();
		Intent comments = Screens.nextStarted(10000);
		assertEquals(ShopComment.class.getName(), comments.getComponent().getClassName());
		// The office's id, 17, is handed to ShopComment as the String extra shop_id.
		assertEquals("17", comments.getStringExtra("shop_id"));
	}

	@Test
	public void outsideTheProvinceListsTheNearbyOfficesFromTheMap() {
		outsideTheProvince();
		// Restored in tearDown; the rows below must still load and keep their order under this
		// locale.
		Locale.setDefault(Locale.GERMANY); // distances written with a decimal comma
		Activity offices = Screens.open(new Intent(Screens.app(), HandleAnnuaIllegalList.class).putExtra("type", "b"));
		ListView rows = (ListView) offices.findViewById(R.id.spl_list_lv);
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10000);
		// The order is fixed: 西城区车管分所 first, then 北京市车辆管理所.
		assertEquals("西城区车管分所", ((Shop) rows.getAdapter().getItem(0)).Business_app);
		assertEquals("北京市车辆管理所", ((Shop) rows.getAdapter().getItem(1)).Business_app);
		rows.performItemClick(null, 1, 1);
		Intent nav = Screens.nextStarted(10000);
		assertEquals(ShopNav.class.getName(), nav.getComponent().getClassName());
		// A map place has no detail screen, so its phone travels straight to ShopNav as
		// Business_tel.
		assertEquals("010-87500005", nav.getStringExtra("Business_tel"));
	}
}
