/*
 * Lists the signed-in user's upkeep records, showing date, mileage and cost for each.
 * updateListData posts the user id and paging values on a pool thread; the reply is parsed into a
 * list of string maps and reported to a UI-thread handler. On success the handler builds a
 * SimpleAdapter over that list, adds a footer and shows the list. Tapping a record opens the edit
 * screen with the record's id, and the add button opens the new-upkeep screen.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class MyUpkeepLogList extends Activity {
	public static final String TAG = "MyUpkeepLogList";

	private static final int GET_DATA_SUCCESS = 0x1;
	private static final int GET_DATA_FAILED = 0x2;
	private static final int REQUEST_TIMEOUT = 0x3;

	private static int PAGE_COUNT = 100;

	private HttpConnectionUtil hcUtil;
	private MobileUser mobileUser = MobileUser.getInstance();
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	private ProgressBar myPrBar;
	private TextView titleTv;
	private ImageView tabDividerIv;
	private LinearLayout tabContainerLl;
	private ImageButton backBtn;
	private ImageButton addUpkeepBtn;
	private ListView listView;
	private TextView noDataTagTv;
	private SimpleAdapter adapter;
	private List<HashMap<String, String>> mUpkeepLogList;
	private View footView;

	/**
	 * Sent as "page" and "page_num"; nothing here changes them, so each request uses page 1 with
	 * page_num 0.
	 */
	private int curPage = 1;
	private int totalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_upkeep_log_list);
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

	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		addUpkeepBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		myPrBar = (ProgressBar) findViewById(R.id.ukli_progress_pb);
		tabDividerIv = (ImageView) findViewById(R.id.stp_divier_iv);
		tabContainerLl = (LinearLayout) findViewById(R.id.ukli_tab_contanier_ll);
		noDataTagTv = (TextView) findViewById(R.id.ukli_tag_tv);
		listView = (ListView) findViewById(R.id.stp_list_lv);
		footView = getLayoutInflater().inflate(R.layout.upkeep_log_list_foot,
				null);

	}

	private void initData() {
		titleTv.setText("保养记录");
		Drawable drawable = getResources().getDrawable(
				R.drawable.nav_add_selector);
		addUpkeepBtn.setBackgroundDrawable(drawable);
		updateListData();
	}

	private void updateListData() {

		// There are three outcomes: a request when online with a non-empty user id, a network
		// toast when offline, and a not-logged-in toast when online without an id.
		if (NetUtil.isConnected(this) && !TextUtils.isEmpty(mobileUser.id)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", mobileUser.id);
			params.put("page", String.valueOf(curPage));
			params.put("page_num", String.valueOf(totalPage));
			Log.d(TAG, "---request--params---: " + params.toString());
			mThreadPool.execute(new GetUpkeepLogListThread(params));

		} else if (!NetUtil.isConnected(this)) {
			myPrBar.setVisibility(View.GONE);
			ToastFactory.toast(this, R.string.net_error, "info", false);
		} else {
			myPrBar.setVisibility(View.GONE);
			ToastFactory.toast(this, R.string.no_login, "info", false);
		}
	}

	private void initListen() {
		addUpkeepBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyUpkeepLogList.this, AddNewUpkeep.class);
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions at or past the list size belong to the footer, so they are ignored;
				// with 5 records the footer sits at position 5.
				if (position < mUpkeepLogList.size()) {
					Log.d(TAG, "item is click position is :" + position);
					Intent intent = new Intent(MyUpkeepLogList.this, EditMyUpkeep.class);
					// The record's "id" value is passed under the key "pid".
					intent.putExtra("pid",mUpkeepLogList.get(position).get("id"));
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Binds the maintenanceTime, mileage and cost values of each record to the three text views of
	 * an item layout, matching them by array position.
	 */
	private void initListData() {
		adapter = new SimpleAdapter(this, mUpkeepLogList,
				R.layout.upkeep_log_item, new String[] { "maintenanceTime",
						"mileage", "cost" }, new int[] { R.id.ukli_date_tv,
						R.id.ukli_distance_tv, R.id.ukli_cost_tv });
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before the switch, so every message code, including unknown ones, ends the
			// loading state.
			myPrBar.setVisibility(View.GONE);
			switch (msg.what) {

			case GET_DATA_SUCCESS:
				noDataTagTv.setVisibility(View.GONE);
				tabDividerIv.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				tabContainerLl.setVisibility(View.VISIBLE);
				Log.d(TAG, "data ---- ok");
				initListData();
				// The footer is added before setAdapter, which older ListView versions require for
				// footers to appear.
				listView.addFooterView(footView);
				listView.setAdapter(adapter);
				break;

			case GET_DATA_FAILED:
				noDataTagTv.setVisibility(View.VISIBLE);
				break;

			case REQUEST_TIMEOUT:
				ToastFactory.toast(MyUpkeepLogList.this, R.string.request_out_time, "info", false);
				break;
			// Unlisted codes also show the add button.
			default:
				addUpkeepBtn.setVisibility(View.VISIBLE);
				myPrBar.setVisibility(View.GONE);
			}
		}
	};

	// 请求获取我的保养记录列表
	class GetUpkeepLogListThread implements Runnable {
		private Map<String, String> params;

		public GetUpkeepLogListThread(HashMap<String, String> params) {
			this.params = params;
		}

		/**
		 * Runs on the thread pool; a failed network reply gives REQUEST_TIMEOUT, a null parse
		 * gives GET_DATA_FAILED, and anything else gives GET_DATA_SUCCESS.
		 */
		public void run() {
			String url = "http://www.carservice.example:81/cheyouhui/CarMaintenance/recordlist";
			hcUtil.connect(url, this.params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

				public void execute(String response) {
					Log.d(TAG, "my--upkeep--log---list--" + "response："
							+ response);

					 if (StringUtil.isNetResponse(response)) {
						// The TypeToken subclass keeps the list-of-maps element type at runtime
						// for Gson.
						Type type = new TypeToken<List<HashMap<String, String>>>() {}.getType();
						// Assigned before the message is sent, so the handler and the click
						// listener read the parsed list.
						mUpkeepLogList = (List<HashMap<String, String>>) GsonUtil.json2List(response,  type);

						if (mUpkeepLogList == null ) {
							handler.sendEmptyMessage(GET_DATA_FAILED);
						} else {
							handler.sendEmptyMessage(GET_DATA_SUCCESS);
						}
					} else {
						handler.sendEmptyMessage(REQUEST_TIMEOUT);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reacts only to the press of the back key; the event still goes on to the default
		// handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
