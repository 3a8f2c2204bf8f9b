/*
 * Robolectric tests of start-up. Each test fills the prefs, opens the launcher activity and reads
 * the intent it starts next: Main for a saved user, or GuidePage when first_flag is unset. That
 * next screen is then opened to check what it shows or where it leads.
 */
package cn.ixlenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.GuidePage;
import cn.ixlenia.app.ui.Main;

/** The start: Splash hands over to Main (logged in from saved prefs), or to GuidePage on a first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The static login flag and the user singleton persist between tests, so they are cleared
		// first.
		prefs = Screens.app().getSharedPreferences(BaseApp.SHARED_FILE_NAME, Context.MODE_PRIVATE);
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
	}

	/**
	 * Opens the launcher activity and returns the intent it starts, waiting up to ten seconds.
	 */
	private Intent launch() {
		Context app = Screens.app();
		Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return Screens.nextStarted(10000);
	}

	@Test
	public void returningUserIsLoggedInAndLandsOnMain() {
		// Setting first_flag to false marks the guide as seen, so start-up goes straight to Main.
		prefs.edit().putString("userName", "demouser").putString("password", "123456")
				.putBoolean("first_flag", false).commit();
		Intent next = launch();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Login and the shop list load in the background, so the test waits for both before
		// counting the two shops.
		Screens.waitUntil(() -> BaseApp.isLogin && BaseApp.adshops != null, 10000);
		assertEquals(2, BaseApp.adshops.size());

		Activity main = Screens.open(next);
		TextView untreated = (TextView) main.findViewById(R.id.home_untreated_num);
		Screens.waitUntil(() -> "2".contentEquals(untreated.getText()), 10000);
		assertEquals("demouser", ((TextView) main.findViewById(R.id.home_user_name)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.home_already_processed_num)).getText().toString());
		assertEquals("鲁A12345", ((TextView) main.findViewById(R.id.home_title_tv)).getText().toString());
	}

	@Test
	public void wrongSavedPasswordStaysLoggedOut() {
		prefs.edit().putString("userName", "demouser").putString("password", "wrong")
				.putBoolean("first_flag", false).commit();
		// The flag is checked once the next screen has started, which is after the saved login was
		// attempted.
		launch();
		assertFalse(BaseApp.isLogin);
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageGoesToMain() {
		// With no first_flag saved, start-up shows the guide.
		Intent next = launch();
		assertEquals(GuidePage.class.getName(), next.getComponent().getClassName());

		Activity guide = Screens.open(next);
		// The default is true, so reading false proves that opening the guide wrote false.
		assertFalse(prefs.getBoolean("first_flag", true));
		guide.findViewById(R.id.gdp_start_btn).performClick();
		assertEquals(Main.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
	}
}
