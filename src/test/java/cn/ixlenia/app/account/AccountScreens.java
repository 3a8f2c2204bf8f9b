package cn.ixlenia.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.widget.wheel.WheelView;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** What the account tests share: a clean start, users of their own, toasts, the plate wheels. */
final class AccountScreens {

	private AccountScreens() {
	}

	/** Nobody logged in, no screen registered, no saved login, nothing left to start. */
	static void reset() {
		Screens.app();
		BaseApp.isLogin = false;
		MobileUser.getInstance().clean();
		BaseApp.actManager.closeAllActivity();
		prefs().edit().clear().commit();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	static SharedPreferences prefs() {
		return Screens.app().getSharedPreferences(BaseApp.SHARED_FILE_NAME, Context.MODE_PRIVATE);
	}

	/** A user of the test's own in the stand-in's store, with one car when plate is given. */
	static Store.User user(String name, String password, String plate) {
		Store.User user = new Store.User();
		user.userName = name;
		user.password = password;
		user.sex = "1";
		user.vipState = 1;
		user.default1 = "1";
		user.userPic = "7.jpg";
		if (plate != null) {
			Store.Car car = new Store.Car();
			car.carNo = plate;
			user.cars.add(car);
		}
		return Backend.store().addUser(user);
	}

	/** The user logged in on the app's side, as the log in reply leaves it. */
	static void loggedIn(Store.User user) {
		MobileUser mobileUser = MobileUser.getInstance();
		mobileUser.id = user.id;
		mobileUser.userName = user.userName;
		mobileUser.sex = user.sex;
		mobileUser.userPic = user.userPic;
		mobileUser.vipState = user.vipState;
		BaseApp.isLogin = true;
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		Screens.waitUntil(() -> true, 0);
	}

	/** Turns the plate wheels in the selector to the plate (province, city letter, five characters). */
	static void turnWheels(View selector, String plate) {
		int[] wheels = { R.id.province, R.id.city, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5 };
		int[] arrays = { R.array.province, R.array.city_license, R.array.number, R.array.number, R.array.number,
				R.array.number, R.array.number };
		for (int i = 0; i < wheels.length; i++) {
			String[] items = selector.getResources().getStringArray(arrays[i]);
			((WheelView) selector.findViewById(wheels[i])).setCurrentItem(
					Arrays.asList(items).indexOf(plate.substring(i, i + 1)));
		}
	}

	static String started(long millis) {
		return Screens.nextStarted(millis).getComponent().getClassName();
	}

}
