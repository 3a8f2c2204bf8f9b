/*
 * Shows a map centred on the saved location, fetches nearby users and, unless
 * BaseApp.isOutSideProvince is set, nearby ad shops from the server, and draws each list as an
 * overlay. Tapping a user marker stores its index in curUserIndex and posts CHANGE_CURRENT_INDEX
 * to the handler, which fills the reply panel. The publish button checks the text and runs
 * PubQuestionThread on a pool; its result comes back to the handler as a message. A long press
 * refetches both lists around the pressed point, and the location button recentres and refetches
 * around the saved position. isVisible, set in onResume and cleared in onPause, gates overlay
 * drawing and feedback in the HTTP callbacks.
 */
package cn.ixlenia.app.faqs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MapAdShop;
import cn.ixlenia.app.entities.MapCircleUser;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.map.LongPressOverlay;
import cn.ixlenia.app.widget.map.MapCircleAdShopOverItem;
import cn.ixlenia.app.widget.map.MapCircleUserOverItem;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 地图问答圈
 *
 */
public class MapQuestionCircle extends MapActivity implements
		View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "MapQuestionCircle";
	private TextView titleTv;
	private ImageButton backBtn, homeBtn;
	private ImageButton locationBtn;
	/**
	 * Static and public, so it holds the map view of the most recent instance; initUI reassigns it
	 * on every onCreate.
	 */
	public static MapView mMapView;
	/**
	 * Set once in initMap from the stored lat/lon and not updated later in this class; the
	 * location button and both overlay-adding methods animate back to it.
	 */
	private GeoPoint curLocation;
	public static MapController mMapController;
	private MyLocationOverlay mLocationOverlay;

	private HttpConnectionUtil hcUtil;

	private SharedPreferences preferences;
	private SharedPreferences.Editor shareEditor;
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Static and not final: initBase overwrites it from the screen type, so every instance shares
	 * the last value computed.
	 */
	private static int ZOOM_LEVEL = 15;
	/**
	 * Read from preferences, defaulting to 0 when never saved; used for the first fetch and for
	 * the location button's refetch.
	 */
	private float lat, lon;
	/**
	 * Degrees of the last long-pressed point; the long press refetches around this point and
	 * places its marker here.
	 */
	private float lPressLatitude, lPressLongitude;
	private boolean isShowGuide = false;

	private RelativeLayout questionPopContainer;
	private ImageView popAvast;
	private TextView popUname;
	private ImageView guideiv;
	private ProgressBar proBar;
	private TextView popCarSeries;
	private TextView popTime;
	private EditText popEditText;
	private Button popPubBtn;

	private ImageButton popCloseBtn;
	/**
	 * Index into nearUsers of the user shown in the reply panel; -1 means none and is restored by
	 * a long press and by the location button's refresh.
	 */
	private int curUserIndex = -1;
	private LoadingDialog mProgressDialog;
	private AsyncImageLoader asyncImageLoader;

	private GestureDetector mGesture = null;
	private FinalHttp fh;
	
	private Vibrator vibrator;

	/**
	 * Message codes only need to be distinct within handleMessage.
	 */
	private static final int REQUEST_TIME_OUT = 18;
	private static final int POST_COMMENT_SUCCESS = 7;
	private static final int POST_COMMENT_FAILED = 8;
	private static final int AUTO_LOCATION_REFRESH = 9;
	private static final int GET_NEAR_USER_SUCCESS = 1;
	private static final int CHANGE_CURRENT_INDEX = 16;
	private static final int GUIDE_IMG_CANCLE = 19;
	private InputMethodManager imm;
	/**
	 * Used only to run PubQuestionThread.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();

	/**
	 * Each successful fetch replaces this list wholesale, and it becomes null when the JSON parse
	 * yields null.
	 */
	private List<MapCircleUser> nearUsers;// 附近用户
	private List<MapAdShop> nearAdShops;// 附近广告商家
	
	/**
	 * True between onResume and onPause; HTTP callbacks check it before drawing overlays or
	 * showing toasts.
	 */
	private boolean isVisible = true;

	/**
	 * Built during construction on the main thread, so handleMessage runs there; PubQuestionThread
	 * and the guide Timer post here instead of touching views from their own threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enables the publish button on any message, undoing the setClickable(false) done
			// when a post starts.
			popPubBtn.setClickable(true);
			switch (msg.what) {
			case CHANGE_CURRENT_INDEX:
				// curUserIndex was set by onOverItemClick just before this message was sent.
				MapCircleUser user = nearUsers.get(curUserIndex);

				if (questionPopContainer.getVisibility() == View.GONE) {
					questionPopContainer.setVisibility(View.VISIBLE);
				}
				popUname.setText(user.userName);
				// Clears the previous icon before choosing a new one.
				popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// Only "1" selects the male icon; any other value, null included, gets the female
				// one.
				if ("1".equals(user.sex)) {
					popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.comment_male, 0);
				} else {
					popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.comment_femal, 0);
				}
				popCarSeries.setText(StringUtil.empty(user.series)?"未知车型":user.series);
				popTime.setText(user.loginTime);
				// Switching to another user discards the draft reply.
				popEditText.setText("");
				if (!StringUtil.empty(user.logo)) {
					Log.e(TAG, "curent Brand_logo_name is : " + user.logo);

					// The cache file name is the part after the last '/': ".../brand/a.png" gives
					// "a.png"; with no slash lastIndexOf is -1, so the whole string is kept.
					String filename = user.logo.substring(user.logo
							.lastIndexOf("/") + 1);
					final String logo = user.logo;
					// Tagging the view with the URL lets a late callback for an earlier user be
					// ignored by the check below.
					popAvast.setTag(logo);
					Drawable drawable = asyncImageLoader.loadDrawable(
							user.logo, "cheyouhui/car/brand", filename,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (!logo.equals(popAvast.getTag())) {
										return;
									}
									if (imageDrawable != null) {
										popAvast.setImageDrawable(imageDrawable);
									} else {
										popAvast.setImageResource(R.drawable.car_default);
									}
								}
							});
					// A non-null return is shown at once; the callback covers the other case.
					if (drawable != null) {
						popAvast.setImageDrawable(drawable);
					}
				} else {
					// Clearing the tag makes any pending callback for the previous logo return
					// early.
					popAvast.setTag(null);
					popAvast.setImageResource(R.drawable.car_default);
				}
				break;

			// Posted by the guide Timer after five seconds; the flag is stored so the guide is not
			// shown again.
			case GUIDE_IMG_CANCLE:
				guideiv.setVisibility(View.GONE);
				shareEditor.putBoolean("map_circle_guide_on", false);
				shareEditor.commit();
				break;

			// Sent by PubQuestionThread when StringUtil.isNetResponse rejects the response.
			case REQUEST_TIME_OUT:
				mProgressDialog.dismiss();
				ToastFactory.toast(MapQuestionCircle.this,
						R.string.request_out_time, "info", false);
				break;

			// Closes the panel, hides the keyboard, then replaces any registered QuestionList with
			// a fresh one and exits this screen.
			case POST_COMMENT_SUCCESS:
				mProgressDialog.dismiss();
				popEditText.setText("");
				questionPopContainer.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(popEditText.getWindowToken(), 0);
				ToastFactory.toast(MapQuestionCircle.this, "发送成功", "info");
				// An existing QuestionList entry is removed from the manager before a new one is
				// started.
				if(BaseApp.actManager.containsName("QuestionList")){
					BaseApp.actManager.removeActivity("QuestionList");
				}
				Intent it = new Intent(MapQuestionCircle.this,QuestionList.class);
				startActivity(it);
				BaseApp.exitActivity("MapQuestionCircle");
				break;
			case POST_COMMENT_FAILED:
				ToastFactory.toast(MapQuestionCircle.this, "发送失败", "info");
				mProgressDialog.cancel();
				break;

			// Posted once by runOnFirstFix; while visible it only logs.
			case AUTO_LOCATION_REFRESH:
				if(isVisible){
					Log.d(TAG, "高德地图修复我的位置");
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_circle_v);
		// initBase must run first because it loads lat/lon and the editor that initData and
		// initMap use; initUI must precede initData and initListen, which use its views.
		initBase();
		initUI();
		initData();
		initListen();
	}
	
	@Override
	protected void onResume() {
		// Location updates run only while the screen is in the foreground.
		mLocationOverlay.enableMyLocation();
		isVisible = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mLocationOverlay.disableMyLocation();
		isVisible = false;
		super.onPause();
	}

	/**
	 * 初始化基础
	 */
	private void initBase() {
		// Registered by name so BaseApp.exitActivity("MapQuestionCircle") and the manager lookups
		// can find this instance.
		BaseApp.actManager.putActivity("MapQuestionCircle", this);
		
		// The same preferences hold the saved coordinates and the guide flag.
		preferences = getSharedPreferences("czfw_nav", MODE_PRIVATE);
		shareEditor = preferences.edit();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		hcUtil = new HttpConnectionUtil();
		asyncImageLoader = new AsyncImageLoader();
		lon = preferences.getFloat("lon", 0);
		lat = preferences.getFloat("lat", 0);
		fh = new FinalHttp();
		ZOOM_LEVEL = ScreenUtil.getCommentMapLevel(BaseApp.screenTypes);
		
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		mMapView = (MapView) findViewById(R.id.mqc_comment_map);
		locationBtn = (ImageButton) findViewById(R.id.mqc_location_btn);
		questionPopContainer = (RelativeLayout) findViewById(R.id.mqc_pub_container_rl);
		popAvast = (ImageView) findViewById(R.id.mqc_pop_avatar);
		popUname = (TextView) findViewById(R.id.mqc_pop_name);
		popCarSeries = (TextView) findViewById(R.id.mqc_pop_cars_series);
		popTime = (TextView) findViewById(R.id.mqc_pop_cars_time);
		popCloseBtn = (ImageButton) findViewById(R.id.mqc_pop_close);
		popEditText = (EditText) findViewById(R.id.mcv_content_et);
		popPubBtn = (Button) findViewById(R.id.mcv_pub_btn);
		guideiv = (ImageView) findViewById(R.id.mqc_guide_iv);
		proBar = (ProgressBar) findViewById(R.id.mcv_progress_pb);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		titleTv.setText("周边车友");
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText("发送中...");
		initMap();
		// Without a connection only a toast is shown, and the map stays centred on the stored
		// point with no overlays.
		if ((NetUtil.isConnected(MapQuestionCircle.this))) {
			initNearUserData(String.valueOf(lat), String.valueOf(lon));
			// Ad shops are skipped entirely when isOutSideProvince is set.
			if(!BaseApp.isOutSideProvince){
				initNearAdShop(String.valueOf(lat), String.valueOf(lon));
			}
		} else {
			ToastFactory.toast(MapQuestionCircle.this,
					R.string.net_error, "info", false);
		}

		// The guide defaults to shown until it is dismissed by a tap or by the timer.
		isShowGuide = preferences.getBoolean("map_circle_guide_on", true);
		if (isShowGuide) {
			guideiv.setVisibility(View.VISIBLE);
			// The task runs on the Timer's own thread after 5000 ms, so the view change is posted
			// to the handler while the flag is also committed here.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(GUIDE_IMG_CANCLE);
					shareEditor.putBoolean("map_circle_guide_on", false);
					shareEditor.commit();
				}
			}, 5*1000);
		}
	}

	/**
	 * 监听器
	 */
	private void initListen() {
		// The map's touch listener is not set here but in the overlay-adding methods, after a
		// fetch succeeds.
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		popCloseBtn.setOnClickListener(this);
		guideiv.setOnClickListener(this);
		popPubBtn.setOnClickListener(this);
		mMapView.setFocusable(true);
		mMapView.setFocusableInTouchMode(true);
		locationBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("MapQuestionCircle");
			break;
		case R.id.nav_home_btn:
			disclaimerLocationDialog();
			break;

		case R.id.mqc_pop_close:
			questionPopContainer.setVisibility(View.GONE);
			break;
		// Publishing needs a connection, a login and text that passes contentFilter; the button
		// stays disabled until the handler receives the reply.
		case R.id.mcv_pub_btn:// 回复消息
			     Log.d(TAG, "------------->>>>>>>>>>>>>>");
			     MapCircleUser user = nearUsers.get(curUserIndex);
			if (!NetUtil.isConnected(this)) {
				ToastFactory.toast(this, R.string.net_error, "info",
						false);
				popPubBtn.setClickable(true);
				break;
			}
			if(!BaseApp.isLogin){
				ToastFactory.toast(this, R.string.no_login, "info", false);
				return;
			}
			String curContent = popEditText.getText().toString();
			if(contentFilter(curContent)){
				popPubBtn.setClickable(false);
				mProgressDialog.show();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("toId", String.valueOf(user.id));
				params.put("userId", mobileUser.id);
				params.put("content", curContent);
				params.put("cityCode", mobileUser.cityCode);
				// Every post sends the fixed value "2" for is_public.
				params.put("is_public", "2");
				Log.d(TAG, " pub-thread-parmas"+params.toString());
				mThreadPool.execute(new PubQuestionThread(params));
			}
			break;
			
		case R.id.mqc_location_btn:
			// Recentres on the stored location at the screen's zoom level.
			mMapController.setZoom(ZOOM_LEVEL);
			mMapController.animateTo(curLocation);
			
			// After a long press, overlays are cleared down to the location overlay, which also
			// drops the long-press marker, and both lists are refetched around the saved lat/lon.
			if(isLongPress){
				isLongPress = false;
				curUserIndex = -1;
				questionPopContainer.setVisibility(View.GONE);
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(mLocationOverlay);
				initNearUserData(String.valueOf(lat), String.valueOf(lon));
				if(!BaseApp.isOutSideProvince){
					initNearAdShop(String.valueOf(lat), String.valueOf(lon));
				}
			}
			
			break;
			
		case R.id.mqc_guide_iv:
			guideiv.setVisibility(View.GONE);
			shareEditor.putBoolean("map_circle_guide_on", false);
			shareEditor.commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拒绝位置信息提示对话框
	 */
	private void disclaimerLocationDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The button labelled 取消 only dismisses; the one labelled 确定 sends the request.
		builder.setMessage("是否清除位置信息并退出？").setTitle("提示 ")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						final LoadingDialog probar = new LoadingDialog(MapQuestionCircle.this);
						probar.setLoadText("正在清除...");
						AjaxParams params = new AjaxParams();
						params.put("userId", mobileUser.id);
						params.put("is_public", "2");
						fh.post("http://app.example:81/cheyouhui/VersionCarinfo/openAddress", params, new AjaxCallBack<String>(){
							@Override
							public void onStart() {
								probar.show();
								super.onStart();
							}
							
							@Override
							public void onSuccess(String t) {
								Log.d(TAG, "设置公开我的位置信息： " + t);
								probar.dismiss();
								// Only an exact "1" reply counts; any other body shows a toast and
								// the screen stays.
								if(t!=null&&"1".equals(t)){
									mobileUser.is_public = 2;
									// QuestionList is started only when none is registered, then
									// this screen exits.
									if(!BaseApp.actManager.containsName("QuestionList")){
										Intent it = new Intent(MapQuestionCircle.this,QuestionList.class);
										startActivity(it);
									}
									BaseApp.exitActivity("MapQuestionCircle");
								}
								else{
									ToastFactory.toast(MapQuestionCircle.this, R.string.response_null, "info");
								}
								super.onSuccess(t);
							}
							
							@Override
							public void onFailure(Throwable t, String strMsg) {
								probar.dismiss();
								super.onFailure(t, strMsg);
							}
						});
					}
				});
		Dialog dialog = builder.create();
		// Not cancelable, so the user has to pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Returns true only for non-null text whose StringUtil.strLength exceeds 4: a length of 4 is
	 * rejected with a toast, 5 passes.
	 */
	private boolean contentFilter(String content){
		boolean result = false;
		if(content==null){
			ToastFactory.toast(this, R.string.qdh_content_null, "info", false);
		}else if (StringUtil.strLength(content)<=4) {
			ToastFactory.toast(this, R.string.qdh_content_short, "info", false);
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapController = mMapView.getController();
		// Degrees become integer microdegrees: lat 31.2 gives 31200000, and the cast truncates any
		// remainder.
		curLocation = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		mMapController.setCenter(curLocation);
		mMapController.setZoom(ZOOM_LEVEL);

		// 实现即时定位
		mLocationOverlay = new MyLocationOverlay(MapQuestionCircle.this, mMapView);
		// The location overlay goes in first; the location button re-adds it after clearing all
		// overlays.
		mMapView.getOverlays().add(mLocationOverlay);
		// The first fix only posts AUTO_LOCATION_REFRESH, which logs.
		mLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				handler.sendMessage(Message.obtain(handler, AUTO_LOCATION_REFRESH));
			}
		});
		
		// The detector is fed through onTouch once the map has this activity as its touch
		// listener.
		mGesture = new GestureDetector(this,new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on any other view return false.
		boolean result = false;
		switch (v.getId()) {
		case R.id.mqc_comment_map:
			// The listener returns false for taps, scrolls and flings, so the map's own handling
			// of those still runs.
			result = mGesture.onTouchEvent(event);
			break;
		}
		return result;
	}
	
	/**
	 * 手势监听器
	 *
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap");
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			Log.d(TAG, "onDown");
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			// Marks the state so the location button later knows to clear overlays and refetch
			// around the saved point.
			isLongPress = true;
			curUserIndex = -1;
			questionPopContainer.setVisibility(View.GONE);
			Log.d(TAG, "onLongPress:x1=>" + e.getX());
			Log.d(TAG, "onLongPress:y1=>" + e.getY());
 
			int X = (int) e.getX();
			int Y = (int) e.getY();
 
			// Converts the touch pixels to a point through the current projection, then
			// microdegrees to degrees: 31200000 becomes 31.2.
			GeoPoint geoPoint = mMapView.getProjection().fromPixels(X, Y);
			float latitude = (float) (geoPoint.getLatitudeE6() / 1E6);
			float longitude = (float) (geoPoint.getLongitudeE6() / 1E6);
			lPressLatitude = latitude;
			lPressLongitude = longitude;
 
			Log.d(TAG, "latitude=>" + latitude);
			Log.d(TAG, "longitude=>" + longitude);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A 50 ms vibration confirms the press; Vibrator.vibrate needs the VIBRATE permission.
			vibrator.vibrate(50); 
 
			// The previous overlays are removed by reference before the new fetches add fresh
			// ones.
			if(items!=null){
				mMapView.getOverlays().remove(items);
			}
			if(adItems!=null){
				mMapView.getOverlays().remove(adItems);
			}
			
			// The lists are emptied at once; each fetch's success replaces them anyway.
			if (nearUsers != null) {
				if(nearUsers.size()>0){
					nearUsers.clear();
				}
			}
			initNearUserData(String.valueOf(lPressLatitude), String.valueOf(lPressLongitude));
			if (nearAdShops != null) {
				if(nearAdShops.size()>0){
					nearAdShops.clear();
				}
			}
			if(!BaseApp.isOutSideProvince){
				initNearAdShop(String.valueOf(lPressLatitude), String.valueOf(lPressLongitude));
			}
			
			Drawable marker=getResources().getDrawable(R.drawable.long_press_center_annotation);
			// Only one long-press marker exists at a time: the old one is removed before the new
			// one is added.
			if(longPressOverlay!=null){
				mMapView.getOverlays().remove(longPressOverlay);
			}
			longPressOverlay = new LongPressOverlay(marker, MapQuestionCircle.this);
			GeoPoint point = new GeoPoint((int)(lPressLatitude * 1E6),(int)(lPressLongitude * 1E6));
			OverlayItem overlayItem = new OverlayItem(point, null, null);
			longPressOverlay.addOverlayItem(overlayItem);
			mMapView.getOverlays().add(longPressOverlay);
			
			mMapController.setCenter(point);
			mMapController.animateTo(point);
			super.onLongPress(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(TAG, "onSingleTapUp");
			return false;
		}
	}
	
	/**
	 * Set by onLongPress and cleared by the location button, which uses it to decide whether to
	 * refetch.
	 */
	private boolean isLongPress = false;
	private LongPressOverlay longPressOverlay;

	/**
	 * 获取附近用户数据
	 * @param mlat
	 * @param mlon
	 */
	private void initNearUserData(String mlat, String mlon) {
		// Posts the coordinates as strings; a Gson TypeToken parses the reply into the user list.
		AjaxParams params = new AjaxParams();
		params.put("latitude", String.valueOf(mlat));
		params.put("longitude", String.valueOf(mlon));
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());
		fh.post("http://app.example:81/cheyouhui/QuestionFive/nearby", params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						// The spinner is shown only while the screen is visible.
						if(proBar.getVisibility()==View.GONE&&isVisible){
							proBar.setVisibility(View.VISIBLE);
						}
						super.onStart();
					}
					
					@Override
					public void onSuccess(String t) {
						Log.i(TAG, "附近的用户： " + t);
						Type type = new TypeToken<List<MapCircleUser>>() {}.getType();
						// The list is replaced even when the screen is hidden; only the overlay
						// and toast are skipped then.
						nearUsers = (List<MapCircleUser>) GsonUtil.json2List(t, type);
						proBar.setVisibility(View.GONE);
						if (nearUsers != null&&isVisible) {
							addNearUserOverItem();
						}
						else if(isVisible){
							ToastFactory.toast(MapQuestionCircle.this, "该区域暂用户公开位置", "info");
						}
						super.onSuccess(t);
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// A failed fetch only hides the spinner, leaving nearUsers as it was.
						proBar.setVisibility(View.GONE);
					}
				});
	}
	
	/**
	 * 初始化获取附近广告商家
	 * @param mlat
	 * @param mlon
	 */
	private void initNearAdShop(String mlat, String mlon){
		// Unlike the user fetch, this shows no spinner and has no failure handling.
		AjaxParams params = new AjaxParams();
		params.put("latitude", String.valueOf(mlat));
		params.put("longitude", String.valueOf(mlon));
		Log.d(TAG, "获取附近广告商家请求参数 : " + params.toString());
		fh.post("http://app.example:81/cheyouhui/BusinessUser/nearbsnsaction", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						Log.i(TAG, "附近的广告商户： " + t);
						Type type = new TypeToken<List<MapAdShop>>() {}.getType();
						nearAdShops = (List<MapAdShop>) GsonUtil.json2List(t, type);
						if (nearAdShops != null&&isVisible) {
							addNearAdShopOverItem();
						}
						super.onSuccess(t);
					}
				});
	}

	/**
	 * The latest overlays, kept so a long press can remove them; each successful fetch builds a
	 * new object.
	 */
	MapCircleUserOverItem items = null;
	MapCircleAdShopOverItem adItems = null;
	/**
	 * 添加附近用户图层
	 */
	private void addNearUserOverItem() {
		Drawable marker = getResources().getDrawable(R.drawable.map_male);
		int[] shopIconInfo = ScreenUtil.getShopLocationIconInfo(BaseApp.screenTypes);
		// The bounds array from ScreenUtil gives width in [0] and height in [1] for the marker.
		marker.setBounds(0, 0, shopIconInfo[0], shopIconInfo[1]);
		items = new MapCircleUserOverItem(this, marker,nearUsers);
		// Marker taps are routed to onOverItemClick, which opens the reply panel.
		items.setPopClick(onOverItemClick);
		mMapView.getOverlays().add(items);
		// Each completed user fetch animates the map to curLocation.
		mMapController.animateTo(curLocation);
		// Gestures, long press included, start reaching onTouch only after an overlay has been
		// added.
		mMapView.setOnTouchListener(this);
	}

	/**
	 * 添加附近广告商家
	 */
	private void addNearAdShopOverItem() {
		Log.d(TAG, "附近广告商家" + nearAdShops.toString());
		Drawable marker = getResources().getDrawable(R.drawable.map_ad_shop);
		int[] shopIconInfo = ScreenUtil.getShopLocationIconInfo(BaseApp.screenTypes);
		marker.setBounds(0, 0, shopIconInfo[0], shopIconInfo[1]);
		adItems = new MapCircleAdShopOverItem(this, marker, nearAdShops);
		mMapView.getOverlays().add(adItems);
		mMapView.setOnTouchListener(this);
		mMapController.animateTo(curLocation);
	}

	/**
	 * 
	 * @ClassName: PubQuestionThread
	 * @Description: 发布提问线程
	 */
	class PubQuestionThread implements Runnable {
		/**
		 * Form fields built in onClick: toId, userId, content, cityCode and is_public.
		 */
		private Map<String, String> params;

		public PubQuestionThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			hcUtil.connect("http://app.example:81/cheyouhui/Question/newAskQuestion", params,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							Log.d(TAG, "pub-question-response："+response);

							// A non-network response leads to REQUEST_TIME_OUT; an integer reply
							// other than 0 leads to success, and "0" or a non-integer such as "ok"
							// stays 0 and leads to failure.
							if (StringUtil.isNetResponse(response)) {
								int responseCode = 0;
								try{
									responseCode = Integer.valueOf(response);
								}catch(Exception e){
									e.printStackTrace();
								}
								if(responseCode!=0){
									handler.sendEmptyMessage(POST_COMMENT_SUCCESS);
								}
								else{
									handler.sendEmptyMessage(POST_COMMENT_FAILED);
								}
							} else {
								handler.sendEmptyMessage(REQUEST_TIME_OUT);
							}
						}
					});
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back key down the screen is exited through BaseApp, and the event still goes to the
		// superclass.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("MapQuestionCircle");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private MapCircleUserOverItem.OnPopClickListender mPopClickListener = new MapCircleUserOverItem.OnPopClickListender() {
		public void onclick(View v, int position) {
		}
	};
	
	private MapCircleUserOverItem.OnOverItemClick onOverItemClick = new MapCircleUserOverItem.OnOverItemClick() {		
		@Override
		public void onclick(int index) {
			Log.e(TAG,"---------------->>>>>>>>>>>>>>>" + index);
			// Nothing is posted when the same user is tapped while the panel is open, so the draft
			// reply is kept, because CHANGE_CURRENT_INDEX clears the text.
			if(curUserIndex != index || questionPopContainer.getVisibility() == View.GONE){
				curUserIndex = index;
				handler.sendEmptyMessage(CHANGE_CURRENT_INDEX);
			}
		}
	};
}
