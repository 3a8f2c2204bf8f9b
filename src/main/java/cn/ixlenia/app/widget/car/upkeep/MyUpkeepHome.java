/*
 * Shows the signed-in user's car upkeep items, one row per name in the upkeep_names resource
 * array. On create it posts the user id on a pool thread, parses the JSON reply into a map of item
 * records keyed by number strings plus a "count" entry, and sends a result code to a UI-thread
 * handler. On success with a nonzero count the handler builds the rows and adds a footer button
 * leading to the log list. The shared mUpkeepListData field is written by the worker before the
 * success message is sent and is read only by the handler after that.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class MyUpkeepHome extends Activity {
	public static final String TAG = "MyUpkeepListHome";

	/**
	 * Handler message codes; these share one number space with GET_DATA_SUCCESS and the others
	 * below, so every value must stay distinct.
	 */
	private static final int REQUEST_TIME_OUT = 18;
	private static final int NULL_DATA = 19;
	private static final int DATA_PARSE_ERROR = 20;
	/**
	 * Placeholder appended to the next and last prefixes when the reply has no record for an item.
	 */
	private static final String DEFAULT_DIVIDER = "------------/------------";

	private static final int GET_DATA_SUCCESS = 0x1;
	private static final int GET_DATA_FAILED = 0x2;
	private static final int NET_FAILED = 0x3;
	public static final String KILOMETRE = "Km";

	private static final String LAST_UPKEEP_TAG = "上次发生：";
	private static final String NEXT_UPKEEP_TAG = "下次发生：";

	private HttpConnectionUtil hcUtil;
	private MobileUser mobileUser = MobileUser.getInstance();
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	private ProgressBar myPrBar;
	private TextView titleTv;
	private ImageButton backBtn;
	private ImageButton addUpkeepBtn;
	private ListView listView;
	private TextView noDataTagTv;
	public MyUpkeepHomeListAdapter adapter;
	private String[] projectTitle;
	/**
	 * Parsed reply: per-item maps with nextmileage, nexttime, lastmileage and lastTime, plus a
	 * "count" entry whose own "count" value decides between the empty view and the list.
	 */
	public HashMap<Object, HashMap<String, String>> mUpkeepListData;
	public ArrayList<HashMap<String, Object>> listItem;
	private Button showLogBtn;
	private String count = "0";
	private View footerview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upkeep_project_list);
		// initUI must run before initData and initListen, because they use the views and the
		// footer button it looks up.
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

	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();
		projectTitle = getResources().getStringArray(R.array.upkeep_names);
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.ukp_title_tv);
		backBtn = (ImageButton) findViewById(R.id.ukp_back_btn);
		addUpkeepBtn = (ImageButton) findViewById(R.id.ukp_home_btn);
		myPrBar = (ProgressBar) findViewById(R.id.ukp_progress_pb);
		listView = (ListView) findViewById(R.id.ukp_list_lv);
		noDataTagTv = (TextView) findViewById(R.id.ukp_tag_tv);
		// Inflated with no parent; it is attached to the list only once, inside initListData.
		footerview = getLayoutInflater().inflate(R.layout.upkeep_home_footer, null);
		showLogBtn = (Button) footerview.findViewById(R.id.ukp_show_log_btn);
	}

	private void initData() {
		titleTv.setText("爱车保养");

		// Offline, no request is made: only the progress bar is hidden and a network error toast
		// is shown, so the list stays hidden.
		if (NetUtil.isConnected(this)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", mobileUser.id);
			Log.d(TAG, "request--params is :" + params.toString());
			mThreadPool.execute(new GetMyUpkeepListThread(params));
		} else {
			myPrBar.setVisibility(View.GONE);
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}
	}

	private void initListen() {
		addUpkeepBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyUpkeepHome.this, AddNewUpkeep.class);
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		showLogBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyUpkeepHome.this, MyUpkeepLogList.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds one row map per item name, pairing title index i with reply key i + 11, then builds
	 * the adapter that the handler attaches after this returns.
	 */
	private void initListData() {
		listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0, length = projectTitle.length; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pName", projectTitle[i]);
			// 返回数据中保养项目的键从 11 开始
			String toTypeIndex = String.valueOf(i + 11);

			Log.d(TAG, "index:" + toTypeIndex);

			if (mUpkeepListData.containsKey(toTypeIndex)) {
				// File.separator is "/" on Android, so a row reads like the next prefix, then
				// 15000Km / the nexttime value.
				String toTypeInfo = NEXT_UPKEEP_TAG + mUpkeepListData.get(toTypeIndex).get("nextmileage").toString() + KILOMETRE + " " +
						File.separator + " " + mUpkeepListData.get(toTypeIndex).get("nexttime").toString();
				map.put("pNextTime", toTypeInfo);
				toTypeInfo = LAST_UPKEEP_TAG + mUpkeepListData.get(toTypeIndex).get("lastmileage").toString() + KILOMETRE + " " +
						File.separator + " " + mUpkeepListData.get(toTypeIndex).get("lastTime").toString();
				map.put("pLastTime", toTypeInfo);
			} else {
				map.put("pNextTime", NEXT_UPKEEP_TAG + DEFAULT_DIVIDER);
				map.put("pLastTime", LAST_UPKEEP_TAG + DEFAULT_DIVIDER);
			}

			listItem.add(map);
		}
		Log.d(TAG, "my_upkeep_home_list_data" + "response" + listItem.toString());

		adapter = new MyUpkeepHomeListAdapter(MyUpkeepHome.this, listItem);

		// The footer is added only when none exists, so the count is formatted into the button
		// label just once; the label text itself is the format pattern, so it needs a placeholder
		// for the count.
		if (listView.getFooterViewsCount() == 0) {
			count = mUpkeepListData.get("count").get("count");
			Log.e(TAG, "----add footer---  count is:" + count);
			String counStr = showLogBtn.getText().toString();
			counStr = String.format(counStr, count);
			showLogBtn.setText(counStr);

			listView.addFooterView(footerview);
		}

	}

	/**
	 * Created on the main thread, so messages sent by the worker are handled on the UI thread;
	 * each branch hides the progress bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_DATA_SUCCESS:
				myPrBar.setVisibility(View.GONE);
				// A count of "0" shows only the no-data text; the rows and the footer are not
				// built in that case.
				if("0".equals(mUpkeepListData.get("count").get("count")))
				{
					noDataTagTv.setVisibility(View.VISIBLE);
				}else
				{
					initListData();
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
				}
				break;

			case GET_DATA_FAILED:
				Log.d(TAG, "data ---- fail");
				myPrBar.setVisibility(View.GONE);
				ToastFactory.toast(MyUpkeepHome.this, R.string.net_error,
						"info", false);
				break;

			case NET_FAILED:
				myPrBar.setVisibility(View.GONE);
				ToastFactory.toast(MyUpkeepHome.this, R.string.net_error,
						"error", false);

				break;

			case NULL_DATA:
				myPrBar.setVisibility(View.GONE);
				break;

			case DATA_PARSE_ERROR:
				myPrBar.setVisibility(View.GONE);
				ToastFactory.toast(MyUpkeepHome.this, R.string.data_error,
						"info", false);
				break;

			case REQUEST_TIME_OUT:
				myPrBar.setVisibility(View.GONE);
				ToastFactory.toast(MyUpkeepHome.this, R.string.request_out_time, "info", false);
				break;

			default:
				myPrBar.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Runs on the thread pool; the callback turns the reply into exactly one message code for the
	 * handler.
	 */
	class GetMyUpkeepListThread implements Runnable {
		private Map<String, String> params;

		public GetMyUpkeepListThread(HashMap<String, String> params) {
			this.params = params;
		}

		public void run() {
			String url = "http://www.carservice.example:81/cheyouhui/CarMaintenance";
			hcUtil.connect(url, this.params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

				public void execute(String response) {
					Log.d(TAG, "my--upkeep--data--" + "response："+ response);
					// Checks in order: a failed network reply gives REQUEST_TIME_OUT, an empty
					// body gives NULL_DATA, and a failed parse gives DATA_PARSE_ERROR.
					if (StringUtil.isNetResponse(response)) {
						if(StringUtil.empty(response))
						{
							handler.sendEmptyMessage(NULL_DATA);
						}else
						{
							// The anonymous TypeToken subclass keeps the nested generic map type
							// at runtime, so Gson can build the inner string maps.
							Type type = new TypeToken<HashMap<Object, HashMap<String, String>>>() {}.getType();
							// Assigned before the message is sent, so the handler sees the parsed
							// map when it reads it.
							mUpkeepListData = (HashMap) GsonUtil.jsonToMap(response, type);
							Log.e(TAG, " ----------" + mUpkeepListData);
							if(mUpkeepListData == null)
							{
								handler.sendEmptyMessage(DATA_PARSE_ERROR);
							}else
							{
								handler.sendEmptyMessage(GET_DATA_SUCCESS);
							}
						}
					} else {
						handler.sendEmptyMessage(REQUEST_TIME_OUT);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reacts only to the press of the back key, then still passes the event on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
}
