/*
 * Application entry point that holds app-wide static state: storage path constants, session and UI
 * flags, screen defaults and the activity stack manager. onCreate stores the instance in mApp,
 * initialises JPush and then the image loader, and registers a connectivity receiver that starts
 * WifiConnectService whenever wifi is active. The static helpers work on the activity stack
 * through actManager, and the screen-size getters read the display through mApp, so they need
 * onCreate to have run first.
 */
package cn.ixlenia.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.Display;
import android.view.WindowManager;

import cn.ixlenia.app.entities.AdShop;
import cn.ixlenia.app.service.WifiConnectService;
import cn.ixlenia.app.ui.Main;
import cn.ixlenia.app.util.FileUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

/**
 * This is a application main entry
 * Contains global variable
 */
public class BaseApp extends Application{

	public static boolean isFirst;
	public static final String SHARED_FILE_NAME = "czfw_nav";
	public static final float EMPTY_LOCATION = 0f;
	public static final String FILE_ROOT = "cheyouhui";
	/**
	 * Subpaths are built from FILE_ROOT; for example, this one is "cheyouhui/car/brand".
	 */
	public static final String FILE_BRAND_DIR = FILE_ROOT+"/car/brand";
	public static final String FILE_TYPE_DIR = FILE_ROOT+"/car/type";
	public static final String FILE_SHOP_PIC_DIR = FILE_ROOT+"/business";
	public static final String FILE_WALLPAPER_DIR = FILE_ROOT+"/wallpaper2";
	/**
	 * Ends with a slash so a file name can be appended directly.
	 */
	public static final String AD_SHOP_CACHE_FILE = FILE_ROOT+"/ad/";
	public static final String FILE_WALLPAPER_SL_DIR = FILE_ROOT+"/wallpaper/sl2";	
	public static final String WALLPAPER_PR = "http://www.carservice.example:81/cheyouhui/public/images/indexpic2";
	public static boolean DEBUG = false;
	/**
	 * Defaults of 800 by 480. getScreenHeight and getScreenWidth return live values through locals
	 * and never write these fields.
	 */
	public static int H = 800;
	public static int W = 480;
	public static ScreenUtil.ScreenTypes screenTypes = ScreenUtil.ScreenTypes.LEVEL_TWO;
	/**
	 * Set in onCreate and null until then, so helpers that use it fail if they are called earlier.
	 */
	public static BaseApp mApp;
	public static boolean isLogin = false;
	public static boolean isOutSideProvince = false;
	public static boolean isToSendActivity = false;

	public static boolean isVip=false;
	
	public static boolean isOpenBusiness=false;

	public static boolean isCloseSideslip = false;
	
	public static int DEFAULT_DELAYED_TIME = 1000 ;
	public static boolean refreshWallpaper =true;
	public static boolean isRegisterObserver = false ;
	public static String PROVINCE_NAME = "山东省";
	public static ActivityTaskManager actManager = ActivityTaskManager.getInstance();

	public static List<AdShop> adshops;

	public static boolean isShowAd = true;
	public static StringBuilder questionCount = null;
	public static int ZOOM_LEVEL_15 = 15;
	public static int ZOOM_LEVEL_21 = 21;
	/**
	 * After initJpush this holds the device id wrapped as "Z"+id+"Z", while the alias registered
	 * with JPush is the unwrapped id.
	 */
	public static String udid; //jpush alias
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the init calls so that code reached from them can already use mApp.
		mApp = this;
		initJpush(this);
		initImageLoader(this);
		// On connecting to a wifi network, checks the user's cars for new violations.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only an active wifi connection starts the service; other connectivity changes,
				// including disconnects, do nothing.
				if (NetUtil.checkIsWifiActive(context)) {
					context.startService(new Intent(context, WifiConnectService.class));
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	/**
	 * to home screen
	 */
	public static void backToHome(Context context) {
        // If Main is tracked, it is kept and every other tracked activity is closed; otherwise the
        // whole stack is closed and a new Main is started.
        if(actManager.containsName("Main")){
        	actManager.closeAllActivityExceptOne("Main");
        }else{
			actManager.closeAllActivity();
			Intent intent = new Intent(context,Main.class);
			context.startActivity(intent);
        }
	}
	
	public static void initJpush(Context context){
		// Both branches call init and differ only in the debug-mode flag, which follows DEBUG.
		if(DEBUG){
		      JPushInterface.setDebugMode(true); 	
		      JPushInterface.init(context);     		
		}else{
			  JPushInterface.setDebugMode(false);
			  JPushInterface.init(context);
		}
		// Reads the id, registers it unchanged as the alias with no tags, and only afterwards
		// wraps it in Z markers.
		udid = JPushInterface.getUdid(context);
		JPushInterface.setAliasAndTags(context, udid, null) ;
		udid = "Z"+udid+"Z";
		Log.e("BaseApp", "BaseApp uuid: " + JPushInterface.getUdid(context));
	}
   
/**
 * Priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal. LIFO serves the newest request first, and
 * the disc cache under FileUtil.FILE_SHOP_PIC_DIR has no size limit and uses MD5-hashed names.
 * This must run before any ImageLoader use.
 */
public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCache(new UnlimitedDiscCache(new File(FileUtil.FILE_SHOP_PIC_DIR)))
		.enableLogging()
		.build();
    // Initialize ImageLoader with configuration.
    ImageLoader.getInstance().init(config);
}

	/*
	 * exit activity
	 */
	public static void exitActivity(String curActivityTag) {
		// Does nothing when the tag is not tracked.
		if (BaseApp.actManager.containsName(curActivityTag)) {
			BaseApp.actManager.removeActivity(curActivityTag);
		}
	}
	public static int getScreenWidth() {
		WindowManager windowManager = (WindowManager)mApp.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = windowManager.getDefaultDisplay();
		// This local W shadows the static field, which keeps its default.
		int W = mDisplay.getWidth();
		return W;
	}
	public static int getScreenHeight() {
		WindowManager windowManager = (WindowManager)mApp.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = windowManager.getDefaultDisplay();
		int H = mDisplay.getHeight();
		return H;
	}
}
