/*
 * Shows one monitoring point's details and location on a map. The intent extras choose one of two
 * endpoints and the request parameters, and a pooled task posts the request and parses the JSON
 * reply into monitorDetail. The reply reaches the main-thread handler as a message code, and the
 * handler fills the text views and recenters the map through refreshMap. The map view and
 * controller are static and shared across instances. The share dialog builds its text from the
 * name plus whatever detail has arrived.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MonitorDetail;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.map.MyLocationOverlay;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class OMonitoringPoint extends MapActivity implements View.OnClickListener {

	private static final String TAG = "MonitoringPoint";
	
	private ImageButton backBtn;
	
	private ImageButton homeBtn;
	
	private TextView nameTv;
	
	private TextView descriptTv;
	
	private TextView countTv;
	
	private TextView titleTv;
	
	private ProgressBar myProgressBar;
	
	private MonitorDetail monitorDetail;
	
	/**
	 * Read from the "type" extra with a default of 2; a value equal to ACTIVITY_FROM_NEWS (3)
	 * switches the request to the second endpoint and a name-based parameter.
	 */
	private int type;  //type == 2 
	
	private String monitorId; //id == WFID
	
	private String monitorName;

	/**
	 * Format string from a resource, filled in showShareDialog with the name, wfxw, total and an
	 * empty fourth argument.
	 */
	private static String shareTxt;

	private HttpConnectionUtil hcUtil;
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	
	//地图相关参数
	public static MapView mMapView;

	public static MapController mMapController;

	private GeoPoint monitorLocation;

	/**
	 * Higher levels show more detail: BIG is the initial view, SMALL is used after a city-table
	 * match, and SMALL_TWO is used when exact coordinates parse.
	 */
	private static int ZOOM_LEVEL_BIG = 9;
	private static int ZOOM_LEVEL_SMALL = 10; // 省市京津沪

	private static int ZOOM_LEVEL_SMALL_TWO = 13; //级别大于区县
	
	private Button shareBtn;
	
	private static int ACTIVITY_FROM_NEWS = 3;
	
	private final int DATA_GET_SUCCESS = 1;
	
	private final int DATA_GET_FAILED = 2;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread even when the worker sends the code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_GET_SUCCESS:
				// An empty violation text falls back to a resource string.
				if(!StringUtil.empty(monitorDetail.wfxw)){
					Log.d(TAG, "监控点类型："+monitorDetail.wfxw);
					descriptTv.setText(monitorDetail.wfxw);
				}else{
					descriptTv.setText(getString(R.string.mtp_no_wfxw));
				}
				// An empty total leaves countTv with whatever text the layout gave it.
				if(!StringUtil.emptyAll(monitorDetail.total))
					countTv.setText(monitorDetail.total);
				myProgressBar.setVisibility(View.GONE);
				homeBtn.setVisibility(View.VISIBLE);
				
				// refreshMap dereferences monitorDetail, which only this case guarantees is
				// non-null.
				refreshMap();
				break;
			case DATA_GET_FAILED:
				ToastFactory.toast(OMonitoringPoint.this, R.string.net_error, "info", false);
				myProgressBar.setVisibility(View.GONE);
				homeBtn.setVisibility(View.VISIBLE);
				break;
			// Unlike the other cases, this one leaves the progress bar visible and the home button
			// hidden.
			case ERROR_:
				ToastFactory.toast(OMonitoringPoint.this, R.string.data_error, "error", false);
				break;
			case NET_ERROR: 
				ToastFactory.toast(OMonitoringPoint.this, R.string.net_error, "info", false);
				myProgressBar.setVisibility(View.GONE);
				homeBtn.setVisibility(View.VISIBLE);
				break;
			case EXIT:
				BaseApp.exitActivity("MonitoringPoint");
				break;
			default:
				myProgressBar.setVisibility(View.GONE);
				homeBtn.setVisibility(View.VISIBLE);
				break;
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initBase already starts the request before any view exists; this works because messages
		// are only handled after onCreate returns on the main thread. initUI must run before
		// initData and initListen, which use its views.
		setContentView(R.layout.monitoring_point_v);
		
		initBase();
		initUI();
		initData();
		initListen();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Compares contexts so that only the instance owning the shared static map clears it.
		if (mMapView != null && mMapView.getContext() == this) {
			mMapView = null;
			mMapController = null;
		}
		super.onDestroy();
	}

	private void initBase() {
		BaseApp.actManager.putActivity("MonitoringPoint", this);
		hcUtil = new HttpConnectionUtil();
		type = getIntent().getIntExtra("type", 2);
		monitorId = getIntent().getStringExtra("WFID");
		monitorName = getIntent().getStringExtra("WFDZ");
		shareTxt = getString(R.string.mtp_share_text);
		// Must follow the extras above, because the request parameters come from type, monitorId
		// and monitorName.
		initMonitorData();
	}
	
	private void initUI() {
		titleTv = (TextView)findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton)findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton)findViewById(R.id.nav_home_btn);
		myProgressBar = (ProgressBar)findViewById(R.id.nav_progress_pb);
		nameTv = (TextView)findViewById(R.id.mtp_name_tv);
		descriptTv = (TextView)findViewById(R.id.mtp_descript_tv);
		countTv = (TextView)findViewById(R.id.mtp_count_tv);
		shareBtn = (Button)findViewById(R.id.mtp_share_btn);
		mMapView = new MapView(this);
		((ViewGroup) shareBtn.getParent()).addView(mMapView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		initMap();
		
	}
	
	private void initData() {
		titleTv.setText(R.string.mtp_title);
		// The home button stays hidden and the progress bar spins until the handler processes a
		// result code.
		homeBtn.setVisibility(View.GONE);
		myProgressBar.setVisibility(View.VISIBLE);
		nameTv.setText(monitorName);
	}
	
	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("MonitoringPoint");
			finish();
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(OMonitoringPoint.this);
			break;
		case R.id.mtp_share_btn:
			showShareDialog();
			break;
		default:
			break;
		}
	}
	//显示分享对话框
	private void showShareDialog() {
		final CharSequence[] items = {"微博分享","短信分享","更多"};
		AlertDialog dialog = new AlertDialog.Builder(this)  
		  .setTitle("分享违章点")
		  .setIcon(R.drawable.shar_icon)
		  .setItems(items,
		    new DialogInterface.OnClickListener() {  
		     @Override  
		     public void onClick(DialogInterface dialog, int item) {
		    	 Log.d(TAG, "shareText before :"+shareTxt);
		    	 // If no detail has arrived yet, the violation and count slots get empty strings
		    	 // instead.
		    	 String shareStr = String.format(shareTxt, monitorName,
		    			 monitorDetail != null ? monitorDetail.wfxw : "",
		    			 monitorDetail != null ? monitorDetail.total : "","");
		    	 Log.d(TAG, "shareText after:"+shareStr);
		    	 switch (item) {
				case 0://weibo分享
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// A missing client that handles this scheme, or any other failure, lands
						// in the catch block and shows a toast.
						Uri uri = Uri.parse("sinaweibo://sendweibo?content="+URLEncoder.encode(shareStr));
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) {
						ToastFactory.toast(OMonitoringPoint.this, "你没没有安装微博客户端", "info", false);
					}
					break;
				case 1://短信分享
					// "smsto:" with no recipient opens a messaging app that has only the body
					// prefilled.
					Uri uri = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", shareStr);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ToastFactory.toast(OMonitoringPoint.this, "没有可用的短信应用", "info", false);
					}
					break;
				case 2://更多
					showShareMore(OMonitoringPoint.this, shareStr);
					break;
				default:
					break;
				}
		     }
		    })  
		  .create();
		dialog.show();
	}
	     
	/**
	 * Sends plain text through the system chooser, repeating the text as the subject after a
	 * prefix.
	 */
	public static void showShareMore(Activity context,String title) {   
	     Intent intent=new Intent(Intent.ACTION_SEND);   
	     intent.setType("text/plain");   
	     intent.putExtra(Intent.EXTRA_SUBJECT, "分享："+title);   
	     intent.putExtra(Intent.EXTRA_TEXT, title);     
	     context.startActivity(Intent.createChooser(intent, "选择分享"));   
	 }   
	
	private void refreshMap() {
		float lat = 0;
		float lon = 0;
		boolean isResfresh = false;
		int curZoom = ZOOM_LEVEL_SMALL;
		// Exact coordinates come first; if either string is empty or fails to parse, isResfresh
		// stays false and the city lookup is tried.
		if(!StringUtil.emptyAll(monitorDetail.Monitoring_Latitude) && !StringUtil.emptyAll(monitorDetail.Monitoring_Longitude)){
			try {
				lat = Float.valueOf(monitorDetail.Monitoring_Latitude);
				lon = Float.valueOf(monitorDetail.Monitoring_Longitude);
				curZoom = ZOOM_LEVEL_SMALL_TWO;
				isResfresh = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(!isResfresh && !StringUtil.emptyAll(monitorDetail.city)){
			Log.d(TAG, "My location city: "+ monitorDetail.city);
			String[] cityLocations = getResources().getStringArray(R.array.citys_locations);
			
			for(int i=0; i < cityLocations.length;i++){
				// Each array entry is read as "name,lat,lon" and matched by prefix on the trimmed
				// city; for example, an entry "CityA,36.6,117.0" gives lat 36.6 and lon 117.0,
				// with curZoom left at ZOOM_LEVEL_SMALL.
				if(cityLocations[i].startsWith(monitorDetail.city.trim())){
					Log.d(TAG, "My location city 2 : "+ cityLocations[i]);
					String[] curLocationInfo = cityLocations[i].split(",");
					Log.d(TAG, "My location city 3 : "+ Arrays.toString(curLocationInfo));
					try {
						lat = Float.valueOf(curLocationInfo[1]);
						lon = Float.valueOf(curLocationInfo[2]);
						isResfresh = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stops at the first prefix match even if its numbers failed to parse, leaving
					// the map where it was.
					break;
				}
			}
		}
		
		Log.d(TAG, "My location is lat: "+ lat + "  || lon :" + lon);
		
		if (isResfresh && mMapController != null) {
			// GeoPoint takes microdegrees, so lat 36.662911 becomes 36662911.
			monitorLocation = new GeoPoint((int) (lat * 1E6),
					(int) (lon * 1E6));
			mMapController.animateTo(monitorLocation);
			mMapController.setZoom(curZoom); // 等级越高,地图越详细

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.monitor_mark);
			// Clearing first keeps exactly one marker, replacing the one added in initMap.
			mMapView.getOverlays().clear(); // 移除所有图层
			mMapView.getOverlays().add(
					new MyLocationOverlay(this, monitorLocation, bmp, monitorName));
		}
	}

	private void initMap() {
		// 获取地图控制器
		mMapController = mMapView.getController();
		// 设置初始经纬度
		monitorLocation = new GeoPoint(36662911, 116998798); 
		// 设置地图中心点
		mMapController.setCenter(monitorLocation);
		// 设置地图初始缩放等级
		mMapController.setZoom(ZOOM_LEVEL_BIG); // 等级越高,地图越详细
		// 地图可拖动
		mMapView.setMapMoveEnable(true);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.monitor_mark);		
		// Places an initial marker labelled with monitorName at the default point.
		mMapView.getOverlays().add(
				new MyLocationOverlay(this, monitorLocation, bmp, monitorName));
		
	}
	
	/**
	 * Static and rewritten on every initMonitorData call, so all instances share the latest
	 * endpoint; the task reads it when it runs.
	 */
	private static String CUR_URL = "http://api.service.example:81/cheyouhui/MobileCarDriving/myPeccancy";  //by default
	
	private void initMonitorData(){
		HashMap<String, String> params = new HashMap<String, String>();
		if(type != ACTIVITY_FROM_NEWS){
			CUR_URL = "http://api.service.example:81/cheyouhui/MobileCarDriving/myPeccancy";
			params.put("WFID", monitorId);
			params.put("type", String.valueOf(type));
			Log.d(TAG, "request params"+params.toString());
		}else{
			params.put("Monitoring_point_name", monitorName);
	        CUR_URL="http://api.service.example:81/cheyouhui/TrafficAdvisory/myPeccancy";
		}
		// When there is no connection, no task is queued and the handler shows the network error
		// straight away.
		if(NetUtil.isConnected(this))
			mThreadPool.execute(new GetPointInfoThread(params));
		else
			handler.sendEmptyMessage(NET_ERROR);
	}
	
	/**
	 * Runs on the pool; its callback stores the parsed detail in the activity field before sending
	 * the code the handler reads.
	 */
	class GetPointInfoThread implements Runnable{

		private Map<String, String> params;

		public GetPointInfoThread(HashMap<String, String> params) {
			Log.d(TAG, "cur-url is :"+CUR_URL);
			this.params = params;
		}

		@Override
		public void run() {
			hcUtil.connect(CUR_URL, params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
				
				@Override
				public void execute(String response) {
					Log.d(TAG, "monitor-http -response："+response);
					// An empty reply is reported as NET_ERROR, and JSON that parses to null is
					// reported as DATA_GET_FAILED.
					if(!StringUtil.empty(response)){
						monitorDetail = (MonitorDetail) GsonUtil.json2Object(response, MonitorDetail.class);
						Log.d(TAG, "monitor-data-response："+String.valueOf(monitorDetail));
						if(monitorDetail != null){
							handler.sendEmptyMessage(DATA_GET_SUCCESS);
						}else{
							handler.sendEmptyMessage(DATA_GET_FAILED);
						}
					}else{
						handler.sendEmptyMessage(NET_ERROR);
					}
				}
			});
		}
	}

	/**
	 * These codes share a switch with DATA_GET_SUCCESS (1) and DATA_GET_FAILED (2), so all the
	 * values must stay distinct.
	 */
	private static final int NET_ERROR = 16;
	private static final int ERROR_ = 0;//json parse error
	
	private static final int EXIT = 17;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removes the activity from the app's registry on the back key; the super call then still
		// runs the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {  
			BaseApp.exitActivity("MonitoringPoint");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//setting service
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String REDIRECT_URL = "http://weibo.com/u/YOUR_USER_ID";
}
