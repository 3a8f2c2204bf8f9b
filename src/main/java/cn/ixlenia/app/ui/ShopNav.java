/*
 * Shows a shop on a map, draws a driving route to it from the last saved position, and offers
 * buttons to open an external map app or the dialer. onCreate runs initBase, initUI, initData and
 * initListen in that order. initBase reads the saved position and the shop fields from the
 * launching Intent, whose extra keys depend on the from_map flag. initData ends in initMap, which
 * sets the start and end GeoPoints and then queues the route query on a pool thread. That worker
 * stores its result in the shared routes field and posts SUCCESS or FAILED to the main-thread
 * handler, which adds the first route as an overlay and fills in the distance.
 */
package cn.ixlenia.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.widget.ToastFactory;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.RouteMessageHandler;
import com.amap.mapapi.map.RouteOverlay;
import com.amap.mapapi.route.Route;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * @ClassName: ShopNav
 * @Description: 导航页面
 */
public class ShopNav extends MapActivity implements View.OnClickListener,
		RouteMessageHandler {

	private static final String TAG = "ShopsNav";

	
	private TextView titleTv, addressTv, distanceTv;

	private ImageButton backBtn, homeBtn;

	private Button startBtn, phoneBtn;

	private MapView mapView;

	private MapController mapController;

	private GeoPoint startPoint, endPoint;// 导航起点终点经纬度
	private RouteOverlay routeOverlay;
	private List<Route> routes;
	
	/**
	 * Pool that runs the blocking route lookup away from the main thread.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();

	// 网络线程相应代号
	private final int SUCCESS = 1, FAILED = 2;

	private Intent intent;
	/**
	 * Only businessTel has an initializer; on the list-entry path it stays empty, while the phone
	 * button is hidden.
	 */
	private String businessName, businessAdress, businessLon, businessLat,businessTel ="";
	/**
	 * Microdegrees (degrees × 1E6), as GeoPoint expects; onClick divides them by 1E6 to get
	 * degrees back.
	 */
	private int poiBusinessLon, poiBusinessLat;// 地图点击poi传过来的经度与纬度
	private float distance_num = 0;// 导航距离
	private boolean dataFromMap = false;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Fallback start position, used only when the czfw_nav preferences hold no lon or lat value.
	 */
	private double lat = 36.665986, lon = 117.047607;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_nav_v);
		initBase();
		initUI();
		initData();
		initListen();
	}

	// 初始化基本数据
	private void initBase() {
		BaseApp.actManager.putActivity("ShopsNav", this);

		sharedPreferences = getSharedPreferences("czfw_nav",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Preferences store floats, so the double default is narrowed and the value read back
		// keeps only float precision.
		lon = sharedPreferences.getFloat("lon", (float) lon);
		lat = sharedPreferences.getFloat("lat", (float) lat);

		intent = getIntent();
		dataFromMap = intent.getBooleanExtra("from_map", false);

		// from_map selects the key set: capitalised keys with integer microdegree coordinates, or
		// lowercase keys with coordinates as decimal-degree strings.
		if (dataFromMap) {
			// 收藏商户或者首页地图中转进来的数据
			businessName = intent.getStringExtra("Business_name");
			// An empty address becomes a placeholder; a missing extra stays null, because equals
			// on the literal returns false for null.
			if ("".equals(intent.getStringExtra("Business_dress"))) {// 商家地址
				businessAdress = "暂无";
			} else {
				businessAdress = intent.getStringExtra("Business_dress");
			}
			if ("".equals(intent.getStringExtra("Business_tel"))) {// 商家电话
				businessTel = "暂无电话";
			} else {//含有分号，只读取第一个
				businessTel = intent.getStringExtra("Business_tel");
				if(businessTel.contains(";")){
					// Keeps only the first number when several are joined by semicolons, e.g.
					// "123;456" becomes "123".
					businessTel = businessTel.substring(0, businessTel.indexOf(";"));
					Log.d(TAG, "含有分号不只一个电话号码" +  businessTel.indexOf(";") +"----------" + businessTel);
				}
			}
			// A missing coordinate defaults to 0.
			poiBusinessLat = intent.getIntExtra("Business_lat", 0);
			poiBusinessLon = intent.getIntExtra("Business_lon", 0);
		} else {
			// 首页商户列表项进来的数据
			businessName = intent.getStringExtra("business_name");
			businessAdress = intent.getStringExtra("business_address");
			businessLon = intent.getStringExtra("business_lon");
			businessLat = intent.getStringExtra("business_lat");
		}

		Log.d(TAG, "得到的参数：" + businessName + "-------" + businessAdress + "----"+businessTel
				+ "------" + poiBusinessLat + "----" + poiBusinessLon);

	}

	// 初始化控件
	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);

		startBtn = (Button) findViewById(R.id.spn_start_btn);
		phoneBtn = (Button) findViewById(R.id.spn_phone_btn);

		addressTv = (TextView) findViewById(R.id.spn_address_tv);
		distanceTv = (TextView) findViewById(R.id.spn_distance_tv);

		mapView = (MapView) findViewById(R.id.spn_nav_map);
		
		// Only the from_map path carries a phone number, so the button is hidden otherwise.
		if(dataFromMap){//显示电话
			phoneBtn.setVisibility(View.VISIBLE);
		}else{
			phoneBtn.setVisibility(View.GONE);
		}
	}

	// 设置数据
	private void initData() {
		titleTv.setText(businessName);
		// The layout text is used as a format pattern, so it must hold a placeholder such as %s
		// for the address.
		String address = addressTv.getText().toString();
		address = String.format(address, businessAdress);
		addressTv.setText(address);
		
		phoneBtn.setText(businessTel);

		// 初始化地图配置
		initMap();
	}

	// 初始化地图配置
	private void initMap() {
		mapController = mapView.getController();
		mapController.setZoom(BaseApp.ZOOM_LEVEL_15);
		
		//绘制路线
		drawRoute();
		//路线网络查询
		mThreadPool.execute(new getRouteThread());
	}

	//绘制路线
	private void drawRoute(){
		Log.d(TAG, "执行到这儿了吗？");
		// Degrees are scaled to microdegrees and truncated by the int cast, e.g. lat 36.665986
		// gives 36665986.
		startPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		
		// 商户点的经纬度
		if (dataFromMap) {// 收藏商户或者是首页地图
			endPoint = new GeoPoint(poiBusinessLat, poiBusinessLon);
		} else {// 首页列表
			// Double.parseDouble throws if the list-entry coordinate strings are missing or not
			// numeric.
			endPoint = new GeoPoint(
					(int) (Double.parseDouble(businessLat) * 1E6),
					(int) (Double.parseDouble(businessLon) * 1E6));
		}
		
		//设置地图选中点
		mapController.setCenter(startPoint);
			
		Log.d(TAG, "路线啊1111");
	}
	
	// 导航按钮、电话按钮事件监听
	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);

		// The placeholder set in initBase marks a missing number; the button then gets no listener
		// and is made unclickable.
		if ("暂无电话".equals(businessTel)) {
			Log.d(TAG, "没有电话号码");
			phoneBtn.setClickable(false);
		} else {
			phoneBtn.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("ShopsNav");
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			break;

		case R.id.spn_start_btn:
			Log.d(TAG, "跳转到导航页面-------");
			try{
				
				String geoString = null;
				
				if (dataFromMap) {//收藏商户或首页跳转
					
					// Converts microdegrees back to degrees for the URI, e.g. 36665986 / 1E6 gives
					// "36.665986".
					String  lali = poiBusinessLat/1E6 +"";//纬度
					String  loli = poiBusinessLon/1E6 +"";//经度
					// A geo URI of the form geo:0,0?q=lat,lng(label) asks a map app to show the
					// point with the shop name as its label.
					geoString = "geo:0,0?q=" +lali + "," + loli + "("
							+ businessName + ")";
				}else {//首页跳转地图导航(只定位纬度和经度地址显示不出电话号码)
					geoString = "geo:0,0?q=" + businessLat + "," + businessLon + "("
							+ businessName + ")";
				}
				
				Intent intentMap = new Intent(Intent.ACTION_VIEW);
				Log.d(TAG, "geo is :" + geoString);
				Uri u = Uri.parse(geoString);
				intentMap.setData(u);
				startActivity(intentMap);
				
			}catch(ActivityNotFoundException e){
				// Reached when no installed activity handles the geo URI.
				ToastFactory.toast(this, "你没有安装地图类软件（百度地图，谷歌地图...)", "info", false);
			}
			
			break;

		case R.id.spn_phone_btn:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Uri uri = Uri.parse("tel:" + businessTel);
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	
	private class getRouteThread implements Runnable{

		@Override
		public void run() {
			Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint,endPoint);
			try {
				// Blocking network call with 10 as its third argument; the result goes into the
				// shared field that the handler reads later on the main thread.
				routes = Route.calculateRoute(ShopNav.this, fromAndTo, 10);
				Log.d(TAG, "获取的路线:" + routes);
					
				
				// A null or empty result posts nothing, so the distance text keeps its unformatted
				// layout value.
				if (routes != null && routes.size() > 0) {
					
					handler.sendEmptyMessage(SUCCESS);
				}
				
			} catch (AMapException e) {
				e.printStackTrace();
				Log.d(TAG, "异常：" + e.getMessage());
				// Any AMapException is reported to the main thread as FAILED.
				handler.sendEmptyMessage(FAILED);
			}
			
		}
		
	}
	
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread, where
	 * views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				//如果没有路线数据，不画路线图
				if (routes.size()>0) {
					routeOverlay = new RouteOverlay(ShopNav.this,routes.get(0));
					//覆盖物增加时的缩放
					routeOverlay.enableDrag(false);
					routeOverlay.registerRouteMessage(ShopNav.this);
					routeOverlay.addToMap(mapView);
					// The first route's length is divided by 1000.0, e.g. a length of 12345
					// becomes 12.345.
					distance_num = (float) (routes.get(0).getLength() / 1000.0);
				}
				
				String distance = distanceTv.getText().toString();
				Log.d(TAG, "全长：" + distance_num);
				// The number is passed as a string, so the layout pattern needs a %s placeholder.
				distance = String.format(distance, distance_num+"");
				Log.d(TAG, "导航距离：" + distance_num);
				distanceTv.setText(distance);
				
				break;
			case FAILED:
				ToastFactory.toast(ShopNav.this, "路线获取失败", "info", false);
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Route callbacks required by RouteMessageHandler; none reacts, and onRouteEvent returns
	 * false.
	 */
	@Override
	public void onDrag(MapView arg0, RouteOverlay arg1, int arg2, GeoPoint arg3) {

	}

	@Override
	public void onDragBegin(MapView arg0, RouteOverlay arg1, int arg2,
			GeoPoint arg3) {

	}

	@Override
	public void onDragEnd(MapView arg0, RouteOverlay arg1, int arg2,
			GeoPoint arg3) {

	}

	@Override
	public boolean onRouteEvent(MapView arg0, RouteOverlay arg1, int arg2,
			int arg3) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removes this screen from the activity manager and still lets the default back handling
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("ShopsNav");
		}
		return super.onKeyDown(keyCode, event);
	}
}
