/*
 * Home screen of the app: a sliding container that holds a left menu and a home page, plus the
 * logic that decides which screen each tap opens. The decision rests on the login flag and on the
 * fields of the MobileUser instance. On every resume it restores the user in one of three ways: a
 * background auto-login when online, a read of the single cached UserCache row when offline, or a
 * write of the current user into that cache when already logged in. It then redraws the user card,
 * the violation counts, the title and the reply badge. Each network task runs as a Runnable on the
 * thread pool and reports back by posting a message code to the handler, and only the handler
 * touches views. A location listener saves the latest fix and city into preferences, where
 * autoLogin later reads the coordinates.
 */
package cn.ixlenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.cache.UserCache;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.MyIllegalsOut;
import cn.ixlenia.app.entities.Question;
import cn.ixlenia.app.entities.User;
import cn.ixlenia.app.faqs.AnswerDetail;
import cn.ixlenia.app.faqs.QuestionList;
import cn.ixlenia.app.illegal.MyIllegalPoints;
import cn.ixlenia.app.shops.ShopHome;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.HomePageHorizontalScrollView;
import cn.ixlenia.app.widget.SizeCallbackForMenu;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.car.upkeep.MyUpkeepLogList;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalDb;

/**
 * One activity group acts as the click listener for every menu and home-page view, and onClick
 * tells them apart by view id.
 */
public class Main extends ActivityGroup implements View.OnClickListener {

	/**
	 * Used as the key under which this activity registers with BaseApp.actManager, and also sent
	 * as the "from" extra when ResetCarNum is opened.
	 */
	public static final String TAG = "Main";

	/**
	 * Sent as the "from" extra when a reply is opened directly in AnswerDetail.
	 */
	public static final int ACTIVITY_FROM_MAIN = 21;

	public static final String telNumberString = "400-000-0000";
	// tool
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Runs every background request started here: auto login, violation counts, captcha download,
	 * mark-as-read and reply checks.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	private HttpConnectionUtil hcUtil;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Backed by the private "czfw_nav" file. It holds the saved user name and password read by
	 * autoLogin, the last "lat"/"lon" and "city_name" written by the location handler, and
	 * "isRegisterObserver".
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private LocationClient locationClient;
	/**
	 * Rebuilt on each non-null location callback and used only to build the debug log line.
	 */
	private StringBuffer loctionInfoStr;
	private String username;
	private String userId;
	private String page = "1";
	private String pageNum = "1";
	private BDLocation mLocation;
	private FinalDb fb;
	/**
	 * Set to true just before getRegulationsNum is queued, and cleared when REFRESH_ILLEGAL_DATE
	 * is handled.
	 */
	private boolean isSaveIllegalStr = false;// 获取的缓存
	private Drawable coverDrawable;
	private Bitmap bitmap;

	/**
	 * Replaced as a whole by each getRegulationsNum response. The handler reads its "leaveCount"
	 * and "solveCount" keys. Until a response arrives the map is empty, so those lookups return
	 * null.
	 */
	private Map<String, Integer> regulationsNumMap = new HashMap<String, Integer>();
	private Map<String, String> myNewNewsInfo;// 我的最新回复信息

	/**
	 * Starts true, so the first setLocationOption call leaves the GPS options off. The listener
	 * sets it on each callback, and setLocationOption reads it when the client is restarted after
	 * a failure.
	 */
	private boolean isLocateByNetSuccess = true;
	/**
	 * Makes the GPS-first restart in BAIDU_LOCATION_FAILED happen once. Every later failure is
	 * only logged.
	 */
	private boolean isUseGpsLocate = false;

	/**
	 * Receives the raw latitude and longitude of every non-null location callback, including
	 * callbacks whose type counts as a failure.
	 */
	private KV kv;

	/**
	 * Filled from mLocation in the success case and saved to preferences as "lat"/"lon". On a
	 * later resume, autoLogin sends them with the login request.
	 */
	private float LocationLat = 0f;
	private float LocationLon = 0f;

	private float mLat;
	private float mLon;

	// main page view
	private LayoutInflater inflater;

	private View leftMenuView;
	private View homeView;

	/**
	 * Hosts a transparent placeholder view and homeView side by side. Its leftMenuOut flag tells
	 * onResume whether the menu needs closing.
	 */
	private HomePageHorizontalScrollView scrollView;
	private RelativeLayout userCardLayout;
	private TextView userNameTextView;
	private TextView navTitleTv;
	/**
	 * Hidden by the handler in the vipState 5 branches, next to the processed-count text.
	 */
	private TextView tiao;
	/**
	 * Prompt text inside illegalLayout. initUserInfo picks its wording from the login state, var2
	 * and the engine fields.
	 */
	private TextView tishi;
	private TextView cityView;
	private ImageView carIconImgView;
	private ImageView vipImageView;
	private ImageView newReplyIconIv;
	private ImageView newIllegalIcon;

	private ImageButton tabButton;
	private ImageButton callButton;

	private TextView alreadyProcessedNum;
	private TextView untreatedNum;

	private TextView illegalTitleView;
	private TextView illegalOutsideTitleView;
	private TextView nearbyBusinessTitleView;

	// left menu view
	private RelativeLayout homeLayout;
	private RelativeLayout persionCenterLayout;
	private RelativeLayout loveCarUpkeepLayout;
	private RelativeLayout setUpLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout helpLayout;
	private RelativeLayout inviteFriendsLayout;

	// home view
	private RelativeLayout userInformationLayout;// 用户信息
	private RelativeLayout regulationsLayout;// 违章
	private RelativeLayout nearbyBusinessLayout;// 附近商家
	private RelativeLayout loveCarCenterLayout;// 爱车中心
	private RelativeLayout answersLayout;// 回答
	private LinearLayout illegalLayout;// 显示未绑定车辆信息的提示
	private LinearLayout outsideProvinceLayout;// 所有外省的提示信息
	private RelativeLayout insideProvinceLayout;// 省内违章数量信息
	private ProgressBar untreatedNumProgress;
	private ProgressBar alreadyProcessedNumProgress;
	private LinearLayout untreatedNumLayout;
	private LinearLayout alreadyProcessedNumLayout;
	/**
	 * Set true only when GetMyReply finds a reply with an id. When true and the user is logged in,
	 * tapping the answers card opens that reply instead of the question list.
	 */
	private boolean isGoReplyDirect = false;

	/**
	 * Message codes posted to the handler. Several of them (SUCCESS, FAILED, the login codes,
	 * REQUEST_TIME_OUT, AUTO_LOGIN_FAILED) reach cases that do nothing.
	 */
	private final static int FAILED = 1;
	private final static int NET_FAILED = 17;
	private final static int SUCCESS = 0;
	private static final int REQUEST_TIME_OUT = 128;

	private final static int REGULATION_NUM_SUCCESS = 2;
	private final static int REGULATION_NUM_FAILED = 3;
	private final static int UPDATE_DATE_SUCCESS = 20;
	private final static int GET_MY_REPLY_SUCCESS = 19;
	private final static int GET_MY_REPLY_FAILED = 20;

	private final static int AUTO_LOGIN_SUCCESS = 21;
	private final static int AUTO_LOGIN_FAILED = 22;

	private final static int MIAN_NEW_REPLY_NOTICE_ID = 11;

	private final static int LOGIN_SUCCESS = 15;
	private final static int LOGIN_FAILED = 16;

	/**
	 * Posted both after a count response and by updateMyIllegalData's cached branch. It makes the
	 * handler copy the counts into the card and hide the progress bars.
	 */
	public final static int REFRESH_ILLEGAL_DATE = 2;

	private final static int BAIDU_LOCATION_SUCCESS = 9;
	private final static int BAIDU_LOCATION_FAILED = 10;

	private final static int BAIDU_LOCATION_EXCEPTION = 23;

	public static final int CAR_ONE_INDEX = 1;
	public static final int CAR_TWO_INDEX = 2;

	/**
	 * Filled by GetMyReply's callback and read by creatQuestion. Tapping the answers card without
	 * a direct reply clears it to null.
	 */
	private Map<String, String> mReplyMap;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Fades in a car logo only the first time its URI finishes loading;
	 * AnimateFirstDisplayListener below shows how.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions carLogoOptions;

