/*
 * Shows a form that records a car maintenance entry (date, mileage, cost, remark and chosen
 * maintenance items) and posts it to a server. The date comes from a managed DatePickerDialog, and
 * the items come back from UpkeepProjectList through startActivityForResult; both stay in fields
 * until save. On save, validate copies the inputs into member strings and the request runs on a
 * pool thread. Its callback sends SUCCESS or FAILED to the main-thread handler, which either opens
 * MyUpkeepLogList and closes this screen, or shows the error and allows another try.
 */
package cn.ixlenia.app.widget.car.upkeep;

import static cn.ixlenia.app.widget.ToastFactory.toast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.HttpConnectionUtil.HttpConnectionCallback;
import cn.ixlenia.app.util.HttpConnectionUtil.HttpMethod;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class AddNewUpkeep extends Activity implements OnClickListener{
	private static final String TAG = "AddNewUpkeep";

	private TextView titleTv;
	private ImageButton backBtn;
	private TextView mDateGetTv,projectsTv;
	private EditText distanceEt,costEt,remarkEt;
	private Button saveBtn;
	
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	
	private int mYear,mMonth,mDay;
	private MobileUser mobileUser = MobileUser.getInstance();
	private static final int REQUEST_CODE = 0;
	private String mDate,mDistance,mCost,mRemark,mProjects;
	
	private HttpConnectionUtil hcUtil;
	private static final int SUCCESS = 1, FAILED = 2; 
	private LoadingDialog mProgressDialog;
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/**
	 * The handler is created during construction on the main thread, so it binds to the main
	 * looper. The network callback runs off the UI thread and reaches dialogs and buttons only
	 * through these messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// On success the save button stays disabled, because this screen is closed right
				// after the log list is started.
				Log.d(TAG,mobileUser.toString());
				//if the activity was existed before
				if(BaseApp.actManager.containsName("MyUpkeepLogList"))
				    BaseApp.actManager.removeActivity("MyUpkeepLogList");
				Intent intent = new Intent(AddNewUpkeep.this,MyUpkeepLogList.class);
				startActivity(intent);
				
				mProgressDialog.dismiss();
				BaseApp.exitActivity(TAG);
				break;
			case FAILED:
				// Concatenating with an empty string turns a null error into the text "null"
				// instead of failing; re-enabling the button lets the user retry.
				toast(AddNewUpkeep.this, mobileUser.error+"","error");
				
				saveBtn.setEnabled(true);
				mProgressDialog.dismiss();
				break;

			default:
				mProgressDialog.dismiss();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_upkeep_v);
		
		initBase();
		initUI();
		initData();
		initListen();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initBase(){
		// Uses the same TAG key that every exitActivity call in this class passes. The date fields
		// start at today, and mMonth is zero-based as Calendar returns it.
		BaseApp.actManager.putActivity(TAG, this);
		/** 网络封装对象 */
		hcUtil = new HttpConnectionUtil();
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	private void initUI(){
		titleTv = (TextView) findViewById(R.id.anu_title_tv);
		backBtn = (ImageButton) findViewById(R.id.anu_back_btn);
		mDateGetTv = (TextView) findViewById(R.id.anu_date_et);
		distanceEt = (EditText) findViewById(R.id.anu_distance_et);
		costEt = (EditText) findViewById(R.id.anu_cost_et);
		projectsTv = (TextView) findViewById(R.id.anu_select_project_et);
		remarkEt = (EditText) findViewById(R.id.anu_remark_et);
		saveBtn = (Button) findViewById(R.id.anu_save_btn);
		
	}
	
	private void initData(){
		titleTv.setText("新建保养记录");
		//使日期控件可获得焦点
		mDateGetTv.setFocusable(true);  
        mDateGetTv.setFocusableInTouchMode(true);
        //初始化ProgressDialog
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setLoadText("正在保存...");
        
		// Fills the date field with today before any picking, so the date check in validate passes
		// without user input.
		updateDisplay();
	}
	
	private void initListen(){
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(new AddNewUpkeepClickListener());
		mDateGetTv.setOnClickListener(this);
		projectsTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anu_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.anu_date_et:
			setMyDate();
			break;
		case R.id.anu_select_project_et:
			Intent intent = new Intent(this, UpkeepProjectList.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any non-null Intent replaces mProjects with its
		// project_args extra and shows type_names. If that extra is missing, mProjects becomes
		// null, and validate then rejects the save.
		if(requestCode == REQUEST_CODE){
			if(requestCode == REQUEST_CODE && data != null){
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
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };
    
    private void updateDisplay() {     
    	// The month is stored zero-based, so 1 is added, and the parts are not zero-padded: month
    	// index 2 and day 7 end the text in -3-7.
    	mDateGetTv.setText(new StringBuilder()
				.append(mYear).append("-").append(mMonth + 1).append("-").append(mDay));
    }
    
    private void setMyDate() {
		showDialog(DATE_DIALOG_ID);
	}
    
    /**
	 * 此activity的监听实现
	 */
	class AddNewUpkeepClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(validate()){
				// Disabled before the request so a second tap cannot send a duplicate. The offline
				// branch and the FAILED message turn it back on.
				saveBtn.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow (v.getWindowToken(), 0 );
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", mobileUser.id);
				params.put("maintenanceTime", mDate);
				params.put("mileage", mDistance);
				params.put("cost", mCost);
				params.put("remark", mRemark);
				params.put("contents",mProjects);
				
				Log.d(TAG, "add upkeep request params---"+params.toString());
				
				if(NetUtil.isConnected(AddNewUpkeep.this)){
					// The request is queued on the pool so the main thread is not blocked; the
					// loading dialog shown here is dismissed by the handler.
					mThreadPool.execute(new AddNewUpKeepThread(params));	
					mProgressDialog.show();
				}
				else{
					toast(AddNewUpkeep.this,R.string.net_error,"info",false);
					saveBtn.setEnabled(true);
				}
			}
		}
		
		/**
		 * 校验控件的内容是否有效
		 * @return 有效返回true，否则为false
		 */
		private boolean validate(){
			// Checks run in a fixed order (date, cost, mileage, items) and stop at the first
			// failure, which gets a toast and focus. Mileage is rejected only when empty or
			// exactly "0", so "00" passes. The values read here stay in the member fields that the
			// save listener puts into the request.
			boolean flag = false;
			mDate = mDateGetTv.getText().toString();
			mDistance = distanceEt.getText().toString();
			mCost = costEt.getText().toString();
			mRemark = remarkEt.getText().toString();

			if(TextUtils.isEmpty(mDate)){
				toast(AddNewUpkeep.this,"初始日期不能为空","error");
				mDateGetTv.requestFocus();
			}
			else if(TextUtils.isEmpty(mCost)){
				toast(AddNewUpkeep.this,"保养费用不能为空","error");
				costEt.requestFocus();
			}
			else{
			    if(TextUtils.isEmpty(mDistance) || "0".equals(mDistance)){
			    	toast(AddNewUpkeep.this,"请输入当前里程","error");
			    	distanceEt.requestFocus();
			    }
			    else{
			    	if(TextUtils.isEmpty(mProjects)){
			    		toast(AddNewUpkeep.this,"请选择保养项目","error");
			            projectsTv.requestFocus();
			    	}
			    	else{
			    		flag = true;
			    	}
			    }
			}
			return flag;
		}
		
	}
	
	/**
	 * 添加保养记录线程
	 */
	class AddNewUpKeepThread implements Runnable{
		
		private Map<String,String> params;
		
		public AddNewUpKeepThread(HashMap<String,String> params) {
			this.params = params;
		}
		
		@Override
		public void run() {
			// Any non-empty response counts as success; its content is not inspected.
			hcUtil.connect("http://www.service.example:81/cheyouhui/CarMaintenance/addmaintenance" , params, HttpMethod.POST, new HttpConnectionCallback() {
				
				@Override
				public void execute(String response) {
					Log.d(TAG, "after--add-response："+response);
					if(!StringUtil.empty(response)){
						handler.sendEmptyMessage(SUCCESS);
					}
					else{
						handler.sendEmptyMessage(FAILED);
					}
				}
			});
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first calls BaseApp.exitActivity, and the key is then still passed on to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
