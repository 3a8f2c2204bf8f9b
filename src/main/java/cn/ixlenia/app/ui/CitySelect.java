/*
 * Shows a two-tab, expandable list of city groups fetched over HTTP and returns the picked city to
 * the calling activity as its result. onCreate wires the views, then initData posts a
 * GetCityStrThread to a thread pool. That runnable sends two POST requests, parses each reply into
 * a CityData list, and signals the main-thread handler with SUCCESS, FAILED or NET_FAILED. On
 * SUCCESS the handler binds the type-1 list, and the radio group then swaps the adapter between
 * the two lists held in one. Picking a child fills the result intent, may save a fallback
 * coordinate to preferences, and closes the screen through BaseApp.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.CitySelectAdapter;
import cn.ixlenia.app.entities.CityData;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class CitySelect extends Activity {
	private static final String TAG = "CitySelect";
	private TextView titleTv;
	private ImageButton backBtn,homeBtn;
	private ToggleButton selButton;
	private ExpandableListView expandableList;
	private ProgressBar proBar;
	
	private HttpConnectionUtil hcUtil;
	CitySelectAdapter adapter;
	
	/**
	 * These are the message codes for the handler. initData posts NET_FAILED directly when there
	 * is no connection, and the worker posts the other two.
	 */
	private static final int SUCCESS =1;
	private static final int FAILED =2;
	final private int NET_FAILED =3;
	
	/**
	 * This is the group expanded after the type-1 list is bound. SUCCESS is sent only when that
	 * list has at least one group, so the first bind always has a group at this index.
	 */
	private static final int SHAN_DONG_GROUP_INDEX =0;
	
	/**
	 * Both a picked city and the back button pass this same code to setResult, so the caller tells
	 * them apart by the "is" extra.
	 */
	public static final int RESULET_CODE =0;
	
	private CityData cityData;
	
	private TextView titleYet,titleNoyet;
	private RadioGroup tabRg;
	/**
	 * The worker thread fills these from the type-2 and type-1 replies respectively. Each stays
	 * null until its reply parses.
	 */
	ArrayList cityDataListNoYet;
	ArrayList cityDataListYet;
	/**
	 * This is the list currently bound to the adapter. The child-click listener indexes into it by
	 * group position, so it must be reassigned together with the adapter.
	 */
	List<CityData> one = new ArrayList<CityData>();
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();	
	/** 用户设置文件 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor shareEditor;
	/**
	 * The handler is created on the thread that builds the activity, so messages posted from the
	 * worker are handled where views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				tabRg.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.GONE);
				titleYet.setTextSize(18);
				titleNoyet.setTextSize(16);
				// The type-1 list is the default tab, matching the larger text size given to
				// titleYet just above.
				one = cityDataListYet;
				adapter = new CitySelectAdapter(CitySelect.this, one);
				expandableList.setAdapter(adapter);
				expandableList.expandGroup(SHAN_DONG_GROUP_INDEX); // 这里是展开了第一项
				expandableList.setVisibility(View.VISIBLE);
				// The tab labels are set only once data has arrived, at the same moment the tab
				// group becomes visible.
				createdata();
				break;
			case FAILED:
				ToastFactory.toast(CitySelect.this, "获取城市信息失败 请稍后再试", "error");
				proBar.setVisibility(View.GONE);
				break;
			case NET_FAILED:
				ToastFactory.toast(CitySelect.this, R.string.net_error, "error");
				proBar.setVisibility(View.GONE);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_new_v);
		// The order matters: initData and initListen use the views found in initUI and the
		// preferences opened in initBase.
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
	/**
	 * 初始化基本内容
	 */
	private void initBase(){
		// The activity is registered under the same key that is later passed to
		// BaseApp.exitActivity when the screen closes.
		BaseApp.actManager.putActivity("CitySelect",this);
		hcUtil = new HttpConnectionUtil();
		preferences = this.getSharedPreferences("czfw_nav", Context.MODE_PRIVATE);
	}
	/**
	 * 初始化UI
	 */
	private void initUI(){
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		proBar = (ProgressBar) findViewById(R.id.sct_progress_pb);
		expandableList = (ExpandableListView) findViewById(R.id.sct_list_elv);
		
		titleYet = (TextView) this.findViewById(R.id.cs_new_mlg_no_solve_rb);
		titleNoyet = (TextView) this.findViewById(R.id.cs_new_mlg_ok_solve_rb);
		tabRg = (RadioGroup) this.findViewById(R.id.cs_new_mlg_tab_rg);
	}
	/**
	 * 加载数据
	 */
	private void initData(){
		titleTv.setText("选择城市");
		homeBtn.setVisibility(View.GONE);
		Map<String, String> yetCode = new HashMap<String, String>();
		Map<String, String> noyetCode = new HashMap<String, String>();
		// The "type" value is the only difference between the two requests: "1" fills
		// cityDataListYet and "2" fills cityDataListNoYet.
		yetCode.put("type", "1");
		noyetCode.put("type", "2");
		// With no connection no request is made, and the handler only hides the progress bar and
		// shows the network error toast.
		if (NetUtil.isConnected(this)) {
			mThreadPool.execute(new GetCityStrThread(yetCode,noyetCode));
		}else {
			handler.sendEmptyMessage(NET_FAILED);
		}
	}
	/**
	 * 设置事件监听
	 */
	private void initListen(){
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
					 String cityCode = null;
					 String cityName = null;
					 String lat,lon;
				     // groupPosition and childPosition index the list in one, which is the list
				     // the current adapter was built from.
				     cityData = one.get(groupPosition);
				     cityCode = cityData.cities.get(childPosition).city_code;
				     String cityInfo = cityData.cities.get(childPosition).info;
				     // The name is read only when a code exists. Without a code both stay null and
				     // the else branch shows the reselect toast.
				     if (cityCode!=null) {
				    	 cityName = cityData.cities.get(childPosition).city;
				    	 Log.d(TAG, "----cityCode:"+cityCode+"--cityName:"+cityName+"--cityInfo:"+cityInfo);
					}
				     if (cityCode!=null&&cityName!=null) {
				    	 // A stored 0, or a missing key read with default 0, becomes an empty
				    	 // string. The fallback below therefore runs only when neither coordinate
				    	 // has been saved.
				    	 lat = preferences.getFloat("lat", 0) != 0 ? preferences.getFloat("lat", 0)+"" : "";
				    	 lon = preferences.getFloat("lon", 0) != 0 ? preferences.getFloat("lon", 0)+"" : "";
				    	 if(StringUtil.emptyAll(lat)&&StringUtil.emptyAll(lon)){
				    		 Log.d(TAG, "Loaction is failed in home  --------");
				    			float curLat = 0.0f;
				    			float curLon = 0.0f;
				    			// 从内置城市坐标表中查找所选城市的经纬度
				    			String[] citysStrArr = getResources().getStringArray(R.array.citys_locations);
				    			int i = 0;
				    			// Entries are comma-separated, with the name first, latitude
				    			// second and longitude third, and the first entry whose text
				    			// begins with cityName wins. For "Name,1.5,2.5", curLat becomes
				    			// 1.5 and curLon 2.5.
				    			for (;i<citysStrArr.length;i++) {
				    				if(citysStrArr[i].startsWith(cityName)){
				    					Log.d(TAG, "My location city 2 : " + citysStrArr[i]);
				    					String[] curLocationInfo = citysStrArr[i].split(",");
				    					Log.d(TAG, "My location city 3 : " + Arrays.toString(curLocationInfo));
				    					try {
				    						// A short or malformed entry throws here and is
				    						// caught, leaving both values at zero so nothing is
				    						// saved.
				    						curLat =  Float.valueOf(curLocationInfo[1]);
				    						curLon = Float.valueOf(curLocationInfo[2]);
				    					} catch (Exception e) {
				    						e.printStackTrace();
				    					}
				    					break;
				    				}
				    			}
				    			// Zero doubles as "not found", so a coordinate of exactly 0 on
				    			// either axis is never stored.
				    			if (curLat!=0&&curLon!=0) {
				    				shareEditor = preferences.edit();
									shareEditor.putFloat("lon", curLon);
									shareEditor.putFloat("lat", curLat);
									shareEditor.commit();
								}
				    		 
				    	 }
						// The launching intent is reused as the result, so it carries its original
						// extras alongside these.
						Intent resultIntent = CitySelect.this.getIntent();
						// "is" tells the caller the outcome: "1" when the city has info and "2"
						// when it has none; the back button sends "0".
						if (cityInfo == null) {
							resultIntent.putExtra("is", "2");
						} else {
							resultIntent.putExtra("is", "1");
						}
						resultIntent.putExtra("city_code", cityCode);
						resultIntent.putExtra("city_name", cityName);
						resultIntent.putExtra("city_info", cityInfo);
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						CitySelect.this.setResult(RESULET_CODE, resultIntent);
						BaseApp.exitActivity("CitySelect");
				     }else{
				    	 Toast.makeText(CitySelect.this,
									"您选的城市异常，请重新选择", 0).show();
				     }
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button with id no_solve_rb is bound to titleYet. Checking it shows the
				// type-1 list and re-expands its first group, while the other button shows the
				// type-2 list.
				if(group.getCheckedRadioButtonId() == R.id.cs_new_mlg_no_solve_rb){
					titleYet.setTextSize(18);
					titleNoyet.setTextSize(16);
					one = cityDataListYet;
					expandableList.expandGroup(SHAN_DONG_GROUP_INDEX);
				}else{
					
					titleYet.setTextSize(16);
					titleNoyet.setTextSize(18);
					one = cityDataListNoYet;
				}
				 Log.d(TAG, one.toString());
				// A fresh adapter is built on each switch instead of the old one being updated.
				adapter = new CitySelectAdapter(CitySelect.this, one);
				expandableList.setAdapter(adapter);
				expandableList.setVisibility(View.VISIBLE);
				
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns the same result code with "is" set to "0" and empty city fields, so
				// the caller can tell a cancel from a pick.
				Intent backIntent = CitySelect.this.getIntent();
				backIntent.putExtra("is", "0");
				backIntent.putExtra("city_code", "");
				backIntent.putExtra("city_name", "");
				backIntent.putExtra("city_info", "");
				backIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				CitySelect.this.setResult(RESULET_CODE, backIntent);
				BaseApp.exitActivity("CitySelect");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BaseApp closes the screen, and the key event still goes on to the superclass handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity("CitySelect");
		}
			return super.onKeyDown(keyCode, event);
	}
	private void createdata() {
		titleYet.setText("已开通");
		titleNoyet.setText("未开通");
	}
	
	/**
	 * This runs on the pool thread. Both requests use the same endpoint and differ only by their
	 * parameter map.
	 */
	class GetCityStrThread implements Runnable{
		private Map<String, String> paramYet,param;
		/**
		 * @param paramYet the municipal code that had opend
		 * @param param the municipal code that havn't opend
		 */
		public GetCityStrThread(Map<String, String> paramYet,Map<String, String> param) {
			this.paramYet = paramYet;
			this.param = param;
		}
		
		@Override
		public void run() {
			hcUtil.connect("http://city-service.example:81/cheyouhui/MobileUser/newcitycode", paramYet, HttpConnectionUtil.HttpMethod.POST,new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "城市--response："+response);
					// An empty reply posts FAILED at once, and the final check below may then post
					// FAILED again.
					if (!StringUtil.empty(response)) {
						Type type = new TypeToken<List<CityData>>(){}.getType();
						// The parsed result can be null, which the final check also treats as
						// failure.
						cityDataListYet = (ArrayList)GsonUtil.json2List(response,type);
						if (cityDataListYet!=null) {
							Log.d(TAG, "city data is :"+cityDataListYet.toString());
							Log.d(TAG, "city data size :"+cityDataListYet.size());
						}
					}else {
						handler.sendEmptyMessage(FAILED);
					}
				}
			});
			hcUtil.connect("http://city-service.example:81/cheyouhui/MobileUser/newcitycode", param, HttpConnectionUtil.HttpMethod.POST,new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "城市--response："+response);
					if (!StringUtil.empty(response)) {
						Type type = new TypeToken<List<CityData>>(){}.getType();
						cityDataListNoYet = (ArrayList)GsonUtil.json2List(response,type);
						if (cityDataListNoYet!=null) {
							Log.d(TAG, "city data is :"+cityDataListNoYet.toString());
							Log.d(TAG, "city data size :"+cityDataListNoYet.size());
						}
					}else {
						handler.sendEmptyMessage(FAILED);
					}
				}
			});
			// SUCCESS is posted only when both lists exist and each has at least one group at the
			// moment this check runs. Any other state posts FAILED.
			if(cityDataListNoYet != null && cityDataListYet != null
					&& cityDataListNoYet.size() > 0  && cityDataListYet.size()>0){
				Log.d(TAG, "-----------大于");
				handler.sendEmptyMessage(SUCCESS);
			}else{
				handler.sendEmptyMessage(FAILED);
			}
		}
	}
}