	/**
	 * Order matters. initBase creates the helpers, preferences and location client. instanceInit
	 * inflates the layouts and finds every view. setListener runs last because it needs those
	 * views to be non-null. Analytics and the update check run only when BaseApp.DEBUG is false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initBase();

		instanceInit();

		if (!BaseApp.DEBUG) {
			initUmeng();
		}

		initView();

		setListener();
	}

	/**
	 * Location tracking starts here, before any view exists. That is fine because the listener
	 * only posts messages, and the location handler cases touch preferences and the client, not
	 * views.
	 */
	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();
		asyncImageLoader = new AsyncImageLoader();
		sharedPreferences = getSharedPreferences("czfw_nav",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		mLocation = new BDLocation();
		// set Location
		initLocation();

		fb = FinalDb.create(this);

		kv = new KV(this);

		initImgLoading();
	}

	/**
	 * The same car_default drawable is shown while loading, for an empty URI and on failure.
	 * Loaded logos are cached in memory and on disc.
	 */
	private void initImgLoading() {

		carLogoOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.car_default)
				.showImageForEmptyUri(R.drawable.car_default)
				.showImageOnFail(R.drawable.car_default).cacheInMemory()
				.cacheOnDisc().build();

	}

	/**
	 * The listener is registered and the options are set before start() so that the first result
	 * is delivered with those options.
	 */
	private void initLocation() {
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new MyLocationListener());
		setLocationOption();
		locationClient.start();
	}

	/**
	 * 当数据库中读取的数据数据不为空的时候返回，true 为空返回false
	 */
	private boolean isDbHasData() {
		List<UserCache> list = fb.findAllByWhere(UserCache.class, "");
		Log.d(TAG, "数据库中读取的所有缓存信息：" + list.toString());
		if (list != null && list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes every cached row and then saves one new row. This keeps the table at one row, which
	 * is why getDataFromDb can read index 0. Each MobileUser field is copied by hand. A field
	 * added to the user must be added here and in getDataFromDb, or it will not survive an offline
	 * restart. Fields not listed, such as illegal_updatetime, authcode and var2, are not cached.
	 */
	private void saveData2Db() {
		Log.d(TAG,
				"--------->>save date to db<<----------啊啊啊啊啊啊啊啊啊啊啊啊啊啊");
		if (isDbHasData()) {
			List<UserCache> list = fb.findAllByWhere(UserCache.class, "");
			Log.d(TAG, "get data from db " + list.toString());
			for (int i = 0; i < list.size(); i++) {
				Log.d(TAG, "删除了啊");
				UserCache userCache = list.get(i);
				fb.delete(userCache);
			}
		}
		UserCache userCache = new UserCache();
		userCache.setBrand_logo_name(mobileUser.Brand_logo_name);
		userCache.setBrand_Series(mobileUser.Brand_Series);
		userCache.setBrand_Series_type(mobileUser.Brand_Series_type);
		userCache.setCarColor(mobileUser.carColor);
		userCache.setCarColor1(mobileUser.carColor1);
		userCache.setCarColor2(mobileUser.carColor2);
		userCache.setCarEengine(mobileUser.carEengine);
		userCache.setCarEengine1(mobileUser.carEengine1);
		userCache.setCarEengine2(mobileUser.carEengine2);
		userCache.setCarNo(mobileUser.carNo);
		userCache.setCarNo1(mobileUser.carNo1);
		userCache.setCarNo2(mobileUser.carNo2);
		userCache.setCityCode(mobileUser.cityCode);
		userCache.setCityname(mobileUser.cityname);
		userCache.setDefault1(mobileUser.default1);
		userCache.setError(mobileUser.error);
		userCache.setGid(mobileUser.gid);
		userCache.setId(mobileUser.id);
		userCache.setIslogin(mobileUser.islogin);
		userCache.setIsUpdate1(mobileUser.isUpdate1);
		userCache.setIsUpdate2(mobileUser.isUpdate2);
		userCache.setManufacturer_logo_name(mobileUser.Manufacturer_logo_name);
		userCache.setMobile(mobileUser.mobile);
		userCache.setSex(mobileUser.sex);
		userCache.setSubid(mobileUser.subid);
		userCache.setUserName(mobileUser.userName);
		userCache.setUserPic(mobileUser.userPic);
		userCache.setVipState(mobileUser.vipState);
		fb.save(userCache);
		Log.e(TAG, "current data is1111111111111 :" + userCache.toString());
	}

	/**
	 * Precondition: at least one UserCache row exists. get(0) throws on an empty list, so both
	 * callers check isDbHasData first. After copying the row back into mobileUser, it posts
	 * AUTO_LOGIN_SUCCESS, so an offline restore marks the user as logged in and redraws the card
	 * the same way a network login does.
	 */
	private void getDataFromDb() {
		Log.e(TAG,
				"看看看：" + fb.findAllByWhere(UserCache.class, "").toString());
		UserCache userCache = fb.findAllByWhere(UserCache.class, "").get(0);
		Log.i(TAG, "数据库中读取数据获取缓存之：" + userCache.toString());

		mobileUser.Brand_logo_name = userCache.getBrand_logo_name();
		mobileUser.Brand_Series = userCache.getBrand_Series();
		mobileUser.Brand_Series_type = userCache.getBrand_Series_type();
		mobileUser.carColor = userCache.getCarColor();
		mobileUser.carColor1 = userCache.getCarColor1();
		mobileUser.carColor2 = userCache.getCarColor2();
		mobileUser.carEengine = userCache.getCarEengine();
		mobileUser.carEengine1 = userCache.getCarEengine1();
		mobileUser.carEengine2 = userCache.getCarEengine2();
		mobileUser.carNo = userCache.getCarNo();
		mobileUser.carNo1 = userCache.getCarNo1();
		mobileUser.carNo2 = userCache.getCarNo2();
		mobileUser.cityCode = userCache.getCityCode();
		mobileUser.cityname = userCache.getCityname();
		mobileUser.default1 = userCache.getDefault1();
		mobileUser.error = userCache.getError();
		mobileUser.gid = userCache.getGid();
		mobileUser.id = userCache.getId();
		mobileUser.islogin = userCache.getIslogin();
		mobileUser.isUpdate1 = userCache.getIsUpdate1();
		mobileUser.isUpdate2 = userCache.getIsUpdate2();
		mobileUser.Manufacturer_logo_name = userCache
				.getManufacturer_logo_name();
		mobileUser.mobile = userCache.getMobile();
		mobileUser.sex = userCache.getSex();
		mobileUser.subid = userCache.getSubid();
		mobileUser.userName = userCache.getUserName();
		mobileUser.userPic = userCache.getUserPic();
		mobileUser.vipState = userCache.getVipState();

		// Posted rather than handled inline so that isLogin and the view refresh happen in the
		// handler, the same path AutoLoginThread uses.
		handler.sendEmptyMessage(AUTO_LOGIN_SUCCESS);
	}

	/**
	 * Rebuilds the login request from preferences. Coordinates default to 0 and are turned into
	 * text by concatenation, so a missing fix is sent as "0.0" and a stored 36.65f as "36.65". If
	 * either the user name or the password is empty, no request is made and no failure message is
	 * posted.
	 */
	private void autoLogin() {
		Log.d(TAG, "start auto login却悄悄钱钱钱钱钱钱钱钱钱钱钱钱");
		String username = sharedPreferences.getString("userName", "");
		String password = sharedPreferences.getString("password", "");
		String curLon = "" + sharedPreferences.getFloat("lon", 0);
		String curLat = "" + sharedPreferences.getFloat("lat", 0);
		Log.d(TAG, "user info from local is :" + username + " || " + curLat
				+ " || " + curLon);
		if (!StringUtil.empty(username) && !StringUtil.empty(password)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", username);
			params.put("password", password);
			params.put("latitude", curLat);
			params.put("longitude", curLon);
			params.put("deviceToken_czfw", BaseApp.udid);
			params.put("login_client", "1");
			Log.d(TAG, "auto-login--request for user : " + username);
			// Runs off the main thread. Its result comes back through AUTO_LOGIN_SUCCESS or
			// AUTO_LOGIN_FAILED, so the initUserInfo call later in onResume still sees the state
			// from before login.
			mThreadPool.execute(new AutoLoginThread(params));
		}
	}

	/** 初始化友盟所需的参数 */
	private void initUmeng() {

		MobclickAgent.onError(this);
		MobclickAgent.setDebugMode(false);
		com.umeng.common.Log.LOG = false;

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	/**
	 * main_v becomes the content view and holds the left-menu rows, so those are found through the
	 * activity. home_v is inflated with no parent, so its views must be found through
	 * homeView.findViewById until initViews has received it.
	 */
	private void instanceInit() {
		inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.main_v, null));
		scrollView = (HomePageHorizontalScrollView) findViewById(R.id.scroll_view);
		leftMenuView = findViewById(R.id.left_menu);

		// left menu view
		homeLayout = (RelativeLayout) findViewById(R.id.mleft_home_layout);
		persionCenterLayout = (RelativeLayout) findViewById(R.id.mleft_personal_center_layout);
		loveCarUpkeepLayout = (RelativeLayout) findViewById(R.id.mleft_love_car_upkeep_layout);
		setUpLayout = (RelativeLayout) findViewById(R.id.mleft_set_up_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.mleft_feedback_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.mleft_about_layout);
		helpLayout = (RelativeLayout) findViewById(R.id.mleft_help_layout);
		inviteFriendsLayout = (RelativeLayout) findViewById(R.id.mleft_invite_friends_layout);

		// home Layout
		homeView = inflater.inflate(R.layout.home_v, null);
		tabButton = (ImageButton) homeView.findViewById(R.id.home_left_btn);
		callButton = (ImageButton) homeView.findViewById(R.id.home_call_btn);
		navTitleTv = (TextView) homeView.findViewById(R.id.home_title_tv);
		userCardLayout = (RelativeLayout) homeView
				.findViewById(R.id.home_user_card_layout);
		userInformationLayout = (RelativeLayout) homeView
				.findViewById(R.id.home_user_information);
		carIconImgView = (ImageView) homeView
				.findViewById(R.id.home_car_icon_img);
		vipImageView = (ImageView) homeView.findViewById(R.id.home_vip_img);
		userNameTextView = (TextView) homeView.findViewById(R.id.home_user_name);
		alreadyProcessedNum = (TextView) homeView
				.findViewById(R.id.home_already_processed_num);
		untreatedNum = (TextView) homeView.findViewById(R.id.home_untreated_num);
		newReplyIconIv = (ImageView) homeView
				.findViewById(R.id.home_news_reply_icon_iv);
		regulationsLayout = (RelativeLayout) homeView
				.findViewById(R.id.home_regulations_layout);
		nearbyBusinessLayout = (RelativeLayout) homeView
				.findViewById(R.id.home_nearby_business_layout);
		loveCarCenterLayout = (RelativeLayout) homeView
				.findViewById(R.id.home_love_car_maintenance_layout);
		answersLayout = (RelativeLayout) homeView
				.findViewById(R.id.home_answers_layout);
		illegalTitleView = (TextView) homeView
				.findViewById(R.id.home_illegal_title_txt);
		illegalOutsideTitleView = (TextView) homeView
				.findViewById(R.id.illegal_outside_title);
		nearbyBusinessTitleView = (TextView) homeView
				.findViewById(R.id.home_nearby_business_lable);

		newIllegalIcon = (ImageView) homeView
				.findViewById(R.id.home_illegal_icon_iv);
		illegalLayout = (LinearLayout) homeView
				.findViewById(R.id.illegal_layout);
		outsideProvinceLayout = (LinearLayout) homeView
				.findViewById(R.id.outside_province_layout);
		insideProvinceLayout = (RelativeLayout) homeView
				.findViewById(R.id.inside_province_layout);
		cityView = (TextView) homeView.findViewById(R.id.city_name);
		untreatedNumProgress = (ProgressBar) homeView
				.findViewById(R.id.untreated_num_progress);
		alreadyProcessedNumProgress = (ProgressBar) homeView
				.findViewById(R.id.already_processed_num_progress);
		untreatedNumLayout = (LinearLayout) homeView
				.findViewById(R.id.untreated_num_layout);
		alreadyProcessedNumLayout = (LinearLayout) homeView
				.findViewById(R.id.already_processed_num_layout);

		// Fake bold makes both count numbers look bold without a bold typeface in the layout.
		TextPaint alreadyPaint = alreadyProcessedNum.getPaint();
		alreadyPaint.setFakeBoldText(true);
		TextPaint untreatedPaint = untreatedNum.getPaint();
		untreatedPaint.setFakeBoldText(true);
		// we define a left menu
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		View[] children = new View[] { leftView, homeView };
		// add children
		scrollView.initViews(children, new SizeCallbackForMenu(tabButton),
				leftMenuView);
		// These two are looked up through the activity, not through homeView, and only after
		// initViews has been given homeView. They resolve only if initViews has placed homeView in
		// the window's hierarchy.
		tiao = (TextView) findViewById(R.id.home_already_processed_num_lable);
		tishi = (TextView) findViewById(R.id.yangmain_tv);
	}

	/**
	 * Copies the id once at creation. A later auto login does not update userId.
	 */
	private void initView() {

		userId = mobileUser.id;
	}

	private void setListener() {

		tabButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		navTitleTv.setOnClickListener(this);

		userInformationLayout.setOnClickListener(this);
		regulationsLayout.setOnClickListener(this);
		nearbyBusinessLayout.setOnClickListener(this);
		loveCarCenterLayout.setOnClickListener(this);
		answersLayout.setOnClickListener(this);

		homeLayout.setOnClickListener(this);
		persionCenterLayout.setOnClickListener(this);
		loveCarUpkeepLayout.setOnClickListener(this);
		setUpLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		inviteFriendsLayout.setOnClickListener(this);
	}

	/**
	 * One Intent is created up front. Branches either set its target class or replace it. Branches
	 * that only slide the menu never start it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// title
		case R.id.home_left_btn:
			// The button's measured width is the amount the scroll view uses to slide the menu
			// open or closed.
			scrollView.clickLeftButton(tabButton.getMeasuredWidth());
			break;
		case R.id.home_title_tv:
			intent = new Intent(this, SwitchCarNum.class);
			intent.putExtra("from", 3);
			Main.this.startActivity(intent);
			Main.this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.home_call_btn:
			Intent intent1 = new Intent(Main.this, Help.class);
			startActivity(intent1);

			break;
		// home card
		case R.id.home_user_information:
			if (BaseApp.isLogin) {
				intent.setClass(Main.this, MyCenter.class);
			} else {
				intent.setClass(Main.this, RegisterSelect.class);
				ToastFactory.toast(Main.this, R.string.home_toast_no_login_txt,
						"info", false);
			}
			startActivity(intent);
			break;
		// Decision order: not logged in goes to registration. vipState 4 goes to the
		// outside-province list. vipState 5 goes through the engine check, the age check and the
		// captcha. For every other state, a missing plate, then a missing engine number, then
		// vipState 3 are checked before the normal list opens.
		case R.id.home_regulations_layout:// 违章信息跳转
			if (BaseApp.isLogin) {
				if (4 == mobileUser.vipState) {
					intent.setClass(Main.this, MyIllegalPointsOutside.class);
					startActivity(intent);
				} else {
					Log.d(TAG, "发动机号：" + mobileUser.carEengine);

					if (5 == mobileUser.vipState) {//省外用户
						if (isAuthent()) {
							if (istimeover()) {
								// When authcode is not 1, nothing opens at once. GetAuthenCode
								// downloads a captcha image, and the handler's message 25 then
								// shows the code dialog, whose confirm button opens
								// MyIllegalNewPoints.
								if (mobileUser.authcode == 1) {
									intent.setClass(this,
											MyIllegalNewPoints.class);
									startActivity(intent);
								} else {
									mThreadPool
											.execute(new GetAuthenCode());
								}
							} else {
								Log.d(TAG, "--------------我没过期偶偶偶------------");
								intent.setClass(this,
										MyIllegalNewPoints.class);
								startActivity(intent);
							}
						} else {
							Log.d(TAG, "没有绑定号码     马上去~~~");
							intent.setClass(this,
									AuthenticatedOut.class);// 跳转绑定页面
							startActivity(intent);
						}

					} else {// 非省外
						int vipState = mobileUser.vipState;
						// Both plate slots must be empty to force the plate binding screen. One
						// bound plate is enough to continue.
						if (StringUtil.empty(mobileUser.carNo1)
								&& StringUtil.empty(mobileUser.carNo2)) {
							Log.d(TAG, "未绑定车牌");
							ToastFactory.toast(this, "请绑定车牌", "info", false);
							intent.setClass(this, ResetCarNum.class);
							intent.putExtra("from", TAG);
							startActivity(intent);
						} else if (StringUtil.empty(mobileUser.carEengine)) {
							intent.setClass(this, Authenticated.class);// 跳转绑定页面
							startActivity(intent);
						} else if (3 == mobileUser.vipState) {
							dialog();
						} else {
							Log.e(TAG, "-------------1--------");
							if (isCurrentCarHasNewIllegal() && !StringUtil.empty("" + String.valueOf(regulationsNumMap.get("leaveCount")))) {
								Log.e(TAG, "---------2------------");
								// The mark-as-read request is not awaited. The list screen starts
								// at once, and the local isUpdate flag changes only if the server
								// answers "1".
								mThreadPool.execute(new MarkReadNewIllegal());
							}
							intent.setClass(Main.this, MyIllegalPoints.class);
							startActivity(intent);
						}
					}
				}
			} else {// 没有登录
				intent.setClass(Main.this, RegisterSelect.class);
				ToastFactory.toast(Main.this, R.string.home_toast_no_login_txt,
						"info", false);
				startActivity(intent);
			}
			break;

		case R.id.home_nearby_business_layout:// 跳转搜索附近商家界面
			intent.setClass(Main.this, ShopHome.class);
			startActivity(intent);
			break;

		case R.id.home_love_car_maintenance_layout:
			intent = new Intent(Main.this, DocumentNav.class);
			startActivity(intent);
			break;

		// A direct open builds a Question from mReplyMap and clears isGoReplyDirect, so the next
		// tap goes to the list unless a new reply check succeeds first. The badge is hidden on
		// every tap.
		case R.id.home_answers_layout:
			if (isGoReplyDirect && BaseApp.isLogin) {
				Log.d(TAG, "------有回复----");
				intent.setClass(Main.this, AnswerDetail.class);
				Question mQuestion = creatQuestion();
				intent.putExtra("question", mQuestion);// 传递问题
				intent.putExtra("from", ACTIVITY_FROM_MAIN);
				isGoReplyDirect = false;
			} else {
				Log.d(TAG, "------没有回复----");
				intent.setClass(Main.this, QuestionList.class);
				mReplyMap = null;
			}

			newReplyIconIv.setVisibility(View.GONE);
			startActivity(intent);
			break;

		// left
		case R.id.mleft_home_layout:
			// Integer arithmetic on the screen width. For example, 720 px gives 720 * 1 / 6 = 120,
			// the same amount onResume uses to close the menu.
			scrollView.clickLeftButton(BaseApp.getScreenWidth() * 1 / 6);
			break;

		case R.id.mleft_personal_center_layout:
			if (BaseApp.isLogin) {
				intent.setClass(Main.this, MyCenter.class);
			} else {
				intent.setClass(Main.this, RegisterSelect.class);
				ToastFactory.toast(Main.this, R.string.home_toast_no_login_txt,
						"info", false);
			}
			startActivity(intent);
			break;

		// The upkeep log requires only a non-empty user id, not BaseApp.isLogin, so a user
		// restored from the cache also gets in.
		case R.id.mleft_love_car_upkeep_layout:
			if (!TextUtils.isEmpty(mobileUser.id)) {
				intent = new Intent(Main.this, MyUpkeepLogList.class);
			} else {
				intent.setClass(Main.this, RegisterSelect.class);
				ToastFactory.toast(Main.this, R.string.no_login, "info",
						false);
			}
			startActivity(intent);
			break;
		case R.id.mleft_invite_friends_layout:
			String shareContent = getResources().getString(
					R.string.invite_friends_txt);
			showShareMore(this, shareContent);
			break;
		case R.id.mleft_set_up_layout:
			intent.setClass(Main.this, Setting.class);
			startActivity(intent);
			break;

		case R.id.mleft_feedback_layout:
			feedBack();
			break;
		case R.id.mleft_help_layout:
			intent.setClass(Main.this, Help.class);
			startActivity(intent);

			break;
		case R.id.mleft_about_layout:
			intent.setClass(Main.this, About.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 更多--分享
	 * 
	 * @param context
	 * @param title
	 */
	public static void showShareMore(Activity context, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap. The user must choose either to
	 * open a membership, which starts OpenMember, or cancel.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.home_dialog_no_vip)
				.setTitle(R.string.home_dialog_no_vip_title).setPositiveButton(
						R.string.home_dialog_open_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Main.this,
										OpenMember.class);
								startActivity(intent);
							}
						}).setNegativeButton(
						R.string.gps_not_open_dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The listener is attached after the feedback screen opens. On submit it adds the phone number
	 * and plate as contact and remark data, but only when logged in. A reset does nothing.
	 */
	private void feedBack() {
		UMFeedbackService.setGoBackButtonVisible();
		UMFeedbackService.openUmengFeedbackSDK(this);

		FeedBackListener listener = new FeedBackListener() {

			@Override
			public void onSubmitFB(Activity activity) {
				Map<String, String> contactMap = new HashMap<String, String>();
				if (BaseApp.isLogin) {
					contactMap.put("phone", mobileUser.mobile);
					UMFeedbackService.setContactMap(contactMap);

					Map<String, String> remarkMap = new HashMap<String, String>();
					remarkMap.put("name", mobileUser.carNo);
					UMFeedbackService.setRemarkMap(remarkMap);
				}

			}

			@Override
			public void onResetFB(Activity activity, Map<String, String> contactMap,
					Map<String, String> remarkMap) {

			}
		};

		UMFeedbackService.setFeedBackListener(listener);
	}

	/**
	 * An empty province, or one equal to BaseApp.PROVINCE_NAME, counts as inside. Any other name
	 * sets the global flag to true. A fix with no province, for example, leaves isOutSideProvince
	 * false.
	 */
	private void isOutProvince(String curProvince) {
		Log.d(TAG, "省份：" + curProvince);
		if (StringUtil.empty(curProvince)
				|| BaseApp.PROVINCE_NAME.equals(curProvince)) {
			BaseApp.isOutSideProvince = false;
		} else {
			BaseApp.isOutSideProvince = true;
		}
		Log.d(TAG, "状态：" + BaseApp.isOutSideProvince);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化用户车头信息
	 */
	private void initUserInfo() {
		initNewIllegalIcon();
		if (!StringUtil.empty(mobileUser.userName)) {
			userInformationLayout.setVisibility(View.VISIBLE);
			username = mobileUser.userName;
		} else {
			userInformationLayout.setVisibility(View.GONE);
			username = "";
		}
		userNameTextView.setText(username);

		// vip icon
		if (mobileUser.vipState != 0) {
			vipImageView.setVisibility(View.VISIBLE);
			if (mobileUser.vipState == 1 || mobileUser.vipState == 3) {// vip过期
				vipImageView.setBackgroundResource(R.drawable.not_vip);
			} else if (mobileUser.vipState == 2) {
				vipImageView.setBackgroundResource(R.drawable.vip);
			} else {
				vipImageView.setVisibility(View.GONE);
			}
		} else {
			vipImageView.setVisibility(View.GONE);
		}

		// car logo
		if (!StringUtil.empty(mobileUser.Manufacturer_logo_name)) {
			imageLoader.displayImage(mobileUser.Manufacturer_logo_name,
					carIconImgView, carLogoOptions, animateFirstListener);
		} else {
			carIconImgView.setImageResource(R.drawable.car_default);
		}

		// Choosing the violation area: logged out shows the plate prompt. vipState 4 shows only
		// the outside-province block. Otherwise, no engine number in any of the three slots shows
		// the engine prompt. Any stored engine number starts a count refresh and shows the
		// inside-province block.
		if (BaseApp.isLogin) {
			if (4 == mobileUser.vipState) {
				Log.d(TAG, "省外用户");
				illegalLayout.setVisibility(View.GONE);
				insideProvinceLayout.setVisibility(View.GONE);
				outsideProvinceLayout.setVisibility(View.VISIBLE);
				cityView.setText(mobileUser.cityname);
			} else {
				// This sets illegalLayout visible whenever a plate exists. The branch after it
				// hides it again unless all three engine fields are empty, so only the prompt text
				// chosen here can last.
				if (!StringUtil.empty(mobileUser.carNo)) {
					if ("1".equals(mobileUser.var2)) {
						tishi.setText("未绑定车架号，点击此处设置");
					} else {
						tishi.setText("未绑定发动机号，点击此处设置");
					}
					illegalLayout.setVisibility(View.VISIBLE);
				}
				if (StringUtil.empty(mobileUser.carEengine) && StringUtil.empty(mobileUser.carEengine1)
						&& StringUtil.empty(mobileUser.carEengine2)) {
					illegalLayout.setVisibility(View.VISIBLE);
					tishi.setText("未绑定发动机号，点击此处设置");
					insideProvinceLayout.setVisibility(View.GONE);
					outsideProvinceLayout.setVisibility(View.GONE);
					untreatedNum.setText("");
					alreadyProcessedNum.setText("");
				} else {
					// Both branches refresh the counts and show the same layout. They differ only
					// in the log line.
					if (3 == mobileUser.vipState) {
						Log.d(TAG, "会员使用过期");
						updateMyIllegalData();
						illegalLayout.setVisibility(View.GONE);
						insideProvinceLayout.setVisibility(View.VISIBLE);
						outsideProvinceLayout.setVisibility(View.GONE);
					} else {
						updateMyIllegalData();
						illegalLayout.setVisibility(View.GONE);
						insideProvinceLayout.setVisibility(View.VISIBLE);
						outsideProvinceLayout.setVisibility(View.GONE);
					}
				}
			}
		} else {
			illegalLayout.setVisibility(View.VISIBLE);
			tishi.setText("未绑定车牌号，点击此处设置");
			insideProvinceLayout.setVisibility(View.GONE);
			outsideProvinceLayout.setVisibility(View.GONE);
			untreatedNum.setText("");
			alreadyProcessedNum.setText("");
		}

		// The wallpaper is fetched only while BaseApp.refreshWallpaper is true, and the flag is
		// then cleared, so it loads once per request and not on every resume. The URL path adds a
		// screen-type folder and the user's picture name.
		if ((BaseApp.isLogin) && (!StringUtil.empty(mobileUser.userPic))
				&& BaseApp.refreshWallpaper) {

			String wallpaperUrl = "http://www.app-host.example:81/"
					+ "cheyouhui/public/images/indexpic2" + File.separator
					+ ScreenUtil.getWallpaperType(BaseApp.screenTypes)
					+ File.separator + mobileUser.userPic;
			Log.d(TAG, "--wallpaperurl url is :" + wallpaperUrl);
			coverDrawable = asyncImageLoader.loadDrawable(wallpaperUrl,
					"cheyouhui/wallpaper2", mobileUser.userPic,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {

								userCardLayout
										.setBackgroundDrawable(imageDrawable);
							}
						}
					});
			// A non-null return is applied at once. Otherwise the default card background is set,
			// and the loader callback may replace it later when a drawable arrives.
			if (coverDrawable != null) {
				userCardLayout.setBackgroundDrawable(coverDrawable);
			} else {
				coverDrawable = getResources().getDrawable(
						R.drawable.home_user_card_bg);
				userCardLayout.setBackgroundDrawable(coverDrawable);
			}
			BaseApp.refreshWallpaper = false;
		}
	}

	/**
	 * For vipState 5, GetCountOutPe also runs. Because isCurrentNumHaveCacheData returns false,
	 * getRegulationsNum always runs as well. Both post REFRESH_ILLEGAL_DATE, and the vipState 5
	 * branch of the handler shows outCount.
	 */
	private void updateMyIllegalData() {
		if (mobileUser.vipState == 5) {
			Log.d(TAG, "----省外获取违章数量");
			mThreadPool.execute(new GetCountOutPe());
		}
		if (!isCurrentNumHaveCacheData()) {
			Log.d(TAG, "-------重新获取违章数据-------");
			isSaveIllegalStr = true;
			mThreadPool.execute(new getRegulationsNum());
		} else {
			Log.d(TAG, "-------违章读取缓存 -------");
			handler.sendEmptyMessage(REFRESH_ILLEGAL_DATE);
		}
	}

	/**
	 * default1 picks which car is current, and an isUpdate value of 2 on that car counts as new.
	 * For example, default1 "2" with isUpdate2 == 2 gives true. Any other default1 value gives
	 * false.
	 */
	private boolean isCurrentCarHasNewIllegal() {
		Log.e(TAG, "----------V3 关闭缓存-------");
		if (("1".equals(mobileUser.default1) && mobileUser.isUpdate1 == 2)
				|| (("2".equals(mobileUser.default1)) && mobileUser.isUpdate2 == 2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断获取的违章信息是否有缓存，违章缓存已关闭，始终重新获取
	 * 
	 * @return
	 */
	private boolean isCurrentNumHaveCacheData() {
		return false;
	}

	/**
	 * Runs only for vipState 1 or 2. For every other state the icon keeps whatever visibility the
	 * previous call left, including VISIBLE.
	 */
	private void initNewIllegalIcon() {
		if (mobileUser.vipState == 2 || mobileUser.vipState == 1) {// VIP未过期
			newIllegalIcon.setVisibility(View.GONE);
			if ("1".equals(mobileUser.default1)) {// 默认第一个车牌...
				if (mobileUser.isUpdate1 == 2) {
					newIllegalIcon.setVisibility(View.VISIBLE);
				} else {
					newIllegalIcon.setVisibility(View.GONE);
				}
			}
			if ("2".equals(mobileUser.default1)) {// 默认第二个车牌..
				if (mobileUser.isUpdate2 == 2) {
					newIllegalIcon.setVisibility(View.VISIBLE);
				} else {
					newIllegalIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Accepts the network and GPS result types plus the two other listed codes. Any other type is
	 * treated as a failure and leads to BAIDU_LOCATION_FAILED.
	 */
	private boolean isLocatedSuccess(int locationType) {
		return locationType == BDLocation.TypeNetWorkLocation// 161
				|| locationType == BDLocation.TypeGpsLocation// 61
				|| locationType == 66// 离线定位
				|| locationType == 68;// 网络失败时的离线定位
	}

	/**
	 * 百度地图API
	 */
	/**
	 * 设置地图参数
	 */
	public void setLocationOption() {

		LocationClientOption option = new LocationClientOption();

		if (!isLocateByNetSuccess) {
			Log.e(TAG, "option is ----------------------- gps");
			option.setOpenGps(true);
			option.setPriority(LocationClientOption.GpsFirst);
			option.setScanSpan(1000);
		}

		// Asking for the full address is what fills getCity and getProvince, which the success
		// handler uses for the city name and the province check.
		option.setAddrType("all");
		option.setCoorType("gcj02");// 国测局坐标
		option.disableCache(false);
		locationClient.setLocOption(option);
	}

	/**
	 * Order of work: restore or save the user first, then redraw the card, close the menu if
	 * asked, update the title and check for replies. Offline, getDataFromDb only posts
	 * AUTO_LOGIN_SUCCESS, so the card is redrawn a second time when that message is handled.
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		Log.d(TAG, "看看看卡：" + BaseApp.isLogin);
		if (!BaseApp.isLogin) {// 没有登录
			Log.d(TAG, "执行到这儿了轻轻轻轻轻轻轻轻巧巧请求权");
			if (NetUtil.isConnected(this)) {
				autoLogin();
			} else {
				Log.d(TAG, "没联网");
				if (isDbHasData()) {
					getDataFromDb();
				} else {
					Log.d(TAG, "木有数据");
				}
			}
		} else {// 自动登录缓存
			Log.d(TAG, "执行到这儿了33333333333333333333333333");
			// While logged in, every resume rewrites the single cached row, so the offline copy
			// follows the latest fields of mobileUser.
			saveData2Db();
		}

		// When BaseApp.isOpenBusiness is set, a second login or cache restore runs even if the
		// user is already logged in. This method does not clear that flag.
		if (BaseApp.isOpenBusiness) {
			Log.d(TAG, "发短信了，自动登录");
			if (NetUtil.isConnected(this)) {
				autoLogin();
			} else {
				Log.d(TAG, "没联网");
				if (isDbHasData()) {
					getDataFromDb();
				} else {
					Log.d(TAG, "木有数据");
				}
			}
		}
		initUserInfo();
		Log.d(TAG, "到这儿了111111111" + BaseApp.isCloseSideslip);
		// Another screen sets BaseApp.isCloseSideslip to ask for the menu to be closed on return.
		// The menu slides only if it is out, and the flag is always cleared.
		if (BaseApp.isCloseSideslip) {
			Log.d(TAG, "到这儿了" + scrollView.leftMenuOut);
			if (scrollView.leftMenuOut) {
				scrollView.clickLeftButton(BaseApp.getScreenWidth() * 1 / 6);
			}
			BaseApp.isCloseSideslip = false;
		}
		initNavTitle();
		refreshReply();
		Log.d(TAG, "------user信息----:" + mobileUser.toString());
		// The superclass call comes after all refresh work here, not first.
		super.onResume();
	}

	/**
	 * 问答获取最新回复
	 */
	private void refreshReply() {
		if (BaseApp.isLogin && NetUtil.isConnected(this)) {
			Log.d(TAG, "获取最新回复start");
			mThreadPool.execute(new GetMyReply());
		} else {
			isGoReplyDirect = false;
			newReplyIconIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Only reached when isGoReplyDirect is true, which GetMyReply sets only after mReplyMap is
	 * non-null with an id. mobileUser.sex must parse as an integer because it sits outside the
	 * try. If "id" fails to parse, userId and solve are skipped too and keep their defaults. A bad
	 * collectTimes falls back to 0.
	 */
	private Question creatQuestion() {
		Question mQuestion = new Question();
		mQuestion.avatar = mobileUser.Manufacturer_logo_name;
		mQuestion.series = mobileUser.Brand_Series;
		mQuestion.userName = mobileUser.userName;
		mQuestion.sex = Integer.valueOf(mobileUser.sex);

		mQuestion.Brand_Series_type = mobileUser.Brand_Series_type;
		mQuestion.Brand_logo_name = mobileUser.Brand_logo_name;
		try {
			mQuestion.id = Integer.valueOf(mReplyMap.get("id"));
			mQuestion.userId = Integer.valueOf(mReplyMap.get("userId"));
			mQuestion.solve = Integer.valueOf(mReplyMap.get("solve"));
		} catch (Exception e) {
		}

		mQuestion.createTime = mReplyMap.get("createTime");
		mQuestion.content = mReplyMap.get("content");
		mQuestion.cityCode = mReplyMap.get("cityCode");

		try {
			mQuestion.collectTimes = Integer.valueOf(mReplyMap
					.get("collectTimes"));
		} catch (Exception e) {
			mQuestion.collectTimes = 0;
		}
		return mQuestion;
	}

	/**
	 * Offline always shows the no-connection text. When online, the plate plus an arrow are shown,
	 * and the title becomes clickable to switch cars, only when logged in with a plate and a
	 * vipState other than 3, 4 or 5.
	 */
	@SuppressWarnings("deprecation")
	protected void initNavTitle() {
		if (NetUtil.isConnected(Main.this)) {
			if (!BaseApp.isLogin || StringUtil.emptyAll(mobileUser.carNo)
					|| mobileUser.vipState == 4 || mobileUser.vipState == 5
					|| mobileUser.vipState == 3) {
				navTitleTv.setClickable(false);
				navTitleTv.setText(R.string.app_name);
				navTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				navTitleTv.setClickable(true);
				navTitleTv.setText(mobileUser.carNo);
				navTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.doc_title_n, 0);
			}

		} else {
			navTitleTv.setClickable(false);
			navTitleTv.setText(R.string.no_connect);
			navTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/* exit the app if 'back' is pressed twice */
	private long exitTime = 0;

	/**
	 * A second back press within 2500 ms of the toast finishes and kills the process. For example,
	 * a toast at 10000 ms followed by a press at 11500 ms is a 1500 ms gap, so the app exits. A
	 * press at 13000 ms is a 3000 ms gap, so the toast shows again and the timer restarts. Each
	 * toast also saves isRegisterObserver as false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2500) {
				ToastFactory.toast(Main.this, R.string.exit_point, "info",
						false);
				exitTime = System.currentTimeMillis();
				editor.putBoolean("isRegisterObserver", false);
				editor.commit();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据发动机号判断用户的绑定情况
	 */

	public boolean isAuthent() {

		if (StringUtil.empty(mobileUser.carEengine)) {
			Log.d(TAG, "--------------false");
			return false;
		} else {
			Log.d(TAG, "--------------true");
			return true;
		}
	}

	/**
	 * 判断是否需要展示验证码
	 * 
	 * @return
	 */
	public boolean istimeover() {
		long newTime = System.currentTimeMillis();// 本机时间
		Log.d(TAG, "--------------old" + mobileUser.illegal_updatetime);
		Log.d(TAG, "--------------new" + newTime);

		long oldTime = 0;
		if (!StringUtil.empty(mobileUser.illegal_updatetime)) {
			oldTime = Integer.valueOf(mobileUser.illegal_updatetime);// 获取时间
		}
		if (newTime - oldTime * 1000L > 72 * 60 * 60 * 1000) {
			Log.d(TAG, "--------------true");
			return true;
		}

		Log.d(TAG, "--------------false");
		return false;
	}

	/**
	 * Built by loveauthen. iv is read by handler case 25 right after loveauthen returns, so the
	 * captcha bitmap lands in the dialog just shown.
	 */
	AlertDialog.Builder customDia;
	private ImageView iv;
	private EditText ev;

	/**
	 * Shows the captcha image with an input field. Exactly four trimmed characters build the query
	 * parameters and open MyIllegalNewPoints. Any other length shows an error toast. Cancel does
	 * nothing beyond the dialog's own dismissal.
	 */
	private void loveauthen() {
		Log.d(TAG, "------------验证的对话框");
		customDia = new AlertDialog.Builder(this);
		View viewDia = LayoutInflater.from(this).inflate(
				R.layout.authendialog_v, null);
		ev = (EditText) viewDia.findViewById(R.id.authen_et);
		iv = (ImageView) viewDia.findViewById(R.id.authen_iv);

		customDia.setView(viewDia);
		customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Log.d(TAG, "7894654613");
				String authencode = ev.getText().toString().trim();
				if (authencode.length() != 4) {
					ToastFactory.toast(Main.this, "验证码错误", "error");
				} else {
					Map par = new HashMap<String, String>();// 参数
					par.put("city_code", mobileUser.cityCode);
					par.put("plateNumber", mobileUser.carNo);
					par.put("carNo2", mobileUser.carEengine);
					par.put("userId", mobileUser.id);
					par.put("type", mobileUser.carColor);// 车牌颜色
					par.put("is_update", "2");
					par.put("is_register", "1");
					par.put("inputcode", authencode);
					Log.d(TAG, "////////////" + mobileUser.cityCode + ":"
							+ mobileUser.carNo + ":" + mobileUser.carEengine
							+ ":" + mobileUser.id + ":" + mobileUser.carColor
							+ ":" + authencode);

					Intent intent = new Intent();
					intent.setClass(Main.this, MyIllegalNewPoints.class);
					startActivity(intent);
				}
			}
		});

		customDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		customDia.create().show();
	}

	// ------------------------- Handler -----------------------------
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// vipState 5 shows outCount as the unhandled count and fixed text in place of the
			// processed count. It also resizes that text and hides the label next to it. Other
			// states show the two map values. Both paths then swap the progress bars for the
			// number layouts.
			case REFRESH_ILLEGAL_DATE:
				Log.d(TAG, "数量：" + regulationsNumMap.get("leaveCount"));
				if (isSaveIllegalStr) {
					isSaveIllegalStr = false;
				}

				if (mobileUser.vipState == 5) {
					untreatedNum.setText(new StringBuilder(String.valueOf(outCount)).toString());
					alreadyProcessedNum.setText("未知");
					/*
					 * 尺寸设置（设置控件大小，最后边两个参数
					 */
					LinearLayout.LayoutParams textViewlp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					textViewlp.setMargins(0, 12, 0, 0);
					alreadyProcessedNum.setLayoutParams(textViewlp);
					alreadyProcessedNum.setTextSize(16);
					tiao.setVisibility(View.GONE);

				} else {
					untreatedNum.setText("" + regulationsNumMap.get("leaveCount"));
					alreadyProcessedNum.setText("" + regulationsNumMap.get("solveCount"));
				}
				untreatedNumProgress.setVisibility(View.GONE);
				alreadyProcessedNumProgress.setVisibility(View.GONE);
				untreatedNumLayout.setVisibility(View.VISIBLE);
				alreadyProcessedNumLayout.setVisibility(View.VISIBLE);
				break;
			case LOGIN_SUCCESS:

				break;
			case LOGIN_FAILED:

				break;
			// An empty count response shows 0 unhandled. The processed side shows 0, or the fixed
			// text and the same resize used for vipState 5.
			case REGULATION_NUM_FAILED:
				untreatedNum.setText("0");
				if (mobileUser.vipState == 5) {
					alreadyProcessedNum.setText("未知");
					/*
					 * 尺寸设置（设置控件大小，最后边两个参数
					 */
					LinearLayout.LayoutParams textViewlp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					textViewlp.setMargins(0, 15, 0, 0);
					alreadyProcessedNum.setLayoutParams(textViewlp);
					alreadyProcessedNum.setTextSize(16);
					tiao.setVisibility(View.GONE);
				} else {
					alreadyProcessedNum.setText("0");
				}
				untreatedNumProgress.setVisibility(View.GONE);
				alreadyProcessedNumProgress.setVisibility(View.GONE);
				untreatedNumLayout.setVisibility(View.VISIBLE);
				alreadyProcessedNumLayout.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:

				break;
			case FAILED:

				break;
			// mLocation is assigned in the listener before this message is posted, so it holds the
			// fix that triggered the message. Nothing is saved unless isRealLoctionInfo accepts
			// the coordinates. An empty city falls back to a fixed city name. Stopping the client
			// ends updates after the first accepted fix.
			case BAIDU_LOCATION_SUCCESS:
				Log.d(TAG, "-----------get location success and response code is : "
						+ mLocation.getLocType());
				// 获取到位置信息

				LocationLat = (float) mLocation.getLatitude();
				LocationLon = (float) mLocation.getLongitude();
				if (StringUtil
						.isRealLoctionInfo(LocationLat, LocationLon)) {
					String cityName = "";
					if (StringUtil.emptyAll(mLocation.getCity())) {
						cityName = "济南市";
					} else {
						cityName = mLocation.getCity();
					}
					String province = mLocation.getProvince();

					isOutProvince(province);
					editor.putString("city_name", cityName);
					editor.putFloat("lat", LocationLat);
					editor.putFloat("lon", LocationLon);
					editor.commit();
					locationClient.stop();
				}

				break;
			// The listener set isLocateByNetSuccess to false before posting, so setLocationOption
			// now adds the GPS-first options. The client restarts and asks for a fix.
			// isUseGpsLocate stops later failures from restarting it again.
			case BAIDU_LOCATION_FAILED:
				if (!isUseGpsLocate) {
					locationClient.stop();
					setLocationOption();
					locationClient.start();
					locationClient.requestLocation();
				}
				isUseGpsLocate = true;
				Log.e(TAG,
						"-----------get location failed  and error code is : "
								+ mLocation.getLocType());

				break;
			case BAIDU_LOCATION_EXCEPTION:

				break;
			case MIAN_NEW_REPLY_NOTICE_ID:

				break;
			case NET_FAILED:
				ToastFactory.toast(Main.this, R.string.net_error, "error");
				break;

			// isVip is set only for vipState 2 and is never reset here. The card and the title are
			// redrawn because onResume drew them before login finished.
			case AUTO_LOGIN_SUCCESS:
				Log.e("auto login sign ", "true");
				BaseApp.isLogin = true;
				if (mobileUser.vipState == 2) {
					BaseApp.isVip = true;
				}
				initUserInfo();
				initNavTitle();
				break;

			case AUTO_LOGIN_FAILED:

				break;
			case GET_MY_REPLY_SUCCESS:
				Log.d(TAG, "获取回复成功");
				isGoReplyDirect = true;
				newReplyIconIv.setVisibility(View.VISIBLE);
				break;
			case GET_MY_REPLY_FAILED:
				Log.d(TAG, "没有未读回复");
				isGoReplyDirect = false;
				newReplyIconIv.setVisibility(View.GONE);
				break;
			case REQUEST_TIME_OUT:

				break;
			// Message 25 comes from GetAuthenCode after a non-null bitmap was decoded. loveauthen
			// must run first because it creates iv.
			case 25:// 更新图片
				loveauthen();
				iv.setImageBitmap(bitmap);
				break;
			// Message 26 covers both a null decode and any exception while downloading the
			// captcha.
			case 26:
				Toast.makeText(Main.this, "获取验证码失败，稍后再试", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	// -------------------------Inner Class----------------------------
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * For every non-null result, it stores the fix in mLocation, records success or failure in
	 * isLocateByNetSuccess, posts the matching message and writes the coordinates to kv. A null
	 * result only posts BAIDU_LOCATION_EXCEPTION, whose case does nothing.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				Log.d(TAG, "定位失败了");
				handler.sendEmptyMessage(BAIDU_LOCATION_EXCEPTION);
			} else {
				int locationType = location.getLocType();
				loctionInfoStr = new StringBuffer(256);
				loctionInfoStr.append("time : ");
				loctionInfoStr.append(location.getTime());
				loctionInfoStr.append("\nerror code : ");
				loctionInfoStr.append(location.getLocType());
				loctionInfoStr.append("\nlatitude : ");
				loctionInfoStr.append(location.getLatitude());
				loctionInfoStr.append("\nlontitude : ");
				loctionInfoStr.append(location.getLongitude());
				if (locationType == BDLocation.TypeGpsLocation) {
					loctionInfoStr.append("\nspeed : ");
					loctionInfoStr.append(location.getSpeed());
					loctionInfoStr.append("\nsatellite : ");
					loctionInfoStr.append(location.getSatelliteNumber());
				} else if (locationType == BDLocation.TypeNetWorkLocation) {
					loctionInfoStr.append("\n省：");
					loctionInfoStr.append(location.getProvince());
					loctionInfoStr.append("\n市：");
					loctionInfoStr.append(location.getCity());
					loctionInfoStr.append("\n区/县：");
					loctionInfoStr.append(location.getDistrict()
							+ location.getStreet()
							+ location.getStreetNumber());

					loctionInfoStr.append("\naddr : ");
					loctionInfoStr.append(location.getAddrStr());
				}
				// Assigned before the message is posted so that the handler reads this fix and not
				// the previous one.
				mLocation = location;
				if (isLocatedSuccess(locationType)) {
					isLocateByNetSuccess = true;
					handler.sendEmptyMessage(BAIDU_LOCATION_SUCCESS);
				} else {
					isLocateByNetSuccess = false;
					handler.sendEmptyMessage(BAIDU_LOCATION_FAILED);
				}
				Log.d(TAG, "获取到的信息：" + loctionInfoStr.toString() + "-------"
						+ mLocation.getCity());

				float geoLat = (float) location.getLatitude();
				float geoLng = (float) location.getLongitude();

				kv.put("lon", geoLng);
				kv.put("lat", geoLat);
				kv.commit();

			}

		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}
	}

	// ------------------------Thread-----------------------------
	class AutoLoginThread implements Runnable {
		private Map<String, String> params;

		public AutoLoginThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			hcUtil.connect("http://www.app-host.example:81/cheyouhui/VersionCarinfo/newlogin", params,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "auto-login-response：" + response);
							if (!StringUtil.empty(response)) {
								// Cleared before parsing so that an error left by an earlier
								// attempt does not stay on the shared user.
								mobileUser.error = null;
								User user = (User) GsonUtil.json2Object(response,
										MobileUser.class);
								if (user != null && !StringUtil.empty(user.id)
										&& StringUtil.empty(user.error)) {
									mobileUser.convertToThis(user);
									Log.d(TAG, "重新登录后的用户信息："+mobileUser.toString());
									saveData2Db();// 最总登录成功的数据
									handler.sendEmptyMessage(AUTO_LOGIN_SUCCESS);
								} else {
									handler.sendEmptyMessage(AUTO_LOGIN_FAILED);
								}
							}

						}
					});
		}
	}

	/**
	 * Builds the captcha query from the car colour, city code, and the URL-encoded plate and
	 * engine number, then decodes the response stream as a bitmap. The result goes through the
	 * bitmap field, which handler case 25 reads. A null plate or engine makes URLEncoder throw,
	 * which ends in message 26.
	 */
	private class GetAuthenCode implements Runnable {// 下载验证码图片

		@Override
		public void run() {
			Log.d(TAG, "-------" + mobileUser.carColor + ":" + mobileUser.cityCode
					+ ":" + mobileUser.carNo + ":" + mobileUser.carEengine);
			try {
				String url = "http://www.app-host.example:81/cheyouhui/Authcode/index?type="
						+ mobileUser.carColor + "&city_code=" + mobileUser.cityCode
						+ "&platenumber=" + URLEncoder.encode(mobileUser.carNo, "UTF-8") + "&info="
						+ URLEncoder.encode(mobileUser.carEengine, "UTF-8");
				URL imageUrl = new URL(url);
				InputStream is = imageUrl.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				Log.d(TAG, "--------下载图片" + String.valueOf(bitmap));
				if (bitmap == null) {
					handler.sendEmptyMessage(26);
				} else {
					handler.sendEmptyMessage(25);
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
				handler.sendEmptyMessage(26);
			}
		}
	}

	/**
	 * Count text from the last outside-province response. It starts as "0", and
	 * REFRESH_ILLEGAL_DATE shows it only for vipState 5.
	 */
	private String outCount = "0";

	/**
	 * Posts the user id and parses the reply as a map of names to integers, which replaces
	 * regulationsNumMap as a whole. Any non-empty response leads to REFRESH_ILLEGAL_DATE. An empty
	 * one leads to REGULATION_NUM_FAILED.
	 */
	private class getRegulationsNum implements Runnable {

		@Override
		public void run() {

			Map<String, String> map = new HashMap<String, String>();
			Log.d(TAG, "用户id:" + mobileUser.id);
			map.put("userId", mobileUser.id);
			hcUtil.connect("http://www.app-host.example:81/cheyouhui/", map,
					HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "获取到得违章数目：" + response);
							if (!StringUtil.empty(response)) {
								Type type = new TypeToken<Map<String, Integer>>() {
								}.getType();
								regulationsNumMap = (Map<String, Integer>) GsonUtil.jsonToMap(
										response, type);
								// 更新状态初始值成功
								handler.sendEmptyMessage(REFRESH_ILLEGAL_DATE);
							} else {
								handler.sendEmptyMessage(REGULATION_NUM_FAILED);
							}
						}
					});
		}
	}

	/**
	 * Only the exact reply "1" changes anything. It sets the current car's isUpdate flag to 1, so
	 * isCurrentCarHasNewIllegal and initNewIllegalIcon stop treating it as new. No message is
	 * posted, so the icon changes on the next initUserInfo.
	 */
	private class MarkReadNewIllegal implements Runnable {// 标记已阅读

		@Override
		public void run() {
			String url = "http://www.app-host.example:81/cheyouhui/VersionCarinfo/changCarUpdate";
			Map<String, String> map = new HashMap<String, String>();
			Log.d(TAG, "更新用户违章信息状态 用户id:" + mobileUser.id + " 车牌号  "
					+ mobileUser.carNo);
			map.put("userId", mobileUser.id);
			map.put("carNo", mobileUser.carNo);
			hcUtil.connect(url, map, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "更新违章信息 ：" + response);
							if (!StringUtil.empty(response)) {
								if ("1".equals(response)) {
									if ("1".equals(mobileUser.default1)) {
										mobileUser.isUpdate1 = 1;// 上传新违章标记成功
									}
									if ("2".equals(mobileUser.default1)) {
										mobileUser.isUpdate2 = 1;// 上传新违章标记成功
									}

								}
							}
						}
					});
		}
	}

	/**
	 * Checks the network inside the worker and posts NET_FAILED when offline. A non-null reply
	 * stores the count for the handler and the update time in seconds, which istimeover later
	 * compares with the clock.
	 */
	private class GetCountOutPe implements Runnable {// 省外违章获取数量

		@Override
		public void run() {
			String url = "http://www.app-host.example:81/cheyouhui/Weizhang/Chaxun";
			Map<String, String> par = new HashMap<String, String>();// 参数
			par.put("city_code", mobileUser.cityCode);
			par.put("plateNumber", mobileUser.carNo);
			par.put("carNo2", mobileUser.carEengine);
			par.put("userId", mobileUser.id);
			par.put("type", mobileUser.carColor);// 车牌颜色
			par.put("is_update", "2");
			par.put("is_register", "2");
			par.put("inputcode", "");
			Log.d(TAG,
					"////////////" + mobileUser.cityCode + ":" + mobileUser.carNo
							+ ":" + mobileUser.carEengine + ":" + mobileUser.id
							+ ":" + mobileUser.carColor + ":");
			if (NetUtil.isConnected(Main.this)) {
				hcUtil.connect(url, par, HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionUtil.HttpConnectionCallback() {
							@Override
							public void execute(String response) {

								if (response != null) {
									MyIllegalsOut mo = (MyIllegalsOut) GsonUtil
											.json2Object(response,
													MyIllegalsOut.class);
									outCount = mo.count;
									Log.d(TAG, "-----------2361省外违章count"
											+ outCount);
									Log.d(TAG, "-----------2361省外违章count"
											+ mo.updatetime);// 获取时间
									mobileUser.illegal_updatetime = mo.updatetime;// 获取时间
									handler.sendEmptyMessage(REFRESH_ILLEGAL_DATE);
								} else {
									handler.sendEmptyMessage(REGULATION_NUM_FAILED);
								}
							}
						});
			} else {
				handler.sendEmptyMessage(NET_FAILED);// 网络链接失败
			}
		}
	}

	/**
	 * Posts the user id. isNetResponse decides whether the reply is usable. Only a parsed map with
	 * a non-empty "id" counts as a new reply. Every other outcome posts GET_MY_REPLY_FAILED, which
	 * hides the badge.
	 */
	private class GetMyReply implements Runnable {// 获取我最新回复

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", mobileUser.id);
			hcUtil.connect("http://www.app-host.example:81/cheyouhui/VersionFour/newcheckquestion", params,
					HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {
						@Override
						public void execute(String response) {

							Log.d(TAG, "获取到我的未读回复------------>>>>>>>>>>>>>>>>>"
									+ response);
							if (StringUtil.isNetResponse(response)) {// 有数据
								Type type = new TypeToken<Map<String, String>>() {
								}.getType();

								// Written from the connection callback before the success message
								// is posted, so the handler and creatQuestion see this map once
								// the badge appears.
								mReplyMap = (Map<String, String>) GsonUtil
										.jsonToMap(response, type);
								if (mReplyMap != null
										&& !StringUtil.emptyAll(mReplyMap
												.get("id"))) {
									handler.sendEmptyMessage(GET_MY_REPLY_SUCCESS);
								} else {
									handler.sendEmptyMessage(GET_MY_REPLY_FAILED);
								}
							} else {
								handler.sendEmptyMessage(GET_MY_REPLY_FAILED);
							}
						}
					});
		}
	}

}
