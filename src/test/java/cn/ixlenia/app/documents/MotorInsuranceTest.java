/*
 * Tests MotorDocumentList and the MotorInsurance page it opens. Online, it waits for the three
 * rows and clicks rows 1 and 2. For each it checks the started intent's title, opens the page, and
 * reads the URL its WebView loaded. Offline, the list shows the network-error toast and the page
 * loads the bundled error page instead of its URL.
 */
package cn.ixlenia.app.documents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.ui.MotorDocumentList;
import cn.ixlenia.app.ui.MotorInsurance;

/** MotorDocumentList -> MotorInsurance: the insurance documents, and the page of the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class MotorInsuranceTest {

	@Test
	public void chosenDocumentOpensItsPage() {
		Activity list = Screens.open(new Intent(Screens.app(), MotorDocumentList.class));
		assertEquals("机动车保险", Screens.text(list, R.id.nav_title_tv));
		ListView rows = (ListView) list.findViewById(R.id.mdml_list_lv);
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getVisibility() == View.VISIBLE, 10000);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("交强险", title(rows, 0));

		// Row 0 is not clicked. Row 1 loads id=2 and row 2 loads id=3, one more than the position.
		for (int position : new int[] { 1, 2 }) {
			rows.performItemClick(null, position, position);
			Intent next = Screens.nextStarted(10000);
			assertEquals(MotorInsurance.class.getName(), next.getComponent().getClassName());
			assertEquals(title(rows, position), next.getStringExtra("doc_title"));
			Activity page = Screens.open(next);
			assertEquals(title(rows, position), Screens.text(page, R.id.nav_title_tv));
			assertEquals("http://api.example:81/cheyouhui/Index/baoxianpage?id=" + (position + 1),
					shadowOf((WebView) page.findViewById(R.id.mi_webview_wb)).getLastLoadedUrl());
		}
	}

	@Test
	public void offlineShowsTheErrorPage() {
		Screens.offline();
		Activity list = Screens.open(new Intent(Screens.app(), MotorDocumentList.class));
		assertEquals(list.getString(R.string.net_error), Screens.lastToast());
		// The page is opened directly, with its URL passed in the zzfg extra. Offline, that URL is
		// replaced by the asset error page.
		Activity page = Screens.open(new Intent(Screens.app(), MotorInsurance.class)
				.putExtra("doc_title", "交强险").putExtra("zzfg", "http://api.example:81/cheyouhui/Index/baoxianpage?id=1"));
		assertEquals("file:///android_asset/error_page/error.htm",
				shadowOf((WebView) page.findViewById(R.id.mi_webview_wb)).getLastLoadedUrl());
	}

	private static String title(ListView rows, int position) {
		// Reads the text the adapter draws for the row, using the helper in MotorVehicleListTest.
		return MotorVehicleListTest.title(rows, position);
	}
}
