/*
 * Tests MotorVehicleList for both guide types and the DocumentDetail it opens, online and then
 * offline. openList waits until the list has an adapter and is visible. pick clicks a row and
 * checks the intent targets DocumentDetail. openDetail waits for the sections adapter, and
 * assertSections checks the section titles. The offline steps read what FinalDb cached during the
 * online steps of the same test, so those steps must come first. The third test covers an unknown
 * doc_id, and offline with nothing cached.
 */
package cn.ixlenia.app.documents;

import static cn.ixlenia.app.Screens.offline;
import static cn.ixlenia.app.Screens.text;
import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.cache.CarDocDetail;
import cn.ixlenia.app.ui.DocumentDetail;
import cn.ixlenia.app.ui.MotorVehicleList;

/** MotorVehicleList (both types) -> DocumentDetail, from the stand-in, then from the FinalDb cache offline. */
@RunWith(RobolectricTestRunner.class)
public class MotorVehicleListTest {

	@Test
	public void bothTypesListTheirGuidesAndCacheThem() {
		Activity cars = openList("1");
		assertEquals("机动车业务", text(cars, R.id.nav_title_tv));
		assertEquals("注册登记", title(cars, 0));
		assertEquals("补领号牌和行驶证", title(cars, 5));
		Activity licences = openList("2");
		assertEquals("驾驶证业务", text(licences, R.id.nav_title_tv));
		assertEquals("初次申领驾驶证", title(licences, 0));
		assertEquals("驾驶证审验", title(licences, 4));
		// Loading type "2" stores its five guides in FinalDb, where the where clause "type=2"
		// finds them.
		List<CarDocDetail> cached = FinalDb.create(Screens.app()).findAllByWhere(CarDocDetail.class, "type=2");
		assertEquals(5, cached.size());
	}

	@Test
	public void guideShowsItsSectionsThenFromTheCacheOffline() {
		Activity cars = openList("1");
		// Row 0 opens doc_id "11" and row 3 opens doc_id "14".
		Intent first = pick(cars, 0);
		assertEquals("11", first.getStringExtra("doc_id"));
		Intent pledge = pick(cars, 3);
		assertEquals("14", pledge.getStringExtra("doc_id"));
		assertEquals("抵押登记", pledge.getStringExtra("doc_title"));
		// Both details are opened online before going offline, so both are cached. Guide 14 has no
		// 注意事项 section, while guide 11 has four sections.
		assertSections(openDetail(pledge), "需要材料|业务流程|政策法规");
		assertSections(openDetail(first), "需要材料|业务流程|注意事项|政策法规");

		offline();
		// Offline, the list and the detail come from the FinalDb rows saved above.
		assertEquals("抵押登记", title(openList("1"), 3));
		Activity detail = openDetail(pledge);
		assertEquals("抵押登记", text(detail, R.id.nav_title_tv));
		ExpandableListAdapter sections = assertSections(detail, "需要材料|业务流程|政策法规");
		// Child 0 of group 1, 业务流程, is the cached text of that section.
		assertEquals("双方共同申请，审核，签注登记证书", sections.getChild(1, 0));
	}

	@Test
	public void offlineWithoutCacheAndUnknownGuideAreShown() {
		Activity unknown = Screens.open(new Intent(Screens.app(), DocumentDetail.class)
				.putExtra("doc_id", "999").putExtra("doc_title", "?"));
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
		assertEquals(unknown.getString(R.string.data_error), lastToast());

		offline();
		// Type "2" was not loaded in this test, so offline there is nothing cached: the screen
		// shows the network-error toast and hides the list.
		Activity list = Screens.open(new Intent(Screens.app(), MotorVehicleList.class).putExtra("dnv_moto_type", "2"));
		assertEquals(list.getString(R.string.net_error), lastToast());
		assertEquals(View.GONE, list.findViewById(R.id.mv_list_lv).getVisibility());
	}

	static Activity openList(String type) {
		// Package-visible so MotorInsuranceTest can reuse the helpers below.
		Activity list = Screens.open(new Intent(Screens.app(), MotorVehicleList.class).putExtra("dnv_moto_type", type));
		ListView rows = (ListView) list.findViewById(R.id.mv_list_lv);
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getVisibility() == View.VISIBLE, 10000);
		return list;
	}

	private static Intent pick(Activity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.mv_list_lv);
		// The position is passed as both position and id.
		rows.performItemClick(null, position, position);
		Intent next = Screens.nextStarted(10000);
		assertEquals(DocumentDetail.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static Activity openDetail(Intent intent) {
		Activity detail = Screens.open(intent);
		// The sections adapter is set only after the detail loads, so the test waits up to 10000
		// ms for it.
		ExpandableListView sections = (ExpandableListView) detail.findViewById(R.id.dmd_list_elv);
		Screens.waitUntil(() -> sections.getExpandableListAdapter() != null, 10000);
		return detail;
	}

	/** The group titles, joined by "|", all expanded, each with its text. */
	private static ExpandableListAdapter assertSections(Activity detail, String titles) {
		// Every group must be expanded and its first child non-empty. The group titles are joined
		// with "|", so the groups 需要材料, 业务流程 and 政策法规 give "需要材料|业务流程|政策法规". The adapter is
		// returned so callers can check a child's text.
		ExpandableListView view = (ExpandableListView) detail.findViewById(R.id.dmd_list_elv);
		ExpandableListAdapter sections = view.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < sections.getGroupCount(); i++) {
			shown.append(i == 0 ? "" : "|").append(sections.getGroup(i));
			assertTrue(view.isGroupExpanded(i));
			assertFalse(sections.getChild(i, 0).toString().isEmpty());
		}
		assertEquals(titles, shown.toString());
		return sections;
	}

	private static String title(Activity list, int position) {
		return title((ListView) list.findViewById(R.id.mv_list_lv), position);
	}

	/** The text of the row the list's adapter draws at that position. */
	static String title(ListView rows, int position) {
		// Each row is drawn as a bare TextView; a null convertView makes the adapter build a fresh
		// one.
		return ((TextView) rows.getAdapter().getView(position, null, rows)).getText().toString();
	}

}
