/*
 * Robolectric tests of the home screen Main. Each test resets the shared login state, opens Main
 * either logged out or logged in from saved credentials, and then clicks its cards, title and
 * side-menu entries. Each click waits for the activity it starts and opens that activity too. The
 * violations card is checked case by case as the user's vipState and car fields change.
 */
package cn.ixlenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.faqs.AnswerDetail;
import cn.ixlenia.app.faqs.QuestionList;
import cn.ixlenia.app.illegal.MyIllegalPoints;
import cn.ixlenia.app.shops.ShopHome;
import cn.ixlenia.app.ui.About;
import cn.ixlenia.app.ui.Authenticated;
import cn.ixlenia.app.ui.AuthenticatedOut;
import cn.ixlenia.app.ui.DocumentNav;
import cn.ixlenia.app.ui.Help;
import cn.ixlenia.app.ui.Main;
import cn.ixlenia.app.ui.MyCenter;
import cn.ixlenia.app.ui.MyIllegalNewPoints;
import cn.ixlenia.app.ui.MyIllegalPointsOutside;
import cn.ixlenia.app.ui.OpenMember;
import cn.ixlenia.app.ui.RegisterSelect;
import cn.ixlenia.app.ui.ResetCarNum;
import cn.ixlenia.app.ui.Setting;
import cn.ixlenia.app.ui.SwitchCarNum;
import cn.ixlenia.app.widget.HomePageHorizontalScrollView;
import cn.ixlenia.app.widget.car.upkeep.MyUpkeepLogList;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** Main's cards, title and side menu open their screens, the violations card by vipState. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The user singleton is read by the app itself, so changing its fields here changes what Main
	 * does on the next click.
	 */
	private final MobileUser user = MobileUser.getInstance();
	private ActivityController<Main> controller;
	private Activity main;

	@Before
	public void setUp() {
		// The static login flag and the singleton outlive a single test, so both are reset before
		// each one to keep an earlier login from leaking in.
		BaseApp.isLogin = false;
		user.clean();
	}

	/**
	 * With loggedIn, saved credentials in the prefs make Main log in, and the method returns only
	 * once the untreated count shows "2".
	 */
	private void openMain(boolean loggedIn) {
		if (loggedIn) {
			Screens.app().getSharedPreferences(BaseApp.SHARED_FILE_NAME, Context.MODE_PRIVATE).edit()
					.putString("userName", "demouser").putString("password", "123456").commit();
		}
		controller = Robolectric.buildActivity(Main.class, new Intent(Screens.app(), Main.class)).setup();
		main = controller.get();
		if (loggedIn) {
			Screens.waitUntil(() -> BaseApp.isLogin && "2".contentEquals(text(R.id.home_untreated_num)), 10000);
		}
		// The condition holds at once, so this runs the main looper a single time.
		Screens.waitUntil(() -> true, 200);
		// Empties the queue of started activities, so the next click() sees only the screen its
		// own click starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	private CharSequence text(int id) {
		return ((TextView) main.findViewById(id)).getText();
	}

	/** Clicks the view and returns the screen that was started, and opens it as the host would. */
	private String click(int id) {
		View view = main.findViewById(id);
		view.performClick();
		// Also runs the started screen's code, so a crash there fails the test.
		Intent next = Screens.nextStarted(10000);
		Screens.open(next);
		return next.getComponent().getClassName();
	}

	@Test
	public void loggedOutCardsAskToRegisterOrLogIn() {
		openMain(false);
		assertEquals(RegisterSelect.class.getName(), click(R.id.home_regulations_layout));
		assertEquals(RegisterSelect.class.getName(), click(R.id.mleft_personal_center_layout));
		assertEquals(RegisterSelect.class.getName(), click(R.id.mleft_love_car_upkeep_layout));
	}

	@Test
	public void firstBackOnlyWarnsBeforeExiting() {
		openMain(false);
		// The count is taken first because toasts from opening Main may already be counted.
		int toasts = ShadowToast.shownToastCount();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void cardsTitleAndMenuOpenTheirScreens() {
		openMain(true);
		HomePageHorizontalScrollView slider = (HomePageHorizontalScrollView) main.findViewById(R.id.scroll_view);
		// The title's left button slides the menu out, and the menu's home entry slides it back.
		main.findViewById(R.id.home_left_btn).performClick();
		assertTrue(slider.leftMenuOut);
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_menu).getVisibility());
		main.findViewById(R.id.mleft_home_layout).performClick();
		assertFalse(slider.leftMenuOut);

		assertEquals(MyCenter.class.getName(), click(R.id.home_user_information));
		assertEquals(ShopHome.class.getName(), click(R.id.home_nearby_business_layout));
		assertEquals(DocumentNav.class.getName(), click(R.id.home_love_car_maintenance_layout));
		assertEquals(SwitchCarNum.class.getName(), click(R.id.home_title_tv));
		assertEquals(Help.class.getName(), click(R.id.home_call_btn));
		assertEquals(MyUpkeepLogList.class.getName(), click(R.id.mleft_love_car_upkeep_layout));
		assertEquals(Setting.class.getName(), click(R.id.mleft_set_up_layout));
		assertEquals(About.class.getName(), click(R.id.mleft_about_layout));

		// A chooser intent names no component class, so it is read directly instead of going
		// through click().
		main.findViewById(R.id.mleft_invite_friends_layout).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
	}

	@Test
	public void answersCardGoesToTheUnreadReplyOrTheList() {
		openMain(true);
		// Running onResume again after login makes Main refresh the reply indicator that the next
		// line waits for.
		controller.pause().resume(); // back on Main once logged in
		Screens.waitUntil(() -> main.findViewById(R.id.home_news_reply_icon_iv).getVisibility() == View.VISIBLE, 10000);
		main.findViewById(R.id.home_answers_layout).performClick();
		Intent reply = Screens.nextStarted(10000);
		assertEquals(AnswerDetail.class.getName(), reply.getComponent().getClassName());
		// the reply is to the user's own question: the owner's solved switch shows
		ListView lv = (ListView) Screens.open(reply).findViewById(R.id.qst_list_lv);
		// The rows fill in from a background request, so the test waits for the first row before
		// checking its switch.
		Screens.waitUntil(() -> lv.getChildCount() > 0, 10000);
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.qdh_switch_btn).getVisibility());
		// The same card, clicked a second time, starts the question list instead.
		assertEquals(QuestionList.class.getName(), click(R.id.home_answers_layout));
	}

	@Test
	public void feedbackIsSentWithThePhoneAndPlate() {
		openMain(true);
		main.findViewById(R.id.mleft_feedback_layout).performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// Sending an empty form shows the expected toast and leaves the dialog open.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());

		// The nanoTime suffix makes the text unique, so the match below finds this run's feedback
		// and not an older entry in the store.
		String text = "违章查询很及时 " + System.nanoTime();
		((EditText) shadowOf(form).getView()).setText(text);
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Store store = Backend.store();
		// The store is filled from a request thread, so it is read under its own lock.
		Screens.waitUntil(() -> {
			synchronized (store) {
				return !store.feedbacks.isEmpty() && text.equals(store.feedbacks.get(store.feedbacks.size() - 1).content);
			}
		}, 10000);
		Store.Feedback sent = store.feedbacks.get(store.feedbacks.size() - 1);
		// The feedback carries the logged-in user's phone in its contact map and the plate in its
		// remark map.
		assertEquals("13800000001", sent.contact.get("phone"));
		assertEquals("鲁A12345", sent.remark.get("name"));
	}

	@Test
	public void violationsCardFollowsTheMembershipState() {
		openMain(true);
		// After login with the default membership state, the card starts MyIllegalPoints.
		assertEquals(MyIllegalPoints.class.getName(), click(R.id.home_regulations_layout));

		user.vipState = 4;
		assertEquals(MyIllegalPointsOutside.class.getName(), click(R.id.home_regulations_layout));

		user.vipState = 5;
		// An update time of now, in seconds, together with vipState 5 leads to the new points
		// screen, and dropping the engine number leads to AuthenticatedOut.
		user.illegal_updatetime = "" + System.currentTimeMillis() / 1000;
		assertEquals(MyIllegalNewPoints.class.getName(), click(R.id.home_regulations_layout));
		user.carEengine = null;
		assertEquals(AuthenticatedOut.class.getName(), click(R.id.home_regulations_layout));

		user.vipState = 2;
		assertEquals(Authenticated.class.getName(), click(R.id.home_regulations_layout));
		// With vipState 2 and both plates cleared, the card asks to reset the car number.
		user.carNo1 = null;
		user.carNo2 = null;
		assertEquals(ResetCarNum.class.getName(), click(R.id.home_regulations_layout));

		// Plate and engine are restored, so with vipState 3 only the dialog's positive button
		// leads on, to OpenMember.
		user.carNo1 = "鲁A12345";
		user.carEengine = "E123456";
		user.vipState = 3;
		main.findViewById(R.id.home_regulations_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = Screens.nextStarted(10000);
		Screens.open(next);
		assertEquals(OpenMember.class.getName(), next.getComponent().getClassName());
	}
}
