/*
 * Collects a new user's registration details (name, password, sex, city, plate number and plate
 * color), validates them and posts them as form fields to the registration endpoint. onCreate
 * finds the views, reads saved coordinates from the KV store and attaches listeners. The city
 * arrives back from CitySelect through onActivityResult, the plate number is assembled from seven
 * wheel selections, and the color comes from a single-choice dialog. A reply with a user id and no
 * error fills the shared MobileUser and saves the credentials to KV. It then opens one of three
 * screens by vipState and removes this activity through BaseApp.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.User;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.wheel.ArrayWheelAdapter;
import cn.ixlenia.app.widget.wheel.OnWheelChangedListener;
import cn.ixlenia.app.widget.wheel.WheelView;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Register extends Activity implements View.OnClickListener {
	private static final String TAG = "Register";
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the plate-color chooser.
	 */
	private static final int SELECT_CAR_COLOR_DIALOG=1;

	/**
	 * 导航栏
	 */
	private TextView titleTv;
	private ImageButton backBtn;
	private  ImageButton homeBtn ;
	/**
	 * Widget
	 */
	private MobileUser mobileUser=MobileUser.getInstance();
	private FinalHttp fh;
	/**
	 * Store opened under the name "czfw_nav"; it supplies lat/lon at startup and receives the
	 * credentials after a successful registration.
	 */
	private KV kv;
	private TextView carColorSelectBtn;
	private EditText uNameEt;
	private RadioGroup sexRg;
	private RadioButton maleRb;
	private RadioButton femaleRb;
	private TextView cityShowTv;
	private RelativeLayout citySelectBtn;
	private RelativeLayout selectCarNumBtn;
	private EditText pwdEt;
	private Button registerBtn;
	/**
	 * Shown from the request callback's onStart until its success or failure handler dismisses it.
	 */
	private LoadingDialog mProgressDialog;
	
	//车牌选择窗
	private RelativeLayout carNumSelectRl;
	private Button numSelectOkBtn;
	private Button numSelectCancelBtn;
	/**
	 * Made focusable so it can pull focus away from the edit fields when the plate picker opens.
	 */
	private TextView carNumShowTv;


	/**
	 * Data
	 */
	private String uName;
	private String password;
	/**
	 * Sex code sent to the server: "1" for the male button, "0" for the female one; it starts at
	 * "1" so an untouched group still sends a value.
	 */
	private String sexStr="1";
	private String phoneImie;
	/**
	 * Both coordinates are read from the KV store in initLocation, defaulting to 0 when nothing
	 * was saved, and are sent as resLatitude/resLongitude.
	 */
	private float lat;
	private float lon;
	/**
	 * Null until CitySelect returns a city, and reset to null each time the city picker is opened;
	 * validate refuses to submit while it is null.
	 */
	private String cityCode;
	/**
	 * Plate color code sent as carColor; "02" matches the dialog's preselected first row.
	 */
	private String carColor="02";

	/**
	 * Null until the plate picker's OK button is pressed; validate requires it.
	 */
	private String carNumStr;

	/**
	 * Pieces cut from the "city_info" extra (first character, middle, last character), sent as
	 * var2, multiple and authcode; all three stay null when the result carries no info.
	 */
	private String cityInfoVar2;
	private String cityInfoMultiple;
	private String cityInfoAuthcode;


	/**
	 * Request code for CitySelect; onActivityResult ignores results with any other code.
	 */
	private static final int REQUEST_CODE = 0;


	//车牌选择窗
	private String[] provices;
	/**
	 * Each *Value field holds the latest index reported by its wheel's listener and indexes the
	 * matching array in getSelectData; all start at 0, so an untouched wheel contributes its first
	 * entry.
	 */
	private int proviceValue;
	private String[] citys;
	private int cityValue;
	private String[] num1s;
	private int num1_value;
	private String[] num2s;
	private int num2_value;
	private String[] num3s;
	private int num3_value;
	private String[] num4s;
	private int num4_value;
	private String[] num5s;
	private int num5_value;
	/**
	 * initSelectCarWidget runs on every open of the picker, so this flag keeps a second set of
	 * listeners from being attached.
	 */
	private boolean wheelListenersAdded;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_v);
		// Order matters: initUI must find the views before initData and initListen use them, and
		// initBase creates kv before initLocation reads it.
		initBase();
		initUI();
		initData();
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 基本模块初始化代码
	 */
	private void initBase()
	{
		// Registered under "Register" so that BaseApp.exitActivity("Register") can find this
		// instance later.
		BaseApp.actManager.putActivity("Register",this);
		kv=new KV(this,"czfw_nav",Context.MODE_PRIVATE);
	}
	/**
	 * UI模块初始化代码
	 */
	private void initUI()
	{
		titleTv=(TextView)findViewById(R.id.nav_title_tv);
		backBtn=(ImageButton)findViewById(R.id.nav_back_btn);
		homeBtn=(ImageButton)findViewById(R.id.nav_home_btn);
		selectCarNumBtn=(RelativeLayout)findViewById(R.id.reg_select_num_rl);
		carColorSelectBtn=(TextView)findViewById(R.id.reg_car_color_tv);
		uNameEt=(EditText)findViewById(R.id.reg_user_name_tv);
		sexRg=(RadioGroup)findViewById(R.id.reg_sex_rg);
		maleRb=(RadioButton)findViewById(R.id.reg_male_rb);
		femaleRb=(RadioButton)findViewById(R.id.reg_female_rb);
		cityShowTv=(TextView)findViewById(R.id.reg_show_city_tv);
		citySelectBtn=(RelativeLayout)findViewById(R.id.reg_select_city_btn);
		pwdEt=(EditText)findViewById(R.id.reg_pwd_et);
		registerBtn=(Button)findViewById(R.id.reg_post_btn);

		carNumSelectRl=(RelativeLayout)findViewById(R.id.reg_num_selector_container_rl);
		numSelectOkBtn=(Button)findViewById(R.id.reg_selector_ok_btn);
		numSelectCancelBtn=(Button)findViewById(R.id.reg_selector_cancel_btn);
		carNumShowTv=(TextView)findViewById(R.id.reg_car_num_tv);
	}
	/**
	 *Data模块初始化代码
	 */
	private void initData()
	{
		titleTv.setText(R.string.reg_title);
		// Underlines the color chooser text so it reads as a link.
		carColorSelectBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		carColorSelectBtn.getPaint().setAntiAlias(true);
		citySelectBtn.setOnClickListener(this);

		mProgressDialog=new LoadingDialog(Register.this);
		mProgressDialog.setLoadText(R.string.reg_dialog_content_txt);

		carNumShowTv.setFocusable(true);
		carNumShowTv.setFocusableInTouchMode(true);

		initLocation();
	}
	/**
	 * 事件监听初始化代码
	 */
	private void initListen()
	{
		sexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==maleRb.getId()){
					sexStr="1";
				}else if(checkedId==femaleRb.getId()){
					sexStr="0";
				}
			}
		});
		carColorSelectBtn.setOnClickListener(this);
		citySelectBtn.setOnClickListener(this);
		selectCarNumBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(new RegClickListener());
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
	}

	/**
	 * 处理单击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_back_btn:
				BaseApp.exitActivity("Register");
				break;
			case R.id.nav_home_btn:
				// Home goes through BaseApp and then finishes this screen directly, not through
				// exitActivity.
				BaseApp.backToHome(Register.this);
				finish();
				break;
			case R.id.reg_select_num_rl:
				//隐藏键盘
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard so it does not cover the wheel picker.
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);

				carNumShowTv.setFocusable(true);
				carNumShowTv.setFocusableInTouchMode(true);
				carNumShowTv.requestFocus();
				initSelectCarWidget();
				break;
			case R.id.reg_car_color_tv:
				carColorSelectBtn.requestFocus();
				showDialog(SELECT_CAR_COLOR_DIALOG);
				break;
			case R.id.reg_select_city_btn:
				// Clears the previous city so that a pick returning no data leaves cityCode null
				// and validation blocks submission.
				cityCode=null;
				cityShowTv.setFocusable(true);
				cityShowTv.setFocusableInTouchMode(true);
				cityShowTv.requestFocus();
				Intent intent=new Intent(Register.this,CitySelect.class);
				startActivityForResult(intent,REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.reg_selector_cancel_btn:
				carNumSelectRl.setVisibility(View.GONE);
				break;
			// OK builds the plate string and hides the picker; cancel only hides it and leaves
			// carNumStr unchanged.
			case R.id.reg_selector_ok_btn:
				getSelectData();
				break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		if(requestCode==REQUEST_CODE){
			// data is null when CitySelect returns no Intent; the city then stays cleared from the
			// click handler.
			if(requestCode==REQUEST_CODE && data!=null){
				Log.d(TAG,data.getStringExtra("is"));
				// Resets the three info parts so values from an earlier pick never carry over to a
				// pick that has none.
				cityInfoVar2=null;
				cityInfoMultiple=null;
				cityInfoAuthcode=null;
				// An "is" of "2" carries only a name and code; any other value also carries
				// city_info.
				if(data.getStringExtra("is").equals("2")){
					String cityName=data.getStringExtra("city_name");
					cityCode=data.getStringExtra("city_code");
					cityShowTv.setText(cityName);
				}else{
					String cityName=data.getStringExtra("city_name");
					cityCode=data.getStringExtra("city_code");
					String cityInfo=data.getStringExtra("city_info");
					cityShowTv.setText(cityName);
					if(!cityInfo.equals("")){
						// For a city_info of "x1234y": var2 becomes "x", multiple "1234" and
						// authcode "y".
						cityInfoVar2=cityInfo.substring(0,1);
						cityInfoMultiple=cityInfo.substring(1,cityInfo.length()-1);
						cityInfoAuthcode=cityInfo.substring(cityInfo.length()-1,cityInfo.length());
					}

				}
				Log.d(TAG,"--cityInfo--cityInfoVar2 = "+cityInfoVar2+",cityInfoMultiple="+cityInfoMultiple+"cityInfoAuthcode"+cityInfoAuthcode);
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {

			case SELECT_CAR_COLOR_DIALOG:
				// Built once per id by the Activity's managed-dialog mechanism, so later
				// showDialog calls reuse this instance.
				dialog=new AlertDialog.Builder(Register.this)
					.setTitle("选择车牌颜色")
					.setSingleChoiceItems(R.array.car_colors, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							// Maps the chosen row of R.array.car_colors to the code sent to the
							// server and the label shown; an unexpected index falls back to the
							// first row's values.
							switch (whichButton) {
								case 0:
									carColor="02";
									carColorSelectBtn.setText("蓝牌");
									break;
								case 1:
									carColor="01";
									carColorSelectBtn.setText("黄色");
									break;
								case 2:
									carColor="06";
									carColorSelectBtn.setText("黑色");
									break;
								default:
									carColor="02";
									carColorSelectBtn.setText("蓝牌");
									break;
							}

							dialog.dismiss();


						}
					}).create();
				return dialog;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}
	/**
	 * 初始化定位信息
	 */
	private void initLocation()
	{
		// 0f stands for no stored value, and those zeros are sent as they are.
		lon=kv.getFloat("lon",0f);
		lat=kv.getFloat("lat",0f);
	}
	/**
	 *
	 *将用户保存到本地kv
	 *
	 */
	private void saveUser2Local()
	{
		Log.d(TAG,"save userinof to local "+uName);
		kv.put("userName",uName);
		kv.put("password",password);
		// Takes the city code from the shared mobileUser, not from the cityCode field picked on
		// screen.
		kv.put("city_code",mobileUser.cityCode);
		kv.commit();
	}

	/**
	 * 初始化车牌选择窗口
	 */
	private void  initSelectCarWidget()
	{

		carNumShowTv.setFocusable(true);
		carNumSelectRl.setVisibility(View.VISIBLE);
		numSelectOkBtn.setOnClickListener(this);
		numSelectCancelBtn.setOnClickListener(this);

		final WheelView province=(WheelView)carNumSelectRl.findViewById(R.id.province);
		provices=getResources().getStringArray(R.array.province);
		province.setAdapter(new ArrayWheelAdapter<String>(provices));
		// Only the province wheel is explicitly set back to its first item on each open.
		province.setCurrentItem(0);

		WheelView city=(WheelView)carNumSelectRl.findViewById(R.id.city);
		citys=getResources().getStringArray(R.array.city_license);
		city.setAdapter(new ArrayWheelAdapter<String>(citys));
		
		WheelView num1=(WheelView)carNumSelectRl.findViewById(R.id.num1);
		num1s=getResources().getStringArray(R.array.number);
		num1.setAdapter(new ArrayWheelAdapter<String>(num1s));

		WheelView num2=(WheelView)carNumSelectRl.findViewById(R.id.num2);
		// The five digit wheels all load R.array.number, each into its own array field, so that
		// getSelectData indexes each one by its own wheel value.
		num2s=getResources().getStringArray(R.array.number);
		num2.setAdapter(new ArrayWheelAdapter<String>(num2s));

		WheelView num3=(WheelView)carNumSelectRl.findViewById(R.id.num3);
		num3s=getResources().getStringArray(R.array.number);
		num3.setAdapter(new ArrayWheelAdapter<String>(num3s));

		WheelView num4=(WheelView)carNumSelectRl.findViewById(R.id.num4);
		num4s=getResources().getStringArray(R.array.number);
		num4.setAdapter(new ArrayWheelAdapter<String>(num4s));

		WheelView num5=(WheelView)carNumSelectRl.findViewById(R.id.num5);
		num5s=getResources().getStringArray(R.array.number);
		num5.setAdapter(new ArrayWheelAdapter<String>(num5s));

		if (!wheelListenersAdded) {
		wheelListenersAdded = true;
		// Each listener only records the new index; the plate string is built later, when OK calls
		// getSelectData.
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				proviceValue=newValue;
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityValue=newValue;
			}
		});

		num1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				num1_value=newValue;	
			}
		});
		
		num2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				num2_value=newValue;		
			}
		});
		
		num3.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				num3_value=newValue;				
			}
		});
		num4.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {			
				num4_value=newValue;	
			}
		});
		num5.addChangingListener(new OnWheelChangedListener() {		
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {			
				num5_value=newValue;	
			}
		});
		}

	}
	private void getSelectData()
	{
		carNumSelectRl.setVisibility(View.GONE);
		StringBuffer sb=new StringBuffer();
		// Joins province, city letter and five digits with no separators; with every wheel at
		// index 0 the result is the first entry of each array in turn.
		sb.append(provices[proviceValue]);
		sb.append(citys[cityValue]);
		sb.append(num1s[num1_value]);
		sb.append(num2s[num2_value]);
		sb.append(num3s[num3_value]);
		sb.append(num4s[num4_value]);
		sb.append(num5s[num5_value]);
		carNumStr=sb.toString();
		carNumShowTv.setText(carNumStr);
	}






	/**
	 * 向服务器提交注册请求
	 */
	private void doRegiser(HashMap<String,String> params)
	{
		AjaxParams ajaxParams=new AjaxParams(params);
		// The client is created on the first submit and reused for later ones.
		if(fh==null){
			fh=new FinalHttp();
		}
		fh.post("http://www.carservice.example:81/cheyouhui/Register/common",ajaxParams,
			new AjaxCallBack<String>(){
				// The button stays disabled while the request runs so a second tap cannot send a
				// duplicate; success and failure both enable it again.
				public void onStart()
				{	
					//关闭注册按钮
					registerBtn.setEnabled(false);
					mProgressDialog.show();
					super.onStart();

				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d(TAG,"用户信息str:"+t);
					mProgressDialog.dismiss();
					//开启注册按钮
					registerBtn.setEnabled(true);
					// Clears any earlier error on the shared user before the reply is merged in.
					mobileUser.error=null;
					// The reply is parsed as MobileUser; a null result is reported with the
					// busy-network toast.
					User user=(User)GsonUtil.json2Object(t,MobileUser.class);
					if(user!=null){
						mobileUser.convertToThis(user);
						// Success requires a non-empty id and an empty error; any other reply
						// shows the server's error text.
						if(!StringUtil.empty(user.id) && StringUtil.empty(user.error)){
							Log.d(TAG,"得到的用户："+mobileUser.toString());
							ToastFactory.toast(Register.this,R.string.reg_success,"success",false);
							saveUser2Local();
							BaseApp.isLogin=true;
							// vipState 4 opens Main, 5 opens AuthenticatedOut, and every other
							// value opens Authenticated.
							if(4==mobileUser.vipState || 5==mobileUser.vipState){
								if(4==mobileUser.vipState){
									Intent intent=new Intent(Register.this,Main.class);
									startActivity(intent);
								}else{
									Intent intent=new Intent(Register.this,AuthenticatedOut.class);
									startActivity(intent);
								}
							}else{
								Intent intent=new Intent(Register.this,Authenticated.class);
								startActivity(intent);
							}

							// The next screen has already been started when this one is removed
							// through BaseApp.
							BaseApp.exitActivity("Register");
						}else{
							ToastFactory.toast(Register.this,user.error,"error");
							registerBtn.setEnabled(true);
						}
					}else {
						ToastFactory.toast(Register.this,R.string.net_busy,"erroe");
					}
				}

				public void onFailure(Throwable t, String strMsg)
				{
					ToastFactory.toast(Register.this,R.string.net_busy,"erroe");
					mProgressDialog.dismiss();
					//开启注册按钮
					registerBtn.setEnabled(true);
					super.onFailure(t,strMsg);
				}
			}
		);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press removes the screen through BaseApp and still passes the key on to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity("Register");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Submit handler: it validates, builds the request map and posts only when the network is
	 * connected.
	 */
	class RegClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(validate()){
				// Disabled before the network check; the offline branch turns it back on.
				registerBtn.setEnabled(false);
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);

				HashMap<String, String> params=new HashMap<String,String>();

				params.put("userName", uName);
				params.put("password", password);
				params.put("sex",sexStr);
				params.put("mobileGuid", phoneImie);
				params.put("cityCode", cityCode);
				// Coordinates are sent as decimal strings, for example "0.0" when none were
				// stored.
				params.put("resLatitude",String.valueOf(lat));
				params.put("resLongitude", String.valueOf(lon));
				params.put("origin","1");
				params.put("carNo",carNumStr);
				params.put("carColor",String.valueOf(carColor));
				params.put("var2",cityInfoVar2);
				params.put("multiple",cityInfoMultiple);
				params.put("authcode",cityInfoAuthcode);
				params.put("deviceToken_czfw",BaseApp.udid);
				params.put("login_client","1");

				// Logs only the key names; the values, including the password, are not written.
				Log.i(TAG,params.keySet().toString());
				if( NetUtil.isConnected(Register.this)){
					doRegiser(params);
				}else{
					ToastFactory.toast(Register.this,R.string.net_error,"info",false);
					//打开注册登录按钮
					registerBtn.setEnabled(true);
				}
			}

		}
		/**
		 *	 注册提交之前，开始进行用户名和密码的检测，如果符合便提交到服务器
		 *
		 */
		private boolean validate()
		{
			boolean res=false;
			// Both fields are trimmed first, so surrounding spaces neither count toward the length
			// nor reach the server.
			uName=uNameEt.getText().toString().trim();
			password=pwdEt.getText().toString().trim();
			// The name length comes from StringUtil.strLength, while the password uses plain
			// String.length.
			int peNameLen=StringUtil.strLength(uName);
			int passwordLen=password.length();
			Log.e(TAG," cur length: "+peNameLen);


			// Checks run in order and only the first failure is shown: name length 4–12, then an
			// 11-long name that passes isMobile is refused, then password length 6–16, then city,
			// then plate. A 5-character password therefore gets the password-length toast even
			// when city and plate are also missing.
			if(peNameLen>=4 && peNameLen<=12 ){
				if(peNameLen==11 && StringUtil.isMobile(uName) ){
					ToastFactory.toast(Register.this,R.string.reg_uname_is_mobile_tag,"error");
				}
				else if(passwordLen>=6 && passwordLen<=16 ){
					if( cityCode==null ){
						ToastFactory.toast(Register.this,R.string.reg_city_null,"error");
					}
					else if(carNumStr==null){
						ToastFactory.toast(Register.this,R.string.reg_car_num_null,"error");
					}
					else{
						res=true;
					}
				}else{
					ToastFactory.toast(Register.this,R.string.reg_pwd_length_tag,"error");
				}
			}else{
				ToastFactory.toast(Register.this,R.string.reg_uname_length_tag,"error");
			}

			return res;

		}
	}
}
