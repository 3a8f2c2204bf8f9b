package cn.ixlenia.app.cars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.widget.wheel.WheelView;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;

/** What the car tests share: a new user in the stand-in's store, logged in as the app does, and the plate wheels. */
final class Cars {

	private static int next;

	private Cars() {
	}

	/** A new user of that membership state holding the plates, one car each. */
	static Store.User user(int vipState, String... plates) {
		Screens.app();
		Store store = Backend.store();
		Store.User u = new Store.User();
		u.userName = "cars" + (++next) + "_" + System.nanoTime();
		u.password = "123456";
		u.mobile = "1390000000" + next % 10;
		u.sex = "1";
		u.cityCode = "3701";
		u.vipState = vipState;
		u.var2 = "0";
		u.multiple = "1";
		u.default1 = "1";
		for (String plate : plates) {
			Store.Car car = new Store.Car();
			car.carNo = plate;
			car.carColor = "02";
			u.cars.add(car);
		}
		synchronized (store) {
			store.addUser(u);
		}
		return u;
	}

	/** Logs the user in through the stand-in, as Login does, into MobileUser. */
	static void logIn(Store.User u) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", u.userName);
		params.put("password", u.password);
		new HttpConnectionUtil().connect("http://www.carservice.example:81/cheyouhui/VersionCarinfo/newlogin", params,
				HttpConnectionUtil.HttpMethod.POST, response -> MobileUser.getInstance()
						.convertToThis(GsonUtil.json2Object(response, MobileUser.class)));
		BaseApp.isLogin = true;
	}

	/** Opens the plate wheels, turns them to the items (province, letter, five characters) and confirms. */
	static void pickPlate(Activity a, int selectId, int okId, int... items) {
		a.findViewById(selectId).performClick();
		int[] wheels = { R.id.province, R.id.city, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5 };
		for (int i = 0; i < wheels.length; i++) {
			((WheelView) a.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		a.findViewById(okId).performClick();
	}

	/** Waits for a new dialog and returns it. */
	static AlertDialog nextDialog(AlertDialog before) {
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
