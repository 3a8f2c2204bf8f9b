/*
 * Drives Setting and the screens it links to, plus Update, Help, About, WebsiteStatement and
 * ImgGrid. Toggle and logout checks read the preferences Setting writes; the cache check plants a
 * file on external storage and reads the size label; link checks click a row and read the class of
 * the next started intent. The update test puts the store's latest version and the Umeng agent
 * settings back in a finally block so later tests see them unchanged.
 */
package cn.ixlenia.app.account;

import static cn.ixlenia.app.account.AccountScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.About;
import cn.ixlenia.app.ui.Help;
import cn.ixlenia.app.ui.ImgGrid;
import cn.ixlenia.app.ui.Login;
import cn.ixlenia.app.ui.Main;
import cn.ixlenia.app.ui.RegisterSelect;
import cn.ixlenia.app.ui.Setting;
import cn.ixlenia.app.ui.SwitchCarNum;
import cn.ixlenia.app.ui.Update;
import cn.ixlenia.app.ui.WebsiteStatement;
import cn.ixlenia.app.widget.car.upkeep.SetUpkeepList;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

import com.umeng.update.UmengUpdateAgent;

/** Setting (toggles, cache, links, logout), Update, Help and the wallpapers of ImgGrid. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		// Starts every test logged out with empty preferences and no pending started intents.
		AccountScreens.reset();
	}

	private Activity openSetting() {
		return Screens.open(new Intent(Screens.app(), Setting.class));
	}

	@Test
	public void togglesKeepTheirState() {
		Activity setting = openSetting();
		ToggleButton sound = (ToggleButton) setting.findViewById(R.id.setting_sound_img_toggle_btn);
		// Sound starts checked; after sound and shock are turned off, a new Setting reads both
		// back as off while download, left alone, stays on, so the state outlives the screen.
		assertTrue(sound.isChecked());
		click(setting, R.id.setting_sound_img_toggle_btn);
		click(setting, R.id.setting_shock_img_toggle_btn);
		assertFalse(AccountScreens.prefs().getBoolean("shock_is_open", true));

		Activity again = openSetting();
		assertFalse(((ToggleButton) again.findViewById(R.id.setting_sound_img_toggle_btn)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.setting_shock_img_toggle_btn)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.setting_download_img_toggle_btn)).isChecked());
	}

	@Test
	public void cacheSizeShowsAndClears() throws IOException {
		// 1572864 bytes is 1.5 × 1048576, which the label shows as "1.50M", megabytes with two
		// decimals; after clearing it reads "0.00M" and the file is gone.
		File dir = new File(Environment.getExternalStorageDirectory(), "cheyouhui/business");
		dir.mkdirs();
		File picture = new File(dir, "shop.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[1572864]);
		}
		Activity setting = openSetting();
		assertEquals("1.50M", Screens.text(setting, R.id.setting_cache_num));
		click(setting, R.id.setting_clear_cache_layout);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The clear is confirmed through the dialog's positive button rather than click, so the
		// zero-wait call that click makes is repeated here before the label is read.
		Screens.waitUntil(() -> true, 0);
		assertEquals("0.00M", Screens.text(setting, R.id.setting_cache_num));
		assertFalse(picture.exists());
	}

	/**
	 * Clicks a row and returns the class name of the screen it started within ten seconds.
	 */
	private String link(Activity setting, int id) {
		click(setting, id);
		return AccountScreens.started(10000);
	}

	@Test
	public void eachLinkOpensItsScreenOrAsksToLogIn() {
		Activity setting = openSetting();
		// Logged out, upkeep, wallpaper and the login button all lead to Login, the car number row
		// to RegisterSelect, and the logout row is hidden.
		assertEquals(Login.class.getName(), link(setting, R.id.setting_upkeep_layout));
		assertEquals(Login.class.getName(), link(setting, R.id.setting_wallpaper_layout));
		assertEquals(RegisterSelect.class.getName(), link(setting, R.id.setting_car_num_layout));
		assertEquals(Login.class.getName(), link(setting, R.id.setting_login_btn));
		assertEquals(View.GONE, setting.findViewById(R.id.setting_exit_login).getVisibility());

		// A new Setting is opened after logging in, and on it every row goes to its own screen.
		AccountScreens.loggedIn(AccountScreens.user("linker", "abcdef", "鲁A76543"));
		setting = openSetting();
		assertEquals(SetUpkeepList.class.getName(), link(setting, R.id.setting_upkeep_layout));
		assertEquals(ImgGrid.class.getName(), link(setting, R.id.setting_wallpaper_layout));
		assertEquals(SwitchCarNum.class.getName(), link(setting, R.id.setting_car_num_layout));
		assertEquals(Update.class.getName(), link(setting, R.id.setting_update_layout));
		assertEquals(WebsiteStatement.class.getName(), link(setting, R.id.setting_relief_layout));
	}

	@Test
	public void logoutClearsTheUserAndGoesHome() {
		AccountScreens.loggedIn(AccountScreens.user("leaver", "abcdef", "鲁A77777"));
		// loggedIn leaves the preferences alone, so the saved name and password are written here
		// to see logout clear them.
		AccountScreens.prefs().edit().putString("userName", "leaver").putString("password", "abcdef").commit();
		Activity setting = openSetting();
		// Logout starts Main, clears the flag, the user id and both saved fields, and closes
		// Setting.
		click(setting, R.id.setting_exit_login);
		assertEquals(Main.class.getName(), AccountScreens.started(10000));
		assertFalse(BaseApp.isLogin);
		assertNull(MobileUser.getInstance().id);
		assertNull(AccountScreens.prefs().getString("userName", null));
		assertNull(AccountScreens.prefs().getString("password", null));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void aRefusedLogoutKeepsTheUser() {
		Store.User gone = new Store.User();
		gone.id = "999999"; // not (or no longer) known to the server
		AccountScreens.loggedIn(gone);
		Activity setting = openSetting();
		// This record is never added to the store, so the server refuses the logout; the toast is
		// awaited and the user, the flag and the screen all stay.
		click(setting, R.id.setting_exit_login);
		Screens.waitForToast(setting.getString(R.string.setting_exit_failed));
		assertTrue(BaseApp.isLogin);
		assertEquals("999999", MobileUser.getInstance().id);
		assertFalse(setting.isFinishing());
	}

	@Test
	public void updateCheckShowsANewerVersionOrSaysItIsTheNewest() {
		// With the store's version as is, the check reports the newest version; then a version
		// with code 2 is put in so the next check shows a dialog titled with its version name and
		// holding its notes.
		Activity update = Screens.open(new Intent(Screens.app(), Update.class));
		click(update, R.id.ud_check_update_btn);
		Screens.waitForToast("当前已是最新版本");

		Store.Version current = Backend.store().latestVersion;
		Store.Version newer = new Store.Version();
		newer.versionCode = 2;
		newer.version = "1.1";
		newer.notes = "新增保养提醒";
		Backend.store().latestVersion = newer;
		try {
			click(update, R.id.ud_check_update_btn);
			Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
			assertEquals("新增保养提醒", shadowOf(dialog).getMessage().toString());
		} finally {
			// The store's latest version and the Umeng agent's listener and auto popup are shared
			// across tests, so they are set back here even when an assertion fails.
			Backend.store().latestVersion = current;
			UmengUpdateAgent.setUpdateListener(null);
			UmengUpdateAgent.setUpdateAutoPopup(true);
		}
	}

	@Test
	public void statementAndAboutShowAndAboutDialsTheServiceLine() {
		Activity statement = Screens.open(new Intent(Screens.app(), WebsiteStatement.class));
		assertEquals(statement.getString(R.string.mleft_website_statement), Screens.text(statement, R.id.nav_title_tv));
		Activity about = Screens.open(new Intent(Screens.app(), About.class));
		click(about, R.id.about_service_tel_btn);
		// The service button starts a dial intent, not a call, with the number as a tel: URI.
		Intent dial = Screens.nextStarted(10000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void helpShowsTheServedHelpPageOrTheErrorPageOffline() throws IOException {
		Activity help = Screens.open(new Intent(Screens.app(), Help.class));
		// The URL Help loaded is fetched directly to check the page it serves holds the help
		// title.
		String url = shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl();
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("使用帮助"));
		}

		// Offline, Help loads the bundled error page from assets instead, and that asset must
		// exist and not be empty.
		Screens.offline();
		Activity offline = Screens.open(new Intent(Screens.app(), Help.class));
		url = shadowOf((WebView) offline.findViewById(R.id.help_view)).getLastLoadedUrl();
		assertEquals("file:///android_asset/error_page/error.htm", url);
		try (InputStream page = offline.getAssets().open("error_page/error.htm")) {
			assertTrue(page.available() > 0);
		}
	}

	@Test
	public void imgGridListsTheWallpapersThenSavesAndSendsTheChosenOne() {
		Store.User user = AccountScreens.user("painter", "abcdef", "鲁A88888");
		AccountScreens.loggedIn(user);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its SD card in
		// The grid's adapter is only set once the wallpaper list is there, so the count is read
		// after the wait.
		Activity grid = Screens.open(new Intent(Screens.app(), ImgGrid.class));
		GridView wallpapers = (GridView) grid.findViewById(R.id.img_grid);
		Screens.waitUntil(() -> wallpapers.getAdapter() != null, 10000);
		assertEquals(4, wallpapers.getAdapter().getCount());
		// Item 3 is checked because AccountScreens.user gives every user the picture "7.jpg".
		View current = wallpapers.getAdapter().getView(3, null, wallpapers);
		assertTrue(((CheckBox) current.findViewById(R.id.wpi_select_cb)).isChecked()); // 7.jpg

		View second = wallpapers.getAdapter().getView(1, null, wallpapers);
		// Choosing item 1 and leaving by the back button saves "2.jpg" to the server and
		// MobileUser and writes the file under the wallpaper2 folder on external storage.
		wallpapers.performItemClick(second, 1, 1);
		click(grid, R.id.nav_back_btn);
		Screens.waitUntil(grid::isFinishing, 10000);
		assertEquals("2.jpg", user.userPic);
		assertEquals("2.jpg", MobileUser.getInstance().userPic);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "cheyouhui/wallpaper2/2.jpg").exists());
	}
}
