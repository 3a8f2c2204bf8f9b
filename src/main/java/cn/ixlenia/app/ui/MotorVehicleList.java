/*
 * Lists driving-rule document titles for the category passed in the "dnv_moto_type" extra, and
 * opens DocumentDetail for a tapped title. When fresh rows exist for the category, titles come
 * from the local FinalDb cache of CarDocDetail rows. Otherwise they are fetched by POST on a pool
 * thread, parsed with Gson into id/title maps, and saved to the cache. Both paths put the result
 * in titleList and post a message to handler, which on the main thread hides the progress bar and
 * either builds the adapter or shows a toast. isDataFromDb decides whether GET_SUCCESS also writes
 * the list back to the database.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.MotorVehicleListAdapter;
import cn.ixlenia.app.cache.CarDocDetail;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.MyTime;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalDb;

public class MotorVehicleList extends Activity{
	private final static String TAG = "MotorVehicleList";
	//服务器返回状态
	private static final int GET_SUCCESS = 1;
	private static final int GET_FAILED = 2;
	private static final int DATA_PARSE_ERROR = 0;
	private static final int EXIT = 17;
	private static final int REQUEST_TIMEOUT = 18;
	//线程池
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	
	private MotorVehicleListAdapter adapter;
	/**
	 * Each entry maps "id" and "title" to strings; either load path replaces the whole list rather
	 * than editing it, and the item click reads it by position.
	 */
	public List<HashMap<String, String>> titleList;//数据源
	private TextView titleTv;
	private ImageButton backBtn;
	private ImageButton homeBtn;
	private ProgressBar myPrBar;
	private ListView listView;
	
	private HttpConnectionUtil hcUtil;//网络工具
	/**
	 * Passed to the adapter and set from type in initBase: "1" gives 3, "2" gives 2, and any other
	 * category leaves it at 0.
	 */
	private int top = 0;
	private String type;//分类类型
	/**
	 * Starts true and is cleared only when data must come from the network, so a list read from
	 * the cache is not saved again.
	 */
	private boolean isDataFromDb = true;//数据来自数据库 
	private FinalDb fb;
	
	/**
	 * Created as a field with the no-argument constructor, so it runs on the main thread's Looper;
	 * results from the pool thread reach the views only through it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SUCCESS:
				//成功返回数据
				Log.d(TAG, "data ---- ok");
				myPrBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Saving happens before the adapter is built; for a cache load it is skipped
				// because the rows are already stored.
				if(!isDataFromDb)
					saveDate();
				// A new adapter is built on every success, using the current titleList and top.
				adapter = new MotorVehicleListAdapter(MotorVehicleList.this, titleList, top);
				listView.setAdapter(adapter);
				break;
			case GET_FAILED:
				Log.d(TAG, "data ---- fail");
				//请求失败!
				myPrBar.setVisibility(View.GONE);
				ToastFactory.toast(MotorVehicleList.this, R.string.response_null, "info", false);
				break;
			case REQUEST_TIMEOUT:
				//请求超时
				myPrBar.setVisibility(View.GONE);
				ToastFactory.toast(MotorVehicleList.this, R.string.request_out_time, "info", false);
				break;
			// DATA_PARSE_ERROR and any unlisted code only hide the progress bar.
			default:
				myPrBar.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motor_vehicle_list_v);
		initBase();
		initUI();
		// initBase must run first, because it sets type, top and fb, which the cache lookup and
		// title choice in initData depend on.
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
	
	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();
		type = getIntent().getStringExtra("dnv_moto_type");
		
		fb = FinalDb.create(this);
		
		Log.d(TAG, "类型："+type);
		
		if("1".equals(type))
			top = 3;
		else if("2".equals(type))
			top = 2;
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		
		myPrBar = (ProgressBar) findViewById(R.id.mv_progress_pb);
		listView = (ListView) findViewById(R.id.mv_list_lv);
	}
	
	private void initData() {
		if("1".equals(type))
			titleTv.setText(R.string.dml_title);
		else if("2".equals(type))
			titleTv.setText(R.string.doc_nav_item_eight_china);
		// The list stays hidden behind the progress bar until handler receives GET_SUCCESS.
		myPrBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// For type "1" the cache check queries rows with type=1. Fresh rows are shown from the
		// database; otherwise the network is tried, and with no connection only a toast is shown.
		if(isDbHasData()){
			getDataFromDb();
		}else{
			isDataFromDb = false;
			if(NetUtil.isConnected(this)){
				getDatatFromHttp();
			}else{
				ToastFactory.toast(this, R.string.net_error, "info", false);
			}
		}
			
	}
	
	private boolean isDbHasData() {
		List<CarDocDetail> list = fb.findAllByWhere(CarDocDetail.class, "type="+type);
		Log.i(TAG, "数据库中读取的所有缓存信息："+list.toString());
		Log.d(TAG, "数据库中读取的所有缓存信息：");
		if(list!=null && list.size()>0){
			long curTime = System.currentTimeMillis()/1000;
			// Freshness is judged from the first row's updateTime against the current time in
			// seconds, so one row stands for the whole category.
			long time = list.get(0).getUpdateTime();
			if(!MyTime.outOfDate(curTime, time)){
				Log.d(TAG, "数据正常");
				return true;
			}else{
				Log.d(TAG, "数据过期删除：");
				// Stale rows are deleted so the category is refetched and rewritten with new
				// timestamps.
				for (int i = 0; i < list.size(); i++) {
					CarDocDetail carDocDetail = list.get(i);
					fb.delete(carDocDetail);
				}
			}
		}
		return false;
	}

	//向数据库添加数据
	private void saveDate(){
		Log.d(TAG, "--------->>save date to db<<----------");
		if(titleList.size()>0){
			for (int i = 0; i < titleList.size(); i++) {
				HashMap<String, String> map = titleList.get(i);
				// Each map must carry a numeric "id"; entries with id 0 or no title are skipped.
				int id = Integer.valueOf(map.get("id"));
				String title = map.get("title");
				if(id == 0 || title == null)
					continue;
				//判断下数据库是否存在当前数据
				List<CarDocDetail> list = fb.findAllByWhere(CarDocDetail.class, "id="+id);
				Log.i(TAG, "--->> 数据库中是否存在当前数据"+list.toString());
				Log.d(TAG, "--->> 数据库中是否存在当前数据");
				if(list.size()<=0){
					CarDocDetail carDocDetail = new CarDocDetail();
					carDocDetail.setId(id);
					carDocDetail.setTitle(title);
					// Each new row takes the current category and MyTime.getCurTime() as its
					// timestamp, which isDbHasData later compares.
					carDocDetail.setType(Integer.valueOf(type));
					carDocDetail.setUpdateTime(MyTime.getCurTime());
					fb.save(carDocDetail);
				}
			}
		}
	}
	/**
	 * 从服务端获取数据
	 */
	private void getDatatFromHttp() {
		//请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);		
		//请求结果
		Log.d(TAG, "request--params is :" + params.toString());
		// The request runs on a pool thread, and its result arrives later through handler.
		mThreadPool.execute(new GetMotorTitlesThread( params));
	}
	
	/**
	 * 从数据库中获取数据
	 */
	private void getDataFromDb() {
		List<CarDocDetail> list = fb.findAllByWhere(CarDocDetail.class, "type="+type);
		Log.i(TAG, "数据库中读取数据:"+list.toString());
		Log.d(TAG, "数据库中读取数据:");
		// Rows become the same id/title string maps that the network path produces, so the adapter
		// and the click handler treat both sources alike.
		this.titleList = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", list.get(i).getTitle());
			map.put("id", ""+list.get(i).getId());
			titleList.add(map);
		}
		// Posted rather than handled directly, so the adapter is built in handleMessage as on the
		// network path; isDataFromDb is still true, so nothing is saved again.
		handler.sendEmptyMessage(GET_SUCCESS);
	}
	//监听
	private void initListen() {
		//返回主页
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApp.backToHome(MotorVehicleList.this);
			}
		});
		//返回上一界面
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		//列表监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Log.d(TAG, "--------------------------"+position+"  || size:"+titleList.size()+"  || "+titleList.toString());
				 if(position<titleList.size()){
					 // The id and title are passed as strings under "doc_id" and "doc_title" for
					 // DocumentDetail.
					 String curDocId = titleList.get(position).get("id");
					 String curTitle = titleList.get(position).get("title");
					 Intent intent = new Intent(MotorVehicleList.this, DocumentDetail.class);
					 intent.putExtra("doc_id", curDocId);
					 intent.putExtra("doc_title", curTitle);
					 startActivity(intent);
				 }
			}
		});
	}
	
	//请求网络线程
	 class GetMotorTitlesThread implements Runnable{
		 private Map<String, String> params;
		 public GetMotorTitlesThread(HashMap<String, String> params) {
			 this.params = params;
		 }
		@Override
		public void run() {
			hcUtil.connect("http://www.server.example:81/cheyouhui/Index/drvinglaw", params, HttpConnectionUtil.HttpMethod.POST,new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "获取机动车业务信息："+response);
					//检测网络返回状态
					if(StringUtil.isNetResponse(response)){
						// This local Type shadows the category field type and tells Gson to build
						// a list of string maps.
						Type type = new TypeToken<List<HashMap<String, String>>>(){}.getType();
						// titleList is assigned before the message is posted, so handleMessage
						// sees the new list; a null parse result is reported as GET_FAILED.
						titleList = (List<HashMap<String, String>>) GsonUtil.json2List(response, type);
						if(titleList==null){
							handler.sendEmptyMessage(GET_FAILED);
						}else{
							handler.sendEmptyMessage(GET_SUCCESS);
						}
					}else{
						// Any response that StringUtil.isNetResponse rejects is reported as a
						// timeout, whatever the cause.
						handler.sendEmptyMessage(REQUEST_TIMEOUT);
					}
				}
			});
		}
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press first removes the activity through BaseApp.exitActivity with its TAG, then
		// still passes the key to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
}
