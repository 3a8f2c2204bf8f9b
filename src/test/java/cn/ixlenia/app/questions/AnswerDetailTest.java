/*
 * Tests AnswerDetail by opening it with a Question extra built the way QuestionList's feed row
 * passes it, then watching the answer ListView fill from the backend store. Answers are seeded
 * straight into store.answers under the store's monitor, and the newest stored answer is read back
 * to check who posted it and whom a reply addressed. Qa.login logs in the acting user, and each
 * test logs in several users, so the last login is the one that publishes. Row counts leave out
 * the footer view, which is how the paging test tells one page from two.
 */
package cn.ixlenia.app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Question;
import cn.ixlenia.app.faqs.AnswerDetail;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

import com.telbefen.widget.other.RoadPicDialog;

/** AnswerDetail: answers page by page, answer and @-reply, solved and unsolved, the picture. */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailTest {

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
	}

	/** The question as QuestionList hands it on from its feed row. */
	private static ListView open(Store.Question q) {
		Question row = new Question();
		row.id = q.id;
		row.userId = q.userId;
		row.content = q.content;
		row.pic = q.pic;
		// solve 2 shows as "未解决" and solve 1 as "已解决", as the second test asserts.
		row.solve = 2;
		Intent intent = new Intent(Screens.app(), AnswerDetail.class).putExtra("question", row);
		return (ListView) Screens.open(intent).findViewById(R.id.qst_list_lv);
	}

	private static int rows(ListView lv) {
		// The footer is left out, so one question with no answers counts as 1 row.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	private static Store.Answer newestAnswer() {
		Store store = Backend.store();
		// The reads and writes of the store's lists in these tests all hold its monitor. get(size
		// - 1) needs at least one answer already stored.
		synchronized (store) {
			return store.answers.get(store.answers.size() - 1);
		}
	}

	private static void publish(ListView lv, String text) {
		Activity screen = (Activity) lv.getContext();
		((EditText) screen.findViewById(R.id.qst_content_et)).setText(text);
		screen.findViewById(R.id.qst_pub_btn).performClick();
	}

	@Test
	public void pagesThenAnswerAndReply() {
		Store.User owner = Qa.login("owner", 0, 0);
		Store.User helper = Qa.login("helper", 0, 0);
		Store.Question q = Qa.question(owner, "冬天车窗起雾很严重，空调怎么开除雾最快？");
		Store store = Backend.store();
		synchronized (store) {
			for (int i = 1; i <= 9; i++) {
				Store.Answer a = new Store.Answer();
				// Each seeded id is one above the newest, so the nine answers get consecutive ids
				// after those already stored.
				a.id = newestAnswer().id + 1;
				a.questionId = q.id;
				a.userId = Integer.parseInt(helper.id);
				a.content = "第" + i + "条回答";
				store.answers.add(a);
			}
		}
		Store.User me = Qa.login("me", 0, 0);
		ListView lv = open(q);
		// The question header takes row 0 and answers come newest first: the first page holds the
		// header and 8 of the 9 answers, so 9 rows, with "第9条回答" at row 1. Scrolling loads the
		// oldest, "第1条回答", as row 9, giving 10 rows.
		Screens.waitUntil(() -> rows(lv) == 9, 10000);
		assertTrue(Screens.texts(lv.getAdapter().getView(1, null, lv)).contains("第9条回答"));
		Qa.scrollToEnd(lv);
		Screens.waitUntil(() -> rows(lv) == 10, 10000);
		assertTrue(Screens.texts(lv.getAdapter().getView(9, null, lv)).contains("第1条回答"));

		// A plain answer goes to the top at row 1 and is stored with toId 0.
		publish(lv, "开外循环，冷风吹前挡");
		Screens.waitUntil(() -> rows(lv) == 11, 10000);
		assertEquals(lv.getContext().getString(R.string.qdh_pub_success), Screens.lastToast());
		assertTrue(Screens.texts(lv.getAdapter().getView(1, null, lv)).contains("开外循环，冷风吹前挡"));
		assertEquals(me.id, String.valueOf(newestAnswer().userId));
		assertEquals(0, newestAnswer().toId);

		// After the new answer, row 3 is helper's "第8条回答". Clicking it prefills "@helper：". The
		// stored content drops that prefix, and toId holds helper's id.
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		EditText box = (EditText) ((Activity) lv.getContext()).findViewById(R.id.qst_content_et);
		assertEquals("@" + helper.userName + "：", box.getText().toString());
		publish(lv, box.getText() + "谢谢，试过了");
		Screens.waitUntil(() -> rows(lv) == 12, 10000);
		assertEquals("谢谢，试过了", newestAnswer().content);
		assertEquals(helper.id, String.valueOf(newestAnswer().toId));

		// A fresh screen shows the first page again, with the reply rendered as "对@name说:"
		// followed by its text.
		ListView again = open(q);
		Screens.waitUntil(() -> rows(again) == 9, 10000);
		assertTrue(Screens.texts(again.getAdapter().getView(1, null, again))
				.contains("对@" + helper.userName + "说:谢谢，试过了"));

		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		publish(lv, "好".repeat(box.length())); // a comment as long as the "@name：" it replaced
		Screens.waitUntil(() -> rows(lv) == 13, 10000);
	}

	@Test
	public void ownerMarksSolvedAndUnsolved_pictureOpensLarge() throws Exception {
		Store.User owner = Qa.login("solver", 0, 0);
		Store.Question q = Qa.question(owner, "仪表盘上的发动机故障灯亮了还能继续开吗？");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 30 PNG is stored as the question's picture before the screen opens, so the
		// header can load it.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		q.pic = "t" + q.id + ".png";
		q.picBytes = png.toByteArray();
		ListView lv = open(q);
		Screens.waitUntil(() -> lv.getChildCount() > 0, 10000);
		// Child 0 is the question header, which holds the solved switch.
		Button state = (Button) lv.getChildAt(0).findViewById(R.id.qdh_switch_btn);
		assertEquals("未解决", state.getText().toString());
		state.performClick();
		// Each click flips q.solve in the store between 2 and 1, and the label follows once the
		// reply is handled.
		Screens.waitUntil(() -> q.solve == 1 && "已解决".contentEquals(
				((Button) lv.getChildAt(0).findViewById(R.id.qdh_switch_btn)).getText()), 10000);
		lv.getChildAt(0).findViewById(R.id.qdh_switch_btn).performClick();
		Screens.waitUntil(() -> q.solve == 2 && "未解决".contentEquals(
				((Button) lv.getChildAt(0).findViewById(R.id.qdh_switch_btn)).getText()), 10000);

		lv.getChildAt(0).findViewById(R.id.qdh_cover_iv).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RoadPicDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedAnswers_areShownAsTheCodeShowsThem() {
		Store.User owner = Qa.login("asker", 0, 0);
		Store.Question q = Qa.question(owner, "新车磨合期需要注意哪些事项，转速控制在多少？");
		Store.User other = Qa.login("other", 0, 0);
		ListView lv = open(q);
		Screens.waitForPool();
		// Only the question header and one footer: no answers yet. The switch is hidden because
		// the viewer is not the question's owner.
		Screens.waitUntil(() -> lv.getFooterViewsCount() == 1 && rows(lv) == 1, 10000);
		assertEquals(false, Qa.shown(lv.getChildAt(0).findViewById(R.id.qdh_switch_btn)));

		publish(lv, "");
		assertEquals(lv.getContext().getString(R.string.qdh_content_null), Screens.lastToast());

		publish(lv, "先别急着上高速");
		Screens.waitUntil(() -> rows(lv) == 2, 10000);
		// Row 1 is the user's own answer, and clicking it is refused with a toast.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals("你不用对自己回复", Screens.lastToast());

		synchronized (Backend.store()) {
			// With the question gone from the store, the next publish is refused and the failure
			// toast is shown.
			Backend.store().questions.remove(q);
		}
		publish(lv, "再补充一句：机油按时换");
		Screens.waitUntil(() -> lv.getContext().getString(R.string.qdh_pub_failed).equals(Screens.lastToast()), 10000);
		assertEquals(other.id, String.valueOf(newestAnswer().userId));
	}
}
