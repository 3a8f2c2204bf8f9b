/*
 * Feeds JPush notification-opened broadcasts straight to MyPushReceiver and checks which screen it
 * starts. While no Main activity is registered it starts Splash with the parsed push data;
 * otherwise it starts the violation or answer screen with the car or question. It also drives
 * WifiConnectService through a simulated wifi broadcast, using a saved login for a user seeded in
 * the store from Backend.store(). A car marked new (isUpdate 2) gets a notification that opens
 * Splash, while one marked seen (isUpdate 1) gets none, and without a saved login the service
 * stops itself.
 */
package cn.ixlenia.app.violations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.Question;
import cn.ixlenia.app.faqs.AnswerDetail;
import cn.ixlenia.app.illegal.PushMyIllegalPoints;
import cn.ixlenia.app.service.WifiConnectService;
import cn.ixlenia.app.ui.Splash;
import cn.ixlenia.server.Backend;
import cn.ixlenia.server.Store;
import cn.jpush.android.api.JPushInterface;

import com.telbefen.broadcast.MyPushReceiver;
import com.telbefen.broadcast.PushCarModel;
import com.telbefen.broadcast.PushDataModel;

/** A push opens its screen (or Splash when the app is not running); the background check notifies new violations. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * A type 1 push with car info; the tests read the plate back from the started screen.
	 */
	private static final String VIOLATION = "{\"type\":1,\"carInfo\":{\"cityCode\":\"3702\",\"carNo\":\"鲁B54321\",\"carColor\":\"01\"}}";

	@Before
	public void setUp() {
		Screens.app();
		// Closing every tracked activity removes any Main, so the first push finds the app not
		// running.
		BaseApp.actManager.closeAllActivity();
	}

	private static Intent open(String extra) {
		// The payload travels in the cn.jpush.android.EXTRA extra, and the receiver is called
		// directly rather than through broadcast delivery.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("cn.jpush.android.EXTRA", extra);
		new MyPushReceiver().onReceive(Screens.app(), push);
		return Screens.nextStarted(10000);
	}

	@Test
	public void pushOpensItsScreenWhenMainIsAliveElseSplash() {
		Intent splash = open(VIOLATION);
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
		// Splash gets the whole PushDataModel, while PushMyIllegalPoints below gets only its
		// PushCarModel.
		PushDataModel data = (PushDataModel) splash.getSerializableExtra("push_data");
		assertEquals("鲁B54321", data.carInfo.carNo);

		// Registering any activity under the key Main is enough for the receiver to start the
		// target screen instead of Splash.
		BaseApp.actManager.putActivity("Main", Robolectric.buildActivity(Activity.class).create().get());
		Intent illegal = open(VIOLATION);
		assertEquals(PushMyIllegalPoints.class.getName(), illegal.getComponent().getClassName());
		assertEquals("鲁B54321", ((PushCarModel) illegal.getSerializableExtra("push_data")).carNo);

		// A type 2 push carries a question and opens AnswerDetail with it.
		Intent reply = open("{\"type\":2,\"question\":{\"id\":1,\"content\":\"刹车时方向盘抖动\"}}");
		assertEquals(AnswerDetail.class.getName(), reply.getComponent().getClassName());
		assertEquals(1, ((Question) reply.getSerializableExtra("question")).id);
	}

	/** A user of the stand-in with one car, whose violations are new (isUpdate 2) or seen. */
	private static void savedLogin(String name, String plate, int isUpdate) {
		Store.User owner = new Store.User();
		owner.userName = name;
		owner.password = "123456";
		Store.Car car = new Store.Car();
		car.carNo = plate;
		car.isUpdate = isUpdate;
		owner.cars.add(car);
		Store store = Backend.store();
		// The user is added only if the name is new, so repeated runs reuse the same user, and its
		// car keeps the isUpdate value stored the first time.
		synchronized (store) {
			if (store.user(owner.userName) == null) {
				store.addUser(owner);
			}
		}
		// The service logs in with the name and password saved here in czfw_nav.
		Screens.app().getSharedPreferences("czfw_nav", Context.MODE_PRIVATE).edit()
				.putString("userName", name).putString("password", "123456").commit();
	}

	/** The host reports a wifi connection; the service the app starts for it runs. */
	private static void wifiConnects() {
		ConnectivityManager cm = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Screens.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the connectivity broadcast before the test reads which
		// service was started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(Screens.app()).getNextStartedService();
		assertEquals(WifiConnectService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started service, so it is built from that intent and given
		// a start command here.
		Robolectric.buildService(WifiConnectService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void wifiConnectionNotifiesTheCarsWithNewViolations() {
		NotificationManager manager = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
		savedLogin("wifi_seen", "鲁C22222", 1);
		wifiConnects();
		// A seen car (isUpdate 1) gives no notification.
		assertEquals(0, shadowOf(manager).size());

		savedLogin("wifi_owner", "鲁C11111", 2);
		wifiConnects();
		// Notification id 1 greets the user by name, names the plate, and opens Splash when
		// tapped.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("亲爱的wifi_owner用户", shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).getContentText().toString().contains("鲁C11111"));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void backgroundCheckWithoutASavedLoginStops() {
		// This test saves no login, so the service stops itself and posts no notification.
		ServiceController<WifiConnectService> service = Robolectric.buildService(WifiConnectService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
	}
}
