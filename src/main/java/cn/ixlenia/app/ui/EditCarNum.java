/*
 * Lets the user change the plate number and the four-character engine number of one of two saved
 * cars. The picker wheels build a plate string, validate() checks it, and UpdateThread posts it to
 * the server on a pool thread. The reply is parsed into resultInfo and handed to the main-thread
 * handler as a message code. On a state of 3 the handler copies the new values into the shared
 * MobileUser, clears that car's cached violation data and closes the screen.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import cn.ixlenia.app.widget.wheel.ArrayWheelAdapter;
import cn.ixlenia.app.widget.wheel.OnWheelChangedListener;
import cn.ixlenia.app.widget.wheel.WheelView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class EditCarNum extends Activity implements View.OnClickListener{
	private static final String TAG = "EditCarNum";
	
	//车辆的选择
	private int editCarIndex;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	private String originalCarNum;  //原始车牌
	private String carNumStr;
	
	/**
	 * The server reply parsed as a string map. It is written by the network callback and read
	 * later by the handler and by updateLocalCarNum, so it must be set before UPDATE_SUCCESS is
	 * sent.
	 */
	private HashMap<String, String> resultInfo;
	private String originanlCarEngine;
	private String engineNumStr;
	
	private LoadingDialog mProgressDialog;
    private HttpConnectionUtil hcUtil;
    private MobileUser mobileUser = MobileUser.getInstance();
    
    // 顶部导航栏的部分控件
 	private ImageButton homeBtn;
 	private ImageButton backBtn;
 	private TextView titleTv;
	
	private RelativeLayout selectCarNumBtn; // 选择车牌
	private EditText engineNumEt; 
	private TextView carNumShowTv;   //用户显示选择车牌tv
	private Button updateBtn;    //修改
	
	//车牌选择操作块
	private RelativeLayout carNumSelectRl;
	private Button numSelectOkBtn;   //选中
	private Button numSelectCancelBtn;//取消
	
	/**
	 * Option lists for the seven picker wheels, loaded each time the picker opens; getSelectData
	 * indexes them with the matching *_value fields below.
	 */
	private String[] provices;
	private String[] citys;
	private String[] num1s;
	private String[] num2s;
	private String[] num3s;
	private String[] num4s;
	private String[] num5s;
	/**
	 * Current wheel positions, updated by the change listeners. They start at 0 and keep their
	 * values when the picker is closed and reopened.
	 */
	private int proviceValue;
	private int cityValue;
	private int num1_value;
	private int num2_value;
	private int num3_value;
	private int num4_value;
	private int num5_value;
	/**
	 * Guards against stacking a second set of change listeners on the same wheel views, since each
	 * opening of the picker finds the same view instances again.
	 */
	private boolean wheelListenersAdded;
	
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();  //来自线程池
	
	private static final int GET_SUCCESS = 1;    	// 成功
	private static final int GET_FAILED = 2;     	// 失败
	private static final int UPDATE_SUCCESS = 3;    // 更新成功
	private static final int UPDATE_FAILED = 4;     // 数据解析失败
	private static final int NET_ERROR = 5;         // 网络错误
	private static final int DATA_PARSE_ERROR = 0; //数据解析异常
	
	private static final int EXIT = 17;
	private static final int REQUEST_TIMEOUT = 18;//连接超时
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views even though the
	 * messages come from UpdateThread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				// The button is re-enabled before parsing. A missing or non-numeric "state" makes
				// Integer.valueOf throw NumberFormatException, which shows the data-error toast. A
				// state outside 1 to 4 shows nothing.
				case UPDATE_SUCCESS:
				{
					mProgressDialog.dismiss();
					updateBtn.setEnabled(true);
					int type;
					try {
						type = Integer.valueOf(resultInfo.get("state"));
					} catch (NumberFormatException e) {
						ToastFactory.toast(EditCarNum.this, R.string.data_error, "error");
						break;
					}
					switch (type) {
					// Only this state persists anything: the local profile is updated, then this
					// activity is closed through the app's activity manager.
					case 3:   //修改成功
						ToastFactory.toast(EditCarNum.this, R.string.edit_success, "success", false);
						updateLocalCarNum();
						BaseApp.exitActivity("EditCarNum");
						break;
					case 2:
						String errorMsg0 = getResources().getString(R.string.au_dialog_content_txt);
						errorDialog("验证失败", errorMsg0, false);
						break;
					case 1:
						String errorMsg1 = getResources().getString(R.string.rscn_num_unexist_tmp);
						// The true flag adds the help button that opens the phone dialer.
						errorDialog("无法验证", errorMsg1, true);
						break;
					case 4:
						ToastFactory.toast(EditCarNum.this, R.string.response_null, "info", false);  // 暂无验证信息
						break;
					}
				}
				break;
				case UPDATE_FAILED:
					ToastFactory.toast(EditCarNum.this, R.string.data_error, "error");
					updateBtn.setEnabled(true);
					mProgressDialog.dismiss();
					break;
				case NET_ERROR:
					ToastFactory.toast(EditCarNum.this, R.string.net_error, "error");
					updateBtn.setEnabled(true);
					mProgressDialog.dismiss();
					break;
				case REQUEST_TIMEOUT:
					mProgressDialog.dismiss();
					updateBtn.setEnabled(true);
					ToastFactory.toast(EditCarNum.this, R.string.request_out_time, "info", false);
					break;
				// Covers any code without its own case, including the unlisted constants. It only
				// hides the progress dialog and leaves updateBtn as it was.
				default:
					mProgressDialog.dismiss();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car_num_v);
		
		// 基本属性初始化
		initBase();
		// 初始化控件
		initUI();
		//初始化数据
		initData();
		//初始化监听
		initListen();
	}
	
	// 更新本地缓存中的车牌
	private void updateLocalCarNum(){
		String returnCarColor = resultInfo.get("color");
		if(editCarIndex == 1){
			mobileUser.carNo1 = carNumStr;
			mobileUser.carEengine1 = engineNumStr;
			mobileUser.carColor1 = returnCarColor;
		}
		if(editCarIndex == 2){
			mobileUser.carNo2 = carNumStr;
			mobileUser.carEengine2 = engineNumStr;
			mobileUser.carColor2 = returnCarColor;
		}
		
		int defaultCarIndex = 0;
		try {
			defaultCarIndex = Integer.valueOf(mobileUser.default1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if(defaultCarIndex != 0 && defaultCarIndex == editCarIndex){
			mobileUser.carNo = carNumStr;
			mobileUser.carEengine = engineNumStr;
			mobileUser.carColor = returnCarColor;
		}
		
		// 清除已修改车辆的违章缓存数据
		cleanCacheIllegalData(editCarIndex);  
	}
	// 清理车辆1、车辆2的数据
	private void cleanCacheIllegalData(int index){
		if(index == 1){
			Log.d(TAG, "-------清理缓存车1违章数据 -------");
			editor.putString("my_illegal_count_one", "");
			editor.putString("my_illegal_one_str", "");
			mobileUser.isUpdate1 = 1;
		}else if(index == 2){
			Log.d(TAG, "-------清理缓存车2违章数据 -------");
			editor.putString("my_illegal_count_two", "");
			editor.putString("my_illegal_two_str", "");
			mobileUser.isUpdate2 = 1;
		}
		editor.commit();
	}
	
	/**
	 * The dialog cannot be cancelled, so only its buttons close it. The dial intent only opens the
	 * dialer with the number filled in; it does not place the call.
	 */
	private void errorDialog(String title,String msg,boolean isShowHelp){
		AlertDialog.Builder builder = new AlertDialog.Builder(EditCarNum.this);
		builder.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				 
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		        });
		if(isShowHelp){
			builder.setNegativeButton("人工客服", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("tel:400-000-0000");
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
					dialog.dismiss();
				}
			});
		}
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	//初始化基本的数据
	private void initBase(){
		// Registered under the same key that exitActivity("EditCarNum") uses elsewhere in this
		// class to close it.
		BaseApp.actManager.putActivity("EditCarNum", this);
		originalCarNum = getIntent().getStringExtra("car_num");
		originanlCarEngine = getIntent().getStringExtra("car_engine");
		editCarIndex = getIntent().getIntExtra("car_index", 1);
		hcUtil = new HttpConnectionUtil();
		sharedPreferences = getSharedPreferences("czfw_nav", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	// UI初始化
	private void initUI(){
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		
		selectCarNumBtn = (RelativeLayout) findViewById(R.id.ecn_num_rl);
		engineNumEt = (EditText) findViewById(R.id.ecn_name_tv);
		carNumShowTv = (TextView) findViewById(R.id.ecn_num_tv);
		updateBtn = (Button) findViewById(R.id.ecn_save_btn);
		
		carNumSelectRl = (RelativeLayout) findViewById(R.id.ecn_selector_container_rl);
		numSelectOkBtn = (Button) findViewById(R.id.ecn_selector_ok_btn);
		numSelectCancelBtn = (Button) findViewById(R.id.ecn_selector_cancel_btn);
		
	}
	// 初始化需要用到的数据
	private void initData(){
		titleTv.setText(R.string.edit_car_num_title);
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText(R.string.dialog_save_tag);
		carNumShowTv.setFocusable(true);
		carNumShowTv.setFocusableInTouchMode(true);
		// Blank extras leave the fields showing their layout defaults. The unchanged plate text is
		// later read back by validate.
		if(!StringUtil.emptyAll(originalCarNum)){
			carNumShowTv.setText(originalCarNum);
		}
		if(!StringUtil.emptyAll(originanlCarEngine)){
			engineNumEt.setText(originanlCarEngine);
		}
	}
	
	// 初始化监听事件
	private void initListen(){
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		
		selectCarNumBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(new UpdateClickListener());
	}
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			// 退出
			case R.id.nav_back_btn:
				BaseApp.exitActivity("EditCarNum");
				break;
			//首页
			case R.id.nav_home_btn:
				BaseApp.backToHome(this);
				finish();
				break;
			// Hides the keyboard and moves focus from the engine field to the plate text before
			// the wheels appear.
			case R.id.ecn_num_rl:
				// 关闭软键盘
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		        carNumShowTv.setFocusable(true);
		        carNumShowTv.setFocusableInTouchMode(true);
		        carNumShowTv.requestFocus();
				initSelectCarWidget();
				break;
			// The cancel and OK cases are reached only after initSelectCarWidget has attached this
			// listener to those buttons.
			case R.id.ecn_selector_cancel_btn:
				carNumSelectRl.setVisibility(View.GONE);
				break;
			case R.id.ecn_selector_ok_btn:
				getSelectData();
				break;
		}
	}
	
	/**
	 * 车牌选择
	 */
	private void initSelectCarWidget(){
		carNumShowTv.setFocusable(true);
		carNumSelectRl.setVisibility(View.VISIBLE);
		numSelectOkBtn.setOnClickListener(this);
		numSelectCancelBtn.setOnClickListener(this);
		// 获得WheelView 控件的引用
		WheelView province = (WheelView) carNumSelectRl.findViewById(R.id.province);
		//绑定数据
		provices = getResources().getStringArray(R.array.province);
		province.setAdapter(new ArrayWheelAdapter<String>(provices));
		province.setCurrentItem(0);
		
		WheelView city = (WheelView) carNumSelectRl.findViewById(R.id.city);
		citys = getResources().getStringArray(R.array.city_license);
		city.setAdapter(new ArrayWheelAdapter<String>(citys));
				
		WheelView num1 = (WheelView) carNumSelectRl.findViewById(R.id.num1);
		num1s = getResources().getStringArray(R.array.number);
		num1.setAdapter(new ArrayWheelAdapter<String>(num1s));

		WheelView num2 = (WheelView) carNumSelectRl.findViewById(R.id.num2);
		num2s = getResources().getStringArray(R.array.number);
		num2.setAdapter(new ArrayWheelAdapter<String>(num2s));
		
		WheelView num3 = (WheelView) carNumSelectRl.findViewById(R.id.num3);
		num3s = getResources().getStringArray(R.array.number);
		num3.setAdapter(new ArrayWheelAdapter<String>(num3s));
		
		WheelView num4 = (WheelView) carNumSelectRl.findViewById(R.id.num4);
		num4s = getResources().getStringArray(R.array.number);
		num4.setAdapter(new ArrayWheelAdapter<String>(num4s));
		
		WheelView num5 = (WheelView) carNumSelectRl.findViewById(R.id.num5);
		num5s = getResources().getStringArray(R.array.number);
		num5.setAdapter(new ArrayWheelAdapter<String>(num5s));
		
		//加入选择监听事件(存储各自索引)
		if (!wheelListenersAdded) {
		wheelListenersAdded = true;
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				EditCarNum.this.proviceValue = newValue;
			}
		});		
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				EditCarNum.this.cityValue = newValue;
			}
		});
		num1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				EditCarNum.this.num1_value = newValue;
			}
		});
		num2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				EditCarNum.this.num2_value = newValue;
			}
		});
		num3.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				EditCarNum.this.num3_value = newValue;
			}
		});
		num4.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				EditCarNum.this.num4_value = newValue;
			}
		});
		num5.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				EditCarNum.this.num5_value = newValue;
			}
		});
		}
	}
	
	// 获取选择车牌button的内容
	private void getSelectData(){
		carNumSelectRl.setVisibility(View.GONE);
		StringBuffer sb = new StringBuffer();
		sb.append(provices[proviceValue]);
		sb.append(citys[cityValue]);
		sb.append(num1s[num1_value]);
		sb.append(num2s[num2_value]);
		sb.append(num3s[num3_value]);
		sb.append(num4s[num4_value]);
		sb.append(num5s[num5_value]);
		carNumStr = sb.toString();
		carNumShowTv.setText(carNumStr);
	}
	/**
	 * 更新的监听事件(保存)
	 *
	 */
	class UpdateClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// While a request is pending the button stays disabled; a handler message or the
			// offline branch turns it back on.
			if(validate()){
				//1 禁止button
				updateBtn.setEnabled(false);
				//2 关闭软键盘
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
				//3 封装请求参数
		        HashMap<String, String> params = new HashMap<String, String>();
		        params.put("id", mobileUser.id);
		        params.put("carNo", carNumStr);
		        params.put("carEengine", engineNumStr);
		        // The edited slot number is sent as a string, either "1" or "2".
		        params.put("ssid",String.valueOf(editCarIndex));
		        Log.e(TAG, params.toString());
		        //4 发送请求
				if(NetUtil.isConnected(EditCarNum.this)){
					// The progress dialog is shown after the task is queued; each handler case
					// dismisses it.
					mThreadPool.execute(new UpdateThread(params));  //向服务器发送请求
					mProgressDialog.show();
				}
				else{
					ToastFactory.toast(EditCarNum.this, R.string.net_error, "info", false);
					updateBtn.setEnabled(true);
				}

			}
		}
		 //判断是否满足条件
		 private boolean validate(){
			boolean flag = false;
			carNumStr = carNumShowTv.getText().toString();
			engineNumStr = engineNumEt.getText().toString().trim();
			if(StringUtil.emptyAll(carNumStr))
				ToastFactory.toast(EditCarNum.this, R.string.rscn_num_null, "error");
			else if(carNumStr.equals(originalCarNum))
				ToastFactory.toast(EditCarNum.this, R.string.rscn_num_old, "error");
			else if(engineNumStr.length() != 4)
				ToastFactory.toast(EditCarNum.this, R.string.reg_car_frame_error, "error");
			else
				flag = true;
			return flag;
		}
	}
	
	class UpdateThread implements Runnable{
		private Map<String, String> params;
		
		/**
		 * Keeps the parameter map built on the main thread for the POST request.
		 */
		public UpdateThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			String http = "http://www.carservice.example:81/cheyouhui/TwoCar/newchangCarNo";
			//注意post参数返回的是json字符串
			hcUtil.connect(http, params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback(){

				@Override
				public void execute(String result) {
					Log.d(TAG,"修改车牌 result："+result);

					// A result that isNetResponse rejects is reported as a timeout. A reply whose
					// map parse returns null becomes UPDATE_FAILED.
					if (StringUtil.isNetResponse(result)) 
					{
						Type type = new TypeToken<HashMap<String, String>>() {}.getType();
						resultInfo = (HashMap<String, String>) GsonUtil.jsonToMap(result, type);
						if(resultInfo == null) 	
							handler.sendEmptyMessage(UPDATE_FAILED);
						else 
							handler.sendEmptyMessage(UPDATE_SUCCESS);
					}
					else
					{
						handler.sendEmptyMessage(REQUEST_TIMEOUT);
					}
				}
				
			});
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the activity through the activity manager, and the event is still passed on to
		// the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity("EditCarNum");
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
