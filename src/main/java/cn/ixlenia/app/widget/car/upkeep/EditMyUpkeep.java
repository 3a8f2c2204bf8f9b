/*
 * Loads one upkeep record from the server by the "pid" intent extra, shows it in an editable form,
 * and posts the edited values back. onCreate runs initBase, which starts the fetch on a thread
 * pool, then builds the views, the loading dialog and the listeners. Both network tasks report
 * back only through handler messages, so all view updates happen in handleMessage on the thread
 * that created the handler. The fetched map upKeepInfo is shared between the worker callback and
 * the handler, and the m* strings are filled by validate just before the save request reads them.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class EditMyUpkeep extends Activity implements View.OnClickListener {

	private final static String TAG = "EditMyUpkeep";

	/**
	 * Message codes for handler. GET_* follow the record fetch, UPDATE_* follow the save request,
	 * and NET_FAILED means the fetch returned an empty response.
	 */
	private static final int GET_SUCCESS = 1;
	private static final int GET_FAILED = 2;
	private static final int UPDATE_SUCCESS = 3;
	private static final int UPDATE_FAILED = 4;
	private static final int NET_FAILED = 5;

	private static final int TIME_DIALOG_ID = 0;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Date picker state. It starts at today in initBase and changes only in onDateSet. Loading a
	 * record sets only the date text, so the picker still opens at these values.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private static final int REQUEST_CODE = 0;

	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Record fields keyed by server name, such as maintenanceTime, mileage, cost, type and remark.
	 * It stays null until a fetch succeeds.
	 */
	private HashMap<String, String> upKeepInfo;

	private TextView mDateGetTv;
	private TextView projectsTv;
	private EditText distanceEt;
	private EditText costEt;
	private EditText remarkEt;

	private Button updateBtn;

	/**
	 * Project names looked up by server id minus 11 in updateCurView, so their order must match
	 * the server's ids.
	 */
	private String[] projectTitle;
	/**
	 * Comma-separated project ids from the loaded record. It is null when the record has no type.
	 */
	private String typeIdStr;

	/**
	 * These hold the form text, copied in by validate just before a save.
	 */
	private String mDate;
	private String mDistance;
	private String mCost;
	private String mRemark;
	/**
	 * Set only by onActivityResult, so it is still null at save time if no projects were picked.
	 */
	private String mProjects;

	private String pid;

	private LoadingDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_upkeep_log_v);

		// initBase must run before initUI, and initUI before initData and initListen. The fetch is
		// started here, before the views and mProgressDialog exist, but its result reaches the
		// views only later through handler.
		initBase();
		initUI();
		initData();
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private TextView titleTv;
	private ImageButton backBtn;

	private void initBase() {
		BaseApp.actManager.putActivity("EditMyUpkeep", EditMyUpkeep.this);
		hcUtil = new HttpConnectionUtil();

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		pid = getIntent().getStringExtra("pid");
		// mProgressDialog is still null at this point, so the offline branch of getUpkeepInfo only
		// shows the toast.
		getUpkeepInfo();

		projectTitle = this.getResources().getStringArray(
				R.array.upkeep_names);
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.edkl_title_tv);
		backBtn = (ImageButton) findViewById(R.id.edkl_back_btn);

		mDateGetTv = (TextView) findViewById(R.id.edkl_date_et);
		distanceEt = (EditText) findViewById(R.id.edkl_distance_et);
		costEt = (EditText) findViewById(R.id.edkl_cost_et);

		projectsTv = (TextView) findViewById(R.id.edkl_select_project_et);
		remarkEt = (EditText) findViewById(R.id.edkl_remark_et);

		updateBtn = (Button) findViewById(R.id.edkl_save_btn);

	}

	private void initData() {
		titleTv.setText("编辑保养项目");
		mDateGetTv.setFocusable(true);
		mDateGetTv.setFocusableInTouchMode(true);

		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText("正在加载...");
		// The dialog is shown only when a fetch was actually started, and it is dismissed by the
		// handler's fetch result.
		if (NetUtil.isConnected(this)) {
			mProgressDialog.show();
		}

	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(new UpdateUpkeepClickListener());
		mDateGetTv.setOnClickListener(this);
		projectsTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edkl_back_btn:
			BaseApp.exitActivity("EditMyUpkeep");
			break;
		case R.id.edkl_date_et:
			setMyDate();
			break;
		case R.id.edkl_select_project_et:
			Intent intent = new Intent(this, UpkeepProjectList.class);
			// Passes the record's current id string, or null if none was loaded.
			intent.putExtra("type_ids", typeIdStr);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any result that carries data replaces the selection.
		if ((requestCode == REQUEST_CODE) && (requestCode == REQUEST_CODE)) {
			if (data != null) {
				mProjects = null;
				mProjects = data.getStringExtra("project_args");
				String typeNames = data.getStringExtra("type_names");
				projectsTv.setText(typeNames);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only DATE_DIALOG_ID builds a dialog. Any other id returns null.
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// A managed dialog is built once and reused, so this resyncs it with the latest picked
		// date each time it is shown.
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}

	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			updateDisplay();
		}
	};

	private void updateDisplay() {
		// monthOfYear is zero-based, so a stored 0 displays as month 1.
		mDateGetTv.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay));
	}

	private void updateCurView() {
		// Each field is overwritten only when the server value is non-empty, so blank values leave
		// the layout defaults in place.
		if (!TextUtils.isEmpty(upKeepInfo.get("maintenanceTime"))) {
			mDateGetTv.setText(upKeepInfo.get("maintenanceTime"));
		}
		if (!TextUtils.isEmpty(upKeepInfo.get("mileage"))) {
			distanceEt.setText(upKeepInfo.get("mileage"));
		}
		if (!TextUtils.isEmpty(upKeepInfo.get("cost"))) {
			costEt.setText(upKeepInfo.get("cost"));
		}
		if (!TextUtils.isEmpty(upKeepInfo.get("type"))) {

			typeIdStr = upKeepInfo.get("type");
			String[] ids = typeIdStr.split(",");

			StringBuilder sb = new StringBuilder();

			// server project ids start at 11
			int curServerPojectIndex;
			for (int i = 0; i < ids.length; i++) {
				// For type "11,13" the indices are 0 and 2, giving the first and third titles,
				// such as "A/C/".
				curServerPojectIndex = Integer.valueOf(ids[i]) - 11;
				sb.append(projectTitle[curServerPojectIndex]);
				sb.append("/");
			}

			// Drops the trailing "/". The type string is non-empty here, so split yields at least
			// one id and sb is never empty.
			String typeNameStr = sb.substring(0, sb.length() - 1);
			projectsTv.setText(typeNameStr);

		}
		if (!TextUtils.isEmpty(upKeepInfo.get("remark"))) {
			remarkEt.setText(upKeepInfo.get("remark"));
		}
	}

	private void setMyDate() {
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Shared by the fetch and save tasks.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();

	/**
	 * 获取当前保养详情
	 */
	private void getUpkeepInfo() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("userId", mobileUser.id);
		params.put("pid", pid);

		Log.d(TAG, "get upkeep info request params---" + params.toString());

		if (NetUtil.isConnected(this)) {
			mThreadPool.execute(new GetCurUpKeepDataThread(params));
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			ToastFactory.toast(EditMyUpkeep.this, R.string.net_error, "info",
					false);
		}
	}

	class GetCurUpKeepDataThread implements Runnable {

		private Map<String, String> params;

		public GetCurUpKeepDataThread(HashMap<String, String> params) {
			super();
			this.params = params;
		}

		@Override
		public void run() {
			// The callback does no view work itself. It only parses the response and sends a
			// message code to handler.
			hcUtil.connect(
					"http://www.carclub.example:81/cheyouhui/CarMaintenance/modify",
					params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "get cur upkeep info -response：" + response);
							// An empty response maps to NET_FAILED, and a non-empty one that
							// cannot be parsed into a map maps to GET_FAILED.
							if (!StringUtil.empty(response)) {
								Type type = new TypeToken<HashMap<String, String>>() {
								}.getType();
								upKeepInfo = (HashMap<String, String>) GsonUtil
										.jsonToMap(response, type);
								if (upKeepInfo == null) {
									handler.sendEmptyMessage(GET_FAILED);
								} else {
									Log.d(TAG, upKeepInfo.toString());
									handler.sendEmptyMessage(GET_SUCCESS);


								}
							} else {
								handler.sendEmptyMessage(NET_FAILED);
							}
						}
					});
		}
	}

	class UpdateUpkeepClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (validate()) {
				// Disabled so another tap cannot send a second save while one is pending. The
				// offline branch and UPDATE_FAILED enable it again.
				updateBtn.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pid", pid);
				params.put("userId", mobileUser.id);
				params.put("maintenanceTime", mDate);
				params.put("mileage", mDistance);
				params.put("cost", mCost);
				params.put("remark", mRemark);
				// contents carries the project_args string returned by the project list screen.
				params.put("contents", mProjects);

				Log.d(TAG, "update  upkeep request params---" + params.toString());
				if (NetUtil.isConnected(EditMyUpkeep.this)) {
					mThreadPool.execute(new UpdateUpKeepThread(params));
					mProgressDialog.setLoadText("正在提交请稍后");
					mProgressDialog.show();
				} else {
					ToastFactory.toast(EditMyUpkeep.this, R.string.net_error,
							"info", false);
					updateBtn.setEnabled(true);
				}
			}
		}

		private boolean validate() {
			boolean res = false;
			// All four text fields are captured, but only the date and the distance are required.
			mDate = mDateGetTv.getText().toString();
			mDistance = distanceEt.getText().toString();
			mCost = costEt.getText().toString();
			mRemark = remarkEt.getText().toString();

			if (TextUtils.isEmpty(mDate)) {
				ToastFactory.toast(EditMyUpkeep.this, "初始日期不能为空", "error");
				mDateGetTv.setFocusable(true);
				mDateGetTv.setFocusableInTouchMode(true);
				mDateGetTv.requestFocus();
			} else if (TextUtils.isEmpty(mDistance) || "0".equals(mDistance)) {
				ToastFactory.toast(EditMyUpkeep.this, "保养距离不能<1Km", "error");
				distanceEt.setFocusable(true);
				distanceEt.setFocusableInTouchMode(true);
				distanceEt.requestFocus();
			} else {
				res = true;
			}

			return res;
		}

	}

	class UpdateUpKeepThread implements Runnable {

		private Map<String, String> params;

		public UpdateUpKeepThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			hcUtil.connect(
					"http://www.carclub.example:81/cheyouhui/CarMaintenance/save",
					params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "update-response：" + response);
							if (!StringUtil.empty(response)) {

								// Only the exact body "1" counts as a saved record.
								if ("1".equals(response)) {
									handler.sendEmptyMessage(UPDATE_SUCCESS);
								} else {
									handler.sendEmptyMessage(UPDATE_FAILED);
									Log.d(TAG, upKeepInfo.toString());
								}

							} else {
								handler.sendEmptyMessage(UPDATE_FAILED);
							}
						}
					});
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. The worker callbacks reach the views only through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SUCCESS:
				updateCurView();
				mProgressDialog.dismiss();
				break;
			case GET_FAILED:
				ToastFactory.toast(EditMyUpkeep.this, "服务器数据异常", "error");
				// After a failed load, saving stays disabled for the rest of this screen.
				updateBtn.setEnabled(false);
				mProgressDialog.dismiss();
				break;
			case NET_FAILED:
				mProgressDialog.dismiss();
				updateBtn.setEnabled(false);
				break;
			case UPDATE_SUCCESS:
				ToastFactory.toast(EditMyUpkeep.this, "修改成功", "error",false);
				updateBtn.setEnabled(false);
				mProgressDialog.dismiss();
				// Removes any registered log list entry before starting a new MyUpkeepLogList,
				// then leaves this screen.
				if(BaseApp.actManager.containsName("MyUpkeepLogList")){
					BaseApp.actManager.removeActivity("MyUpkeepLogList");
				}
				
				Intent intent=new Intent(EditMyUpkeep.this,MyUpkeepLogList.class);
				startActivity(intent);
				BaseApp.exitActivity("EditMyUpkeep");
				
				break;
			case UPDATE_FAILED:
				ToastFactory.toast(EditMyUpkeep.this, "修改失败，稍后在试",
						"error");
				updateBtn.setEnabled(true);
				mProgressDialog.dismiss();
				break;
			// Any other code is handled like a failed load.
			default:
				updateBtn.setEnabled(false);
				mProgressDialog.dismiss();
				break;
			}
		}
	};

	private HttpConnectionUtil hcUtil;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
