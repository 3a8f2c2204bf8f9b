/*
 * Tests PubQuestion: text typed in the message field is published with the nav home button, and
 * the new question is read back as the last entry of store.questions. The first test enters from
 * QuestionList and checks that the question reaches the feed. The second goes through the picker
 * dialog, a gallery result and a crop result before publishing, so the uploaded bytes must equal
 * the picked file. The third checks the length toasts and a refusal by the backend, after which no
 * question is added. setUp logs out and turns off the disclaimer flag.
 */
package cn.ixlenia.app.questions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.faqs.PubQuestion;
import cn.ixlenia.app.faqs.QuestionList;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** PubQuestion: a question of 20 characters or more, with or without a photo, then in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PubQuestionTest {

	/**
	 * 23 characters, above the 20 a question needs.
	 */
	private static final String TEXT = "高速上胎压报警灯亮了，应该先去哪里检查一下轮胎？";

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
		Screens.app().getSharedPreferences("czfw_nav", Context.MODE_PRIVATE).edit()
				.putBoolean("show_faq_disclaimer", false).commit();
	}

	private static Store.Question newest() {
		Store store = Backend.store();
		synchronized (store) {
			return store.questions.get(store.questions.size() - 1);
		}
	}

	private static Intent publish(Activity pub, String text) {
		((EditText) pub.findViewById(R.id.aqv_msg_et)).setText(text);
		// On this screen the nav home button publishes; on success QuestionList is started.
		pub.findViewById(R.id.nav_home_btn).performClick();
		return Screens.nextStarted(10000);
	}

	@Test
	public void postWithoutPhoto_appearsInTheFeed() {
		Store.User me = Qa.login("pub", 0, 0);
		Activity list = QuestionListTest.open();
		list.findViewById(R.id.qst_editor_container_ll).performClick();
		Intent next = Screens.nextStarted(10000);
		assertEquals(PubQuestion.class.getName(), next.getComponent().getClassName());

		Intent back = publish(Screens.open(next), TEXT);
		assertEquals(QuestionList.class.getName(), back.getComponent().getClassName());
		assertEquals(TEXT, newest().content);
		assertEquals(me.id, String.valueOf(newest().userId));
		assertNull(newest().pic);

		ListView feed = (ListView) Screens.open(back).findViewById(R.id.qst_list_lv);
		Screens.waitUntil(() -> QuestionListTest.rows(feed) > 0, 10000);
		String row = Screens.texts(feed.getAdapter().getView(0, null, feed));
		assertEquals(true, row.contains(TEXT));
		// With no picture the feed row has no cover text.
		assertEquals(false, row.contains("qli_cover_tv"));
	}

	@Test
	public void postWithPhoto_uploadsTheCroppedPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Qa.login("photo", 0, 0);
		Activity pub = Screens.open(new Intent(Screens.app(), PubQuestion.class));
		ShadowActivity screen = shadowOf(pub);
		pub.findViewById(R.id.aqv_z_upload_ib).performClick();
		// Item 1 leads to the activity for result that the test answers as the gallery, with the
		// picked file's Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		// A 60 by 40 PNG in the cache dir serves as the picked image.
		File picked = new File(Screens.app().getCacheDir(), "road.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent gallery = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The test plays the crop app: it copies the picked file to the requested output path, so
		// the uploaded bytes must equal the picked ones.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		Files.copy(picked.toPath(), cropped.toPath());
		// The crop result carries no data; the screen uses the output file it asked for.
		screen.receiveResult(crop, Activity.RESULT_OK, null);
		// Drains intents left over from the picking steps, so publish's nextStarted sees
		// QuestionList.
		while (shadowOf(Screens.app()).getNextStartedActivity() != null) {
		}

		assertEquals(QuestionList.class.getName(), publish(pub, TEXT).getComponent().getClassName());
		assertArrayEquals(Files.readAllBytes(picked.toPath()), newest().picBytes);
	}

	@Test
	public void shortTextOrRefusal_isShownAndNothingPosted() {
		Qa.login("short", 0, 0);
		Activity pub = Screens.open(new Intent(Screens.app(), PubQuestion.class));
		int questions = Backend.store().questions.size();
		pub.findViewById(R.id.nav_home_btn).performClick();
		assertEquals(pub.getString(R.string.qdh_content_null), Screens.lastToast());
		((EditText) pub.findViewById(R.id.aqv_msg_et)).setText("车子异响怎么办？  ");
		pub.findViewById(R.id.nav_home_btn).performClick();
		assertEquals(pub.getString(R.string.qdh_content_short), Screens.lastToast());

		// The backend refuses user id "0": the failure toast is shown, no question is stored and
		// no screen is started.
		MobileUser.getInstance().id = "0";
		((EditText) pub.findViewById(R.id.aqv_msg_et)).setText(TEXT);
		pub.findViewById(R.id.nav_home_btn).performClick();
		Screens.waitUntil(() -> "发布失败".equals(Screens.lastToast()), 10000);
		assertEquals(questions, Backend.store().questions.size());
		assertNull(shadowOf(Screens.app()).getNextStartedActivity());
	}
}
