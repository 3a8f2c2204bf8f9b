/*
 * Splash screen that prepares global state, starts an auto-login and an ad download, and after a
 * fixed delay opens the next screen. baseConfig must run first: it registers this activity, opens
 * the czfw_nav store that autoLogin reads, fills the screen size and first-run fields in BaseApp,
 * and reads any push payload from the Intent. With no payload the target is the guide page on
 * first run and Main otherwise. With a payload, startPushActivity picks a detail screen by its
 * type. Both network requests share one FinalHttp instance and, when they complete, write their
 * results into BaseApp and the MobileUser singleton.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.AdShop;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.User;
import cn.ixlenia.app.faqs.AnswerDetail;
import cn.ixlenia.app.illegal.PushMyIllegalPoints;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;

import com.telbefen.broadcast.PushDataModel;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: Splash
 * @Description: 闪屏页面
 */
public class Splash extends Activity {

	private final static String TAG = "Splash";
	private static final int AUTO_LOGIN_SUCCESS = 21;
	private static final int AUTO_LOGIN_FAILED = 22;
	/**
	 * Target screen chosen in onCreate and started later by the timer task.
	 */
	private Intent it;
	private KV kv;

	private FinalHttp fh;

	private Timer timer;

	/**
	 * Shared user singleton that the login response is copied into.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private AsyncImageLoader asyncImageLoader;

	// 消息推送hold
	private PushDataModel pushDataHold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		baseConfig();
		
		autoLogin();
		
		getAdShopInfo();
		
		Log.d("Splash", "是否还有：" + BaseApp.isFirst);

		if (pushDataHold == null) {// 启动app
			it = new Intent(this, BaseApp.isFirst ? GuidePage.class : Main.class);
		} else {
			// 启动push推送进入的页面
			startPushActivity();
		}

		// The task runs on the timer's own thread after 3000 ms, whether or not the network
		// requests have finished.
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				startActivity(it);
				BaseApp.exitActivity("Splash");
			}
		};

		timer.schedule(task, 3000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops the pending launch if the splash is destroyed before the delay ends.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}


	// 启动push选中界面
	private void startPushActivity() {
		// Type 1 opens the car-info screen when the payload carries car data; otherwise it falls
		// back to Main.
		if (pushDataHold.type == 1) {// 违章推送
			Log.d(TAG, "闪屏推违章");
			if (pushDataHold.carInfo != null) {
				it = new Intent(this, PushMyIllegalPoints.class);
				it.putExtra("push_data", pushDataHold.carInfo);
			} else {
				it = new Intent(this, Main.class);
			}
		}
		// Type 2 opens the answer screen with the question; without one it falls back to Main.
		if (pushDataHold.type == 2) {// 互动推送
			Log.d(TAG, "闪屏推互动");
			if (pushDataHold.question != null) {
				it = new Intent(this, AnswerDetail.class);
				it.putExtra("from_push", true);
				it.putExtra("question", pushDataHold.question);
			} else {
				it = new Intent(this, Main.class);
			}
		}
	}


	//基本配置
	private void baseConfig() {
		// Closes every registered screen before registering this one, so the splash starts a fresh
		// stack.
		BaseApp.actManager.closeAllActivity();
		BaseApp.actManager.putActivity("Splash", this);
		kv = new KV(this, "czfw_nav", Context.MODE_PRIVATE);
		BaseApp.H = BaseApp.getScreenHeight();
		BaseApp.W = BaseApp.getScreenWidth();
		BaseApp.screenTypes = ScreenUtil.getLevel(BaseApp.W, BaseApp.H);

		// first_flag defaults to true when it has never been stored, so a new install counts as
		// first run.
		BaseApp.isFirst = kv.getBoolean("first_flag", true);
		pushDataHold = (PushDataModel) (getIntent()
				.getSerializableExtra("push_data"));
	}
	
	private void getAdShopInfo(){
		
		Log.e(TAG, "---------->>>> 开始了下载广告数据");
		
		if (fh == null) {
			fh = new FinalHttp();
		}
		
		//将广告数据以全局变量的形式放入内存中，需要时取出
		fh.post("http://www.carclub.example:81/cheyouhui/Ads/business",new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				//数据json 转 列表
				Log.d(TAG, "获取商家广告信息：" + t);
				// Only a non-empty body that parses to a non-null list replaces BaseApp.adshops;
				// otherwise the previous value stays.
				if (!StringUtil.empty(t)) {
					Type type = new TypeToken<List<AdShop>>() {}.getType();
					List<AdShop> ads = (List<AdShop>) GsonUtil.json2List(t, type);
					if (ads != null) {
						BaseApp.adshops = ads;
					}
				}
			}
			
		});
	}

	// 自动登录
	private void autoLogin() {
		
		Log.d(TAG, "start auto login");
		
		String username = kv.getString("userName", "");
		String password = kv.getString("password", "");
		// Coordinates come from the same store ShopNav reads; they default to 0 and are sent as
		// float strings such as "0.0".
		String curLon = kv.getFloat("lon", 0f) + "";
		String curLat = kv.getFloat("lat", 0f) + "";
		
		Log.d(TAG, "user info from local is :" + username + " || " + curLat+ " || "+curLon);
		// Without saved credentials no request is made and the login flag is left untouched.
		if (StringUtil.empty(username) || StringUtil.empty(password)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", username);
		params.put("password", password);
		params.put("latitude", curLat);
		params.put("longitude", curLon);
		
		params.put("deviceToken_czfw", BaseApp.udid);
		
		params.put("login_client", "1");//登录来源

		Log.d(TAG, "auto-login--request is : " + params.keySet());
		doRegiser(params);
	}

	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_LOGIN_SUCCESS:
				BaseApp.isLogin = true;
				if(mobileUser.userPic != null){
					asyncImageLoader = new AsyncImageLoader();
					// The wallpaper URL joins a base path, a folder for the screen type and the
					// user's picture name.
					String wallpaperUrl = "http://www.carclub.example:81/cheyouhui/public/images/indexpic2" + File.separator + ScreenUtil.getWallpaperType(BaseApp.screenTypes) + File.separator
							+ mobileUser.userPic;
					asyncImageLoader.loadImageFromUrl(wallpaperUrl, "cheyouhui/wallpaper2",mobileUser.userPic);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returns without calling the superclass, so the default back handling is skipped
			// during the splash delay.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	//自动登录的请求
	private void doRegiser(HashMap<String, String> params) {

		AjaxParams ajaxParams = new AjaxParams(params);
		if (fh == null) {
			fh = new FinalHttp();
		}
		
		fh.post("http://www.carclub.example:81/cheyouhui/VersionCarinfo/newlogin",ajaxParams,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.d(TAG, "用户信息str:" + t);

				// Clears any earlier error before the new response is copied in.
				mobileUser.error = null;
				// The body is parsed as MobileUser and copied into the singleton even when login
				// failed; success also needs a non-empty id and an empty error.
				User user = (User) GsonUtil.json2Object(t, MobileUser.class);
				if (user != null) {
					mobileUser.convertToThis(user);
					if (!StringUtil.empty(user.id) && StringUtil.empty(user.error)) {
						Log.d(TAG, "闪屏页自动登录成功：" + mobileUser.toString());
						BaseApp.isLogin = true;
						if(mobileUser.userPic != null){
							asyncImageLoader = new AsyncImageLoader();
							// Same wallpaper fetch as in the handler, run once the login succeeds.
							String wallpaperUrl = "http://www.carclub.example:81/cheyouhui/public/images/indexpic2" + File.separator + ScreenUtil.getWallpaperType(BaseApp.screenTypes) + File.separator
									+ mobileUser.userPic;
							asyncImageLoader.loadImageFromUrl(wallpaperUrl, "cheyouhui/wallpaper2",mobileUser.userPic);
						}
					}
				}
			}
		});
	}

}
