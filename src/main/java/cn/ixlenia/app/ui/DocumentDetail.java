/*
 * Shows a document's details in an expandable list. The data comes from the local FinalDb cache
 * when a usable row exists, and otherwise from a POST to the server. initBase reads doc_title and
 * doc_id from the intent and must run before initData, which picks the source. Both paths fill
 * docDetailMap and send GET_SUCCESS to the handler, which builds the adapter, expands every group
 * and, for server data, writes the four fields back into the cached row. The network request runs
 * on a pool thread and reaches the screen only through handler messages.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.DocumentDetailAdapter;
import cn.ixlenia.app.cache.CarDocDetail;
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

import net.tsz.afinal.FinalDb;

/**
 * 文档详情界面
 *
 */
public class DocumentDetail extends Activity {
	private static final String TAG = "DocumentDetail";
	/**
	 * Message codes for the handler; only GET_SUCCESS and GET_FAILED have their own branches, and
	 * every other code, REQUEST_TIMEOUT included, just hides the progress bar.
	 */
	private static final int UPDATE_SUCCESS = 3;
	private static final int UPDATE_FAILED = 4;
	private static final int NET_ERROR = 5;
	private static final int DATA_PARSE_ERROR = 0;
	private static final int GET_SUCCESS = 1;
	private static final int GET_FAILED = 2;
	private TextView titleTxtBtn;
	private ImageButton backBtn;
	private ImageButton homeBtn;
	private ExpandableListView ebListView;
	private String mTitle;
	private String mId;// 文档id

	public DocumentDetailAdapter adapter;
	public HashMap<String, String> docDetailMap;
	public ArrayList<HashMap<String, Object>> listItem;

	private HttpConnectionUtil hcUtil;
	private ProgressBar myPrBar;
	/**
	 * Each activity instance creates its own pool; it runs GetDocDetailThread.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	private FinalDb fb;
	private static final int EXIT = 17;
	private static final int REQUEST_TIMEOUT = 18;
	/**
	 * 表明当前数据来源是否来自db
	 */
	private boolean isDataFromDb = true;

