/*
 * Lets the user pick maintenance items from a checkable list and returns the picks to the activity
 * that started it. initBase reads the local title and description arrays and any preselected type
 * ids from the intent. initData then sends a userId request on a pool thread when the network is
 * up and a user id exists. The callback parses the JSON list into mUpkeepArgs and messages the
 * handler, which builds the rows and the adapter. Row taps toggle checkboxes in the adapter's
 * state map, and the back button turns the checked rows into result extras.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class UpkeepProjectList extends Activity implements View.OnClickListener{

	private static final String TAG= "UpkeepProjectList";
	
	private ListView listView;
	private MobileUser mobileUser = MobileUser.getInstance();
	public static final int RESULET_CODE = 0;
	private HttpConnectionUtil hcUtil;
	private TextView titleTv;
	private ImageButton backBtn;
	private ImageButton homeBtn;
	private ProgressBar myPrBar;
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/**
	 * Assigned inside the HTTP callback before SUCCESS is sent, so the handler only reads it once
	 * it is set.
	 */
	private List<HashMap<String,String>> mUpkeepArgs;
	
	
	/**
	 * One map per local title with keys pName, pDes, pDistanceArg, pTimeArg and pArgIndex; the
	 * last three come from the server entry at the same position.
	 */
	private ArrayList<HashMap<String,Object>> listItem;
	private String[] projectDes;
	private String[] projectTitle;
	private UpkeepProjectAdapter adapter;
	private Map<Integer,Boolean> isCheckeds;
	private static final int SUCCESS=1;
	private static final int FAILED=2;
	
	private String typeIdStr;
	
	/**
	 * The progress bar is hidden for every message. SUCCESS must build the adapter in initListData
	 * before it is attached to the list.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case SUCCESS://拿到数据
				Log.d(TAG, "data ---- ok");
				myPrBar.setVisibility(View.GONE);
				initListData();
				listView.setAdapter(adapter);
				break;
			case FAILED://拿动态数据请求失败
				Log.d(TAG, "data ---- fail");
				myPrBar.setVisibility(View.GONE);
				ToastFactory.toast(UpkeepProjectList.this, R.string.net_error, "info", false);
				break;
			default:
				myPrBar.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * onCreate
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_upkeep_project_list);
		// initUI must run before initData, which writes to titleTv and myPrBar. initBase must also
		// run first, because the request thread uses hcUtil.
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
	 * initBase
	 */
	private void initBase(){
		BaseApp.actManager.putActivity("UpkeepProjectList",this);
		hcUtil = new HttpConnectionUtil();
		projectTitle=getResources().getStringArray(R.array.upkeep_names);
		projectDes=getResources().getStringArray(R.array.upkeep_description);
		// Comma-separated server type ids of items already chosen; null when the extra is absent,
		// and then nothing starts checked.
		typeIdStr=this.getIntent().getStringExtra("type_ids");
		Log.d(TAG, "typeIdStr is : "+typeIdStr);
	}
	
	/**
	 * initUI
	 */
	private void initUI(){
		titleTv=(TextView) findViewById(R.id.nav_title_tv);
		backBtn=(ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn=(ImageButton) findViewById(R.id.nav_home_btn);
		myPrBar=(ProgressBar) findViewById(R.id.nav_progress_pb);
		listView=(ListView) findViewById(R.id.spl_list_lv);
	}
	
	/**
	 * initData
	 */
	private void initData(){
		titleTv.setText("选择保养项目");
		homeBtn.setVisibility(View.GONE);
		myPrBar.setVisibility(View.VISIBLE);
		// Three outcomes: request sent, no network (network toast), or connected but no user id
		// (login toast). Only the first leaves the progress bar spinning.
		if(NetUtil.isConnected(this)&&!TextUtils.isEmpty(mobileUser.id)){
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("userId", mobileUser.id);
			Log.d(TAG, "request--params is :"+params.toString());
			mThreadPool.execute(new GetMyUpkeepArgsThread(params));
		}else if(!NetUtil.isConnected(this)){
			myPrBar.setVisibility(View.GONE);
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}else {
			myPrBar.setVisibility(View.GONE);
			ToastFactory.toast(this, R.string.no_login, "info", false);
		}
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_back_btn:
			// The adapter exists only after data loaded, so the back button does nothing before
			// then.
			if(adapter==null){
				break;
			}
			int length=adapter.checkboxStateMap.size();
			// 构造结果集
			StringBuilder sb = new StringBuilder();
			StringBuilder selectProjectNames = new StringBuilder();
			Log.d(TAG, "my select is :"+adapter.checkboxStateMap.toString());
			// Loops over positions 0 to size-1 of the state map; initListData puts every position
			// into it, so each index has an entry. Rows whose server type is missing are skipped.
			for(int i=0;i<length;i++){
				if(adapter.checkboxStateMap.get(i)&&listItem.get(i).get("pArgIndex")!=null){
					// Subtracting 11 turns the row's server type into a title index, e.g.
					// pArgIndex "13" selects projectTitle[2].
					int curServerPojectIndex = Integer.valueOf((String)listItem.get(i).get("pArgIndex"))-11;
					selectProjectNames.append(projectTitle[curServerPojectIndex]).append("/");
					// Each checked row adds "type,cycleTime,cycleMileage;", so two rows give
					// "12,t1,m1;14,t2,m2;".
					sb.append(listItem.get(i).get("pArgIndex")).append(",")
					.append(listItem.get(i).get("pTimeArg")).append(",")
					.append(listItem.get(i).get("pDistanceArg")).append(";");
				}
			}
			
			Log.d(TAG, "my select project arg is :"+sb.toString()+"   typeNames:"+selectProjectNames);
			// With nothing checked, no result is set and the activity stays open.
			if(!TextUtils.isEmpty(sb)){
				// Drops the trailing ";"; the substring on nameStr below likewise drops the
				// trailing "/".
				String argStr = sb.substring(0, sb.length()-1);
				String nameStr = selectProjectNames.toString();
				// Returns the launching intent itself, so its incoming extras such as type_ids
				// travel back with the new ones.
				Intent intent = this.getIntent();
				intent.putExtra("project_args", argStr);
				intent.putExtra("type_names", nameStr.substring(0, nameStr.length()-1));
				this.setResult(RESULET_CODE, intent);
				BaseApp.exitActivity("UpkeepProjectList");
				BaseApp.exitActivity("UpkeepProjectList");
			}
			break;
		}
	}
	
	/**
	 * initListen
	 */
	private void initListen(){
		backBtn.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Toggles the row's own checkbox, then stores the new state under its list
				// position for onClick to read.
				CheckBox checkBox=(CheckBox) view.findViewById(R.id.spli_isSlected_cb);
			    checkBox.toggle();
			    adapter.checkboxStateMap.put(position, checkBox.isChecked());
			}
			
		});
	}
	
	/**
	 * 初始化listdata
	 */
	private void initListData(){
		listItem = new ArrayList<HashMap<String, Object>>();
		// The row count follows the local titles, not the server list. If mUpkeepArgs is shorter,
		// get(i) throws and is caught, so that row keeps only pName and pDes.
		int length = this.projectTitle.length;
		for(int i=0;i<length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			try{
				map.put("pName", projectTitle[i]);
				map.put("pDes", projectDes[i]);
				map.put("pDistanceArg", mUpkeepArgs.get(i).get("cycleMileage"));
				map.put("pTimeArg", mUpkeepArgs.get(i).get("cycleTime"));
				map.put("pArgIndex", mUpkeepArgs.get(i).get("type"));
			}catch(Exception e){
				e.printStackTrace();
			}
			listItem.add(map);
		}
		// Every position starts unchecked. Filling all keys here is what lets containsKey below
		// reject ids outside the list.
		isCheckeds=new HashMap<Integer, Boolean>();
		for(int j=0;j<length;j++){
			isCheckeds.put(j, false);
		}
		
		
		//根据保存的项目构造已选项目
		if(typeIdStr!=null){
			Log.d(TAG, "typeidStr is : "+typeIdStr);
			String[] ids = typeIdStr.split(",");
			for(int k=0;k<ids.length;k++){
				// Maps a server id to a row position, e.g. "12" gives 1; an id with no matching
				// position is ignored.
				int server2LocalIndex = Integer.valueOf(ids[k])-11;
				if(isCheckeds.containsKey(server2LocalIndex)){
					isCheckeds.put(server2LocalIndex,true);
				}
			}
		}
		Log.d(TAG, " checkstate is :"+isCheckeds.toString());
		adapter=new UpkeepProjectAdapter(this,listItem,isCheckeds);
	}
	
	class GetMyUpkeepArgsThread implements Runnable{

		private Map<String,String> params;
		
		public GetMyUpkeepArgsThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			hcUtil.connect("http://app.example:81/cheyouhui/CarMaintenance/typelist", params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
				
				@Override
				public void execute(String response) {
					Log.d(TAG, "my--upkeep--args--response："+response);
					// An empty response or JSON that parses to null both lead to FAILED.
					if(!StringUtil.empty(response)){
						Type type = new TypeToken<List<HashMap<String,String>>>(){}.getType();
						mUpkeepArgs = (List<HashMap<String,String>>) GsonUtil.json2List(response, type);
						if(mUpkeepArgs==null){
							handler.sendEmptyMessage(FAILED);
						}else {
							handler.sendEmptyMessage(SUCCESS);
						}
					}else {
						handler.sendEmptyMessage(FAILED);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key leaves without building project_args or type_names.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity("UpkeepProjectList");
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
