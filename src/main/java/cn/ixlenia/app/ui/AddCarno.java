/*
 * Lets the logged-in user add a vehicle by picking a plate number on seven scrolling wheels and
 * typing an engine number, then posting both to the server. Tapping the plate row opens the wheel
 * panel, and its OK button joins the chosen entries into the plate text. Tapping add validates the
 * input, shows a loading dialog and runs a request on a thread pool, picking the endpoint from the
 * user's vipState and subid. The worker parses the reply, merges a successful result into the
 * shared MobileUser and signals a main-thread handler, which either closes activities or shows a
 * dialog chosen by the returned error code.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.ixlenia.app.entities.User;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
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

public class AddCarno extends Activity implements View.OnClickListener {
	private static final String TAG = "AddCarno";
	private ImageButton backButton;
	private ImageButton homeButton;
	private TextView headTextView;
	/**
	 * Requests run on this pool so network work stays off the main thread, and their results come
	 * back only through handler messages.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/**
	 * Shared user singleton: its fields supply the request parameters and are overwritten in place
	 * when an add succeeds.
	 */
	private MobileUser mobileUser = MobileUser.getInstance(); //已登录的用户
	private RelativeLayout selectCarNumBtn; 
	private TextView carNumEdt;
	private EditText engineNumEdt;
	private Button addButton;
	private HttpConnectionUtil hcUtil;
	private String carNoString,carEngineString;
	private LoadingDialog loadingDialog;
	private Map<String, String> mapResponse;
	private RelativeLayout carNumSelectRl;
	private Button numSelectOkBtn;
	private Button numSelectCancelBtn;
	/**
	 * defaultCarNoStr holds the user's current plate so validate can refuse to add it again;
	 * carNumStr is the last plate built by getSelectData.
	 */
	private String defaultCarNoStr,carNumStr;
	/**
	 * Error code from the last server reply. The request thread writes it before posting
	 * ADD_FAILED, and handler reads it to pick a dialog.
	 */
	private String errorStr = "";
	/**
	 * Slot value sent with the request: "1" when the user has no carNo1 yet, otherwise "2". It is
	 * set once in initBase.
	 */
	private String ssid;
	private String telNumberString = "400-000-0000";
	
	/**
	 * Message codes that the request threads send to handler.
	 */
	private static final int ADD_SUCCESS = 1;
	private static final int ADD_FAILED = 2;
	private static final int NET_ERROR = 3;
	
	/**
	 * Each numN array holds the entries for one wheel, and numN_value holds the 0-based index last
	 * reported by that wheel's change listener. The indices start at 0, so a wheel that is never
	 * moved contributes its first entry.
	 */
	private String[] num1s; 
	private int num1_value;
	private String[] num2s; private int num2_value;
	private String[] num3s; private int num3_value;
	private String[] num4s; private int num4_value;
	private String[] num5s; private int num5_value;
	
	private String[] provices; // 可选省份
	private String[] citys; // 可选城市
	private int cityValue;
	private int proviceValue;
	/**
	 * Set the first time the wheel panel opens, so later openings do not attach a second set of
	 * change listeners to the same wheels.
	 */
	private boolean wheelListenersAdded;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_carno_v);
		initBase();
		initUi();
		initData();
		initListen();
	}
	private void initUi(){
		backButton = (ImageButton) findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
		headTextView = (TextView) findViewById(R.id.nav_title_tv);
		selectCarNumBtn = (RelativeLayout) findViewById(R.id.ac_select_num_rl);
		carNumSelectRl = (RelativeLayout) findViewById(R.id.ac_num_selector_container_rl);
		carNumEdt = (TextView) findViewById(R.id.ac_car_num_tv);
		engineNumEdt = (EditText) findViewById(R.id.ac_engine_no_et);
		addButton = (Button) findViewById(R.id.ac_add_btn);
		numSelectOkBtn = (Button) findViewById(R.id.ac_selector_ok_btn);
		numSelectCancelBtn = (Button) findViewById(R.id.ac_selector_cancel_btn);
	}
	private void initBase(){
		// Registered under "AddCarno", the same key exitActivity uses for back navigation.
		BaseApp.actManager.putActivity("AddCarno", this);
		mapResponse = new HashMap<String, String>();
		hcUtil = new HttpConnectionUtil();
		loadingDialog = new LoadingDialog(this);
		//获取用的车牌号,判断用户是否有第一辆车。为车牌号存储位置赋值。
		defaultCarNoStr = mobileUser.carNo;
		if(StringUtil.empty(mobileUser.carNo1))
			ssid = "1";
		else
			ssid = "2";
	}
	private void initData(){
		headTextView.setText(R.string.ac_title_txt);
		// The plate field is a TextView filled only from the wheel panel; making it focusable lets
		// onClick move focus onto it.
		carNumEdt.setFocusable(true);
		carNumEdt.setFocusableInTouchMode(true);
	}
	private void initListen() {
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		selectCarNumBtn.setOnClickListener(this);
	}
	/**
	 * 错误提示对话框，可拨打客服电话或跳转开通会员
	 */
	private void errorDialog(String msg,final String sureBtnStr,final boolean isCall) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddCarno.this);
		builder.setMessage(msg)
		.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		if(isCall)
			builder.setNegativeButton(R.string.om_bind_dialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//启动拨打电话的intent。
					Uri uri = Uri.parse("tel:" + telNumberString);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					AddCarno.this.startActivity(it);
				}
			});
		else 
			builder.setNegativeButton(sureBtnStr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent intent = new Intent(AddCarno.this,OpenMember.class);
					AddCarno.this.startActivity(intent);
				}
			});
		Dialog  dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast: empty plate,
	 * plate equal to the user's current carNo, empty engine number, then an engine number shorter
	 * than four characters. For example, engine "123" fails with the error toast while "1234"
	 * passes. It also stores both texts in carNoString and carEngineString, which the add branch
	 * of onClick then sends.
	 */
	private boolean validate(){
		boolean b = false;
		carNoString = carNumEdt.getText().toString();
		carEngineString = engineNumEdt.getText().toString();
		if(StringUtil.empty(carNoString)){
			ToastFactory.toast(this, R.string.reg_car_num_null,"info",false);
		}else if(carNoString.equals(defaultCarNoStr)){
			ToastFactory.toast(this, R.string.ac_carno_repeat_tag,"info",false);
		}
		else if(StringUtil.empty(carEngineString)){
			ToastFactory.toast(this, R.string.au_toast_engine_num_null,"info",false);
		}else if(carEngineString.length()<4){
			ToastFactory.toast(this, R.string.au_toast_engine_num_error,"error",false);
		}else{
			b = true;
		}
		return b;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_select_num_rl:
			// Hides the soft keyboard, using the tapped row's window token, before the wheel panel
			// appears.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			carNumEdt.setFocusable(true);
			carNumEdt.setFocusableInTouchMode(true);
			carNumEdt.requestFocus();
			initSelectCarWidget();
			break;
		case R.id.ac_add_btn:
			// The loading text is set before validation, but the dialog is shown only when
			// validation passes, so a failed check leaves no spinner on screen.
			loadingDialog.setLoadText(R.string.dialog_submit_tag);
			if(validate()){
				loadingDialog.show();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", mobileUser.id);
				params.put("carNo", carNoString);
				params.put("carEengine", carEngineString);
				params.put("ssid", ssid);
				Log.e(TAG, "传的参数"+params.toString());
				//如果会员等级为2
				if(mobileUser.vipState == 2){
					if("6".equals(mobileUser.subid) || "10".equals( mobileUser.subid)){
						mThreadPool.execute(new AddCarNumThread(params));
					}else{
						mThreadPool.execute(new VipAddCarNumThread(params));
					}
				}else if(mobileUser.vipState == 1)
					mThreadPool.execute(new AddCarNumThread(params));
			}
			break;
		// The cancel and OK buttons get this listener only inside initSelectCarWidget, so these
		// cases fire only after the panel has been opened at least once.
		case R.id.ac_selector_cancel_btn:
			carNumSelectRl.setVisibility(View.GONE);
			break;
		case R.id.ac_selector_ok_btn:
			getSelectData();
			break;
		case R.id.nav_back_btn:
			BaseApp.exitActivity("AddCarno");
			break;
		case R.id.nav_home_btn:
			BaseApp.isCloseSideslip = true;
			// Unlike back, home sets the shared isCloseSideslip flag and returns through
			// BaseApp.backToHome.
			BaseApp.backToHome(this);
			break;
		}
	}
	/**
	 * Created in a field initializer on the main thread, so it is bound to the main looper. Its
	 * dialogs and toasts therefore run on the UI thread even though the messages come from pool
	 * threads.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SUCCESS:
				Log.d(TAG, "得到的用户："+mobileUser.toString());
				BaseApp.isCloseSideslip = true;
				// By this point the worker has already merged the server's user data into
				// MobileUser. Every registered activity except the one kept as "Main" is closed,
				// and then the loading dialog is dismissed.
				BaseApp.actManager.closeAllActivityExceptOne("Main");
				loadingDialog.dismiss();
				break;
			case ADD_FAILED:
				// errorStr codes "1" to "5" each map to their own dialog that cannot be cancelled,
				// and "3" also offers a button that opens OpenMember. Any other non-empty code
				// shows the generic response_null message. Every branch dismisses the loading
				// dialog afterwards.
				if("1".equals(errorStr)){
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCarno.this);
					builder.setMessage(R.string.ac_dialog_content_one)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					Dialog  dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}else if ("2".equals(errorStr)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCarno.this);
					builder.setMessage(R.string.au_dialog_content_txt).setTitle(R.string.au_dialog_title_txt)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					Dialog  dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}else if("3".equals(errorStr)){
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCarno.this);
					builder.setMessage(R.string.home_dialog_no_vip).setTitle(R.string.home_dialog_no_vip_title)
					.setPositiveButton(R.string.home_dialog_open_btn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(AddCarno.this,OpenMember.class);
							AddCarno.this.startActivity(intent);
						}
					})
					.setNegativeButton(R.string.gps_not_open_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					Dialog  dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}else if("4".equals(errorStr)){
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCarno.this);
					builder.setMessage(R.string.ac_dialog_content_four)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					Dialog  dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}else if("5".equals(errorStr)){
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCarno.this);
					builder.setMessage(R.string.ac_dialog_content_five)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					Dialog  dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCarno.this);
					builder.setMessage(R.string.response_null)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					Dialog  dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}
				loadingDialog.dismiss();
				break;
			case NET_ERROR:
				ToastFactory.toast(AddCarno.this, R.string.net_error,"error");
				loadingDialog.dismiss();
				break;
			}
		};
	};
	/**
	 * Posts the add request to the newaddcarNo endpoint. Its callback changes only shared fields
	 * and reports the outcome through handler messages, never touching views directly.
	 */
	class AddCarNumThread implements Runnable{
		private Map<String, String> params;
		public AddCarNumThread(HashMap<String, String> params) {
			this.params = params;
		}
		@Override
		public void run() {
			hcUtil.connect("http://api.example:81/cheyouhui/VersionCarinfo/newaddcarNo", params, HttpConnectionUtil.HttpMethod.POST ,new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "添加车牌response--"+ response);
					// A reply that StringUtil.isNetResponse rejects becomes NET_ERROR. Otherwise
					// the body is read as a string map, and an "error" value that StringUtil.empty
					// accepts counts as success.
					if (StringUtil.isNetResponse(response)) {
						Type type = new TypeToken<Map<String, String>>() {
						}.getType();
						mapResponse = (Map<String, String>) GsonUtil.jsonToMap(response, type);
						Log.d(TAG, "错误信息："+mapResponse.get("error"));
						errorStr = mapResponse.get("error");
						if(StringUtil.empty(errorStr)){
							// On success the same JSON is parsed again as a MobileUser and copied
							// into the singleton, so later reads of mobileUser see the server's
							// version.
							User user = (User) GsonUtil.json2Object(response, MobileUser.class);
							mobileUser.convertToThis(user);
							Log.d(TAG, "添加车牌返回用户信息："+mobileUser.toString());
							handler.sendEmptyMessage(ADD_SUCCESS);
						}else {
							Log.d(TAG, "设置车牌失败");
							handler.sendEmptyMessage(ADD_FAILED);
						}
					} else {
						handler.sendEmptyMessage(NET_ERROR);
					}
				}
			});
		}
	}
	/**
	 * Same flow as AddCarNumThread, but it posts to the vipaddcarNo endpoint and uses its own log
	 * text.
	 */
	class VipAddCarNumThread implements Runnable{
		private Map<String, String> params;
		public VipAddCarNumThread(HashMap<String, String> params) {
			this.params = params;
		}
		@Override
		public void run() {
			hcUtil.connect("http://api.example:81/cheyouhui/VersionCarinfo/vipaddcarNo", params, HttpConnectionUtil.HttpMethod.POST ,new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "会员添加车牌response--"+ response);
					if (StringUtil.isNetResponse(response)) {
						Type type = new TypeToken<Map<String, String>>() {}.getType();
						mapResponse = (Map<String, String>) GsonUtil.jsonToMap(response, type);
						Log.d(TAG, "会员错误信息："+mapResponse.get("error"));
						errorStr = mapResponse.get("error");
						if(StringUtil.empty(errorStr)){
							User user = (User) GsonUtil.json2Object(response, MobileUser.class);
							mobileUser.convertToThis(user);
							Log.d(TAG, "会员添加车牌返回用户信息："+mobileUser.toString());
							handler.sendEmptyMessage(ADD_SUCCESS);
						}else {
							Log.d(TAG, "会员设置车牌失败");
							handler.sendEmptyMessage(ADD_FAILED);
						}
					} else {
						handler.sendEmptyMessage(NET_ERROR);
					}
				}
			});
		}
	}

	/**添加选车车牌栏  begin**/
	/**
	 * 初始化车牌所在省市的可选范围数据
	 */
	private void initSelectCarWidget() {
		// Each opening shows the panel, hooks up OK and cancel, and reloads all seven wheels from
		// the string-array resources, resetting only the province wheel to its first item. The
		// stored indices are not reset here, so they keep their earlier values unless a wheel
		// reports a change.
		carNumEdt.setFocusable(true);
		carNumSelectRl.setVisibility(View.VISIBLE);
		numSelectOkBtn.setOnClickListener(this);
		numSelectCancelBtn.setOnClickListener(this);
		//省别表
		final WheelView province = (WheelView) carNumSelectRl.findViewById(R.id.province);
		provices = getResources().getStringArray(R.array.province);
		province.setAdapter(new ArrayWheelAdapter<String>(provices));
		province.setCurrentItem(0);
		//军警表
		final WheelView city = (WheelView) carNumSelectRl.findViewById(R.id.city);
		citys = getResources().getStringArray(R.array.city_license);
		city.setAdapter(new ArrayWheelAdapter<String>(citys));
		//字母数字表
		final WheelView num1 = (WheelView) carNumSelectRl.findViewById(R.id.num1);
		// The five character wheels all load R.array.number, but each stores it in its own field
		// and tracks its own index, so every position is chosen independently.
		num1s = getResources().getStringArray(R.array.number);
		num1.setAdapter(new ArrayWheelAdapter<String>(num1s));
		//字母数字表
		final WheelView num2 = (WheelView) carNumSelectRl.findViewById(R.id.num2);
		num2s = getResources().getStringArray(R.array.number);
		num2.setAdapter(new ArrayWheelAdapter<String>(num2s));
		//字母数字表
		final WheelView num3 = (WheelView) carNumSelectRl.findViewById(R.id.num3);
		num3s = getResources().getStringArray(R.array.number);
		num3.setAdapter(new ArrayWheelAdapter<String>(num3s));
		//字母数字表
		final WheelView num4 = (WheelView) carNumSelectRl.findViewById(R.id.num4);
		num4s = getResources().getStringArray(R.array.number);
		num4.setAdapter(new ArrayWheelAdapter<String>(num4s));
		//字母数字表
		final WheelView num5 = (WheelView) carNumSelectRl.findViewById(R.id.num5);
		num5s = getResources().getStringArray(R.array.number);
		num5.setAdapter(new ArrayWheelAdapter<String>(num5s));
		//车牌第一位（省份）监听
		if (!wheelListenersAdded) {
		 wheelListenersAdded = true;
		 // The listeners only record the new index; the plate text is built later in
		 // getSelectData, when OK is pressed.
		 province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				proviceValue = newValue;
			}
		});
		 //车牌第二位（军警）监听
		  city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityValue = newValue;
			}
		});
		  //车牌第三位（字母数字）监听
		   num1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					num1_value = newValue;
				}
			});
		   num2.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					num2_value = newValue;
				}
			});
		   num3.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					num3_value = newValue;
				}
			});
		   num4.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					num4_value = newValue;
				}
			});
		   num5.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					num5_value = newValue;
				}
			});
		}
	}
	/**
	 *  取得车牌选择的结果，并刷新
	 */
	private void getSelectData(){
		// Hides the panel and joins the seven selected entries in order: province, city, then num1
		// to num5. For example, with every index at 0 the plate is the first entry of each array
		// joined together. The result replaces the plate text, which validate reads next.
		carNumSelectRl.setVisibility(View.GONE);
		StringBuffer sb = new StringBuffer();
		sb.append(provices[proviceValue]);//获取省份
		sb.append(citys[cityValue]);//获取军警
		sb.append(num1s[num1_value]);//获取第一位
		sb.append(num2s[num2_value]);//获取第二位
		sb.append(num3s[num3_value]);//获取第三位
		sb.append(num4s[num4_value]);//获取第四位
		sb.append(num5s[num5_value]);//获取第五位
		carNumStr = sb.toString();
		carNumEdt.setText(carNumStr);
	}
	/**添加选车车牌栏  end**/

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down action of the back key closes the page through
		// exitActivity("AddCarno"), and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按下返回键时关闭当前页面
			BaseApp.exitActivity("AddCarno");
		}
		return super.onKeyDown(keyCode, event);
	}
}