	/**
	 * Created with the activity on the main thread, so handleMessage can touch views even when
	 * messages are sent from the pool thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SUCCESS:
				Log.d(TAG, "data ---- ok");
				myPrBar.setVisibility(View.GONE);
				ebListView.setVisibility(View.VISIBLE);
				adapter = new DocumentDetailAdapter(DocumentDetail.this,
						docDetailMap);
				ebListView.setAdapter(adapter);
				// isDataFromDb is false only when initData took the server path; saveData2Db sets
				// it back to true.
				if (!isDataFromDb) {// 如果是来自服务器，就更新数据库缓存
					saveData2Db();
				}
				// Right after a new adapter is set no group is expanded, so the row count equals
				// the group count and every group gets expanded.
				int groupCount = ebListView.getCount();
				for (int i = 0; i < groupCount; i++) {
					ebListView.expandGroup(i);
				}
				break;
			case GET_FAILED:
				Log.d(TAG, "data ---- fail");
				myPrBar.setVisibility(View.GONE);
				ToastFactory
						.toast(DocumentDetail.this, R.string.data_error, "info", false);
				break;
			default:
				myPrBar.setVisibility(View.GONE);

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_detail_v);

		initBase(); // 基础初始化
		initUI(); // 初始化控件
		initData();// 初始化数据
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * When the system calls this function, the user can see this Activity on
	 * the screen.
	 */
	@Override
	protected void onResume() {

		super.onResume();
	}

	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		fb = FinalDb.create(this);
		mTitle = getIntent().getStringExtra("doc_title");
		mId = getIntent().getStringExtra("doc_id");
		hcUtil = new HttpConnectionUtil();
	}

	private void initUI() {
		titleTxtBtn = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		myPrBar = (ProgressBar) findViewById(R.id.dmd_progress_pb);
		ebListView = (ExpandableListView) findViewById(R.id.dmd_list_elv);
	}

	private void initData() {
		titleTxtBtn.setText(mTitle);
		// The cache wins whenever a row for mId has any non-empty field; the server is asked only
		// otherwise, and with no connection nothing is loaded beyond the toast.
		if (isDbHasData()) {
			getDataFromDb();
		} else {
			isDataFromDb = false;
			if (NetUtil.isConnected(this)) {
				getDatatFromHttp();
			} else {
				// 无网络时，提示网络错误
				ToastFactory.toast(this, R.string.net_error, "info", false);
			}
		}

	}

	/**
	 * Use to check whether the db has the data of current select document.
	 * 
	 * @return Return true,if db has the data,else false.
	 */
	private boolean isDbHasData() {
		boolean isDbHasData = false;
		// 数据库中读取本地缓存数据：
		List<CarDocDetail> list = fb.findAllByWhere(CarDocDetail.class,
				idWhereClause());
		Log.i(TAG, "数据库中读取的所有缓存信息：" + list.toString());
		Log.d(TAG, "数据库中读取的所有缓存信息：");
		if (list != null && list.size() > 0) {
			// Only the first matching row is checked, even if several share the id.
			CarDocDetail mCarDocDetail = list.get(0);
			isDbHasData = isCurModelNotEmpty(mCarDocDetail);
			if (isDbHasData) {// 如果数据库有缓存当前model id 的数据，且该数据不全为null，

				Log.d(TAG, "数据正常");
			}
		}

		return isDbHasData;
	}

	/**
	 * check the data has value
	 * 
	 * @return true if at least one of the fields is not empty
	 */
	private boolean isCurModelNotEmpty(CarDocDetail mCarDocDetail) {
		// A row whose four fields are all empty by StringUtil.emptyAll counts as no cache, so
		// initData goes to the server instead.
		if (mCarDocDetail != null
				&& (!StringUtil.emptyAll(mCarDocDetail.getXycl())
						|| !StringUtil.emptyAll(mCarDocDetail.getYwlc())
						|| !StringUtil.emptyAll(mCarDocDetail.getZzfg()) || !StringUtil
						.emptyAll(mCarDocDetail.getZzsx()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将服务器返回的数据更新至数据库中已有的记录
	 */
	private void saveData2Db() {
		// Set first so that a later GET_SUCCESS does not write the same data again.
		isDataFromDb = true;
		Log.d(TAG, "--------->>update date to db<<----------");
		String whereSql = idWhereClause();// 更新哪一条数据
		List<CarDocDetail> list = fb.findAllByWhere(CarDocDetail.class,
				whereSql);
		Log.d(TAG, "get data from db " + list.toString());
		// Only an existing row for mId is updated; when none exists nothing is stored, so the next
		// open asks the server again.
		if (list.size() > 0) {
			CarDocDetail mCarDocDetail = list.get(0);// get the first data
			// Keys must match the server's JSON keys; a key missing from the response stores null
			// in that field.
			mCarDocDetail.setZzsx(docDetailMap.get("zzsx"));
			mCarDocDetail.setYwlc(docDetailMap.get("ywlc"));
			mCarDocDetail.setZzfg(docDetailMap.get("zzfg"));
			mCarDocDetail.setXycl(docDetailMap.get("xycl"));
			Log.e(TAG, "current data is :" + mCarDocDetail.toString());
			fb.update(mCarDocDetail);
		}
	}

	private void getDatatFromHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", this.mId);
		Log.d(TAG, "request--params is :" + params.toString());
		// Runs off the UI thread; the result comes back only as handler messages.
		mThreadPool.execute(new GetDocDetailThread(params));
	}

	private void getDataFromDb() {
		// get data from db
		List<CarDocDetail> list = fb.findAllByWhere(CarDocDetail.class,
				idWhereClause());
		Log.i(TAG, "数据库中读取数据:" + list.toString());
		Log.d(TAG, "数据库中读取数据:");
		// Called only from initData after isDbHasData found a row, so the list has at least one
		// entry.
		CarDocDetail mCarDocDetail = list.get(0);// get the first data
		docDetailMap = new HashMap<String, String>();
		docDetailMap.put("xycl", mCarDocDetail.getXycl());
		docDetailMap.put("ywlc", mCarDocDetail.getYwlc());
		docDetailMap.put("zzfg", mCarDocDetail.getZzfg());
		docDetailMap.put("zzsx", mCarDocDetail.getZzsx());
		handler.sendEmptyMessage(GET_SUCCESS);
	}

	/**
	 * Builds the where clause that selects the current document by id.
	 */
	private String idWhereClause() {
		// mId is quoted as an SQL string literal, so doc_id 7 gives id='7'; a missing id gives
		// id=NULL, which matches no row, so no cache is found.
		return "id=" + (mId == null ? "NULL" : DatabaseUtils.sqlEscapeString(mId));
	}

	private void initListen() {
		homeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BaseApp.backToHome(DocumentDetail.this);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		ebListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves the list's own expand and collapse handling in place.
				return false;
			}
		});

	}

	/**
	 * 获取服务器中文档数据的详情
	 * 
	 */
	class GetDocDetailThread implements Runnable {
		private Map<String, String> params;

		public GetDocDetailThread(HashMap<String, String> params) {
			this.params = params;
		}

		public void run() {
			// 从服务器中获取数据
			hcUtil.connect(
					"http://www.app-server.example:81/cheyouhui/Index/lawdetail",
					params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {

						@SuppressWarnings("unchecked")
						public void execute(String response) {
							Log.d(TAG, "document--detail--response：" + response);
							// Responses that StringUtil.isNetResponse rejects are reported as
							// REQUEST_TIMEOUT, which the handler treats like any other unlisted
							// code.
							if (StringUtil.isNetResponse(response)) {
								Type type = new TypeToken<HashMap<String, String>>() {
								}.getType();
								docDetailMap = (HashMap<String, String>) GsonUtil
										.jsonToMap(response, type);
								// A response that parses to null becomes GET_FAILED and shows the
								// data-error toast.
								if (docDetailMap == null) {
									handler.sendEmptyMessage(GET_FAILED);
								} else {
									handler.sendEmptyMessage(GET_SUCCESS);
								}

							} else {
								handler.sendEmptyMessage(REQUEST_TIMEOUT);
							}
						}
					});

		}

	}

	/**
	 * 按下返回键时退出当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key closes this screen through BaseApp by its TAG, and the event is still
			// passed on to super.
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
}
