/*
 * Tests DocumentList end to end. It waits for the type-one guides and checks their first title and
 * count. It then picks the second entry of the title's popup menu to switch to type two. Finally
 * it clicks a row and reads the DocumentDetail intent. The list carries a footer view, so its
 * adapter is a HeaderViewListAdapter; guides counts the wrapped adapter so the footer is left out.
 */
package cn.ixlenia.app.documents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.ui.DocumentDetail;
import cn.ixlenia.app.ui.DocumentList;

/** DocumentList: the guides of type 1, the title menu switches to type 2, a row opens DocumentDetail. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListTest {

	@Test
	public void listsTypeOneThenTypeTwoAndOpensAGuide() {
		Activity list = Screens.open(new Intent(Screens.app(), DocumentList.class));
		ListView rows = (ListView) list.findViewById(R.id.dml_list_lv);
		assertEquals("机动车业务", Screens.text(list, R.id.dml_title_tv));
		Screens.waitUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null, 10000);
		assertEquals("注册登记", title(rows, 0));
		// Six guides, counted without the footer.
		assertEquals(6, guides(rows));

		list.findViewById(R.id.dml_title_tv).performClick();
		// The menu is the latest popup window the application shadow recorded after the title
		// click.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) menu.getContentView().findViewById(R.id.dlm_menu_lv);
		types.performItemClick(null, 1, 1);
		assertEquals("驾驶证业务", Screens.text(list, R.id.dml_title_tv));
		// The old six rows stay until the reload answers, so the test waits until the count
		// changes rather than for a fixed count.
		Screens.waitUntil(() -> rows.getVisibility() == View.VISIBLE && guides(rows) != 6, 10000);
		assertEquals(5, guides(rows));
		assertEquals(1, rows.getFooterViewsCount());

		// Row 4 of the type-two list opens the guide with doc_id "25".
		rows.performItemClick(null, 4, 4);
		Intent detail = Screens.nextStarted(10000);
		assertEquals(DocumentDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("25", detail.getStringExtra("doc_id"));
		assertEquals("驾驶证审验", detail.getStringExtra("doc_title"));
	}

	private static int guides(ListView rows) {
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String title(ListView rows, int position) {
		// Each adapter item is a map; the row's text is its "title" entry.
		return ((Map<?, ?>) rows.getAdapter().getItem(position)).get("title").toString();
	}
}
