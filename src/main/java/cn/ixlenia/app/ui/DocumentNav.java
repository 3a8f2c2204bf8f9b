/*
 * Shows the document navigation screen, where four rows each open another activity, two of them
 * the same MotorVehicleList told apart by a type extra. Each row click first logs an analytics
 * event through MobclickAgent. The back button and back key leave through BaseApp.exitActivity,
 * while the home button is hidden during setup. A runnable posts the user's id and city code to
 * fetch an unread count and reports the outcome to handler by message code.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.StringUtil;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DocumentNav extends Activity implements View.OnClickListener {
	private static final String TAG = "DocumentNav";
	
	private RelativeLayout motorCarTv;
	/** 机动车牌照 **/
	private RelativeLayout motorLicenseTv;
	/** 机动车保险 **/
	private RelativeLayout motorInsuranceTv;
	private RelativeLayout yearCheckTv; 
	private RelativeLayout soloveIllegaTv; 
	private RelativeLayout solovePointTv;
	/** 公共头部 返回 首页 控件 **/
	private ImageButton backBtn,homeBtn;
	private TextView titleTv;
	private HttpConnectionUtil hcUtil;
	/** 用户登陆类静态变量 **/
	private MobileUser mobileUser = MobileUser.getInstance();
	/** 获取我的未读取的 消息 参数 **/
	private Map<String,String> myNewNewsInfo;
	/**
	 * Message codes GetMyNewNewsCount sends to handler.
	 */
	public static final int GET_MY_NEWS_COUNT_SUCCESS = 3;
	public static final int GET_MY_NEWS_COUNT_FAILED = 4;
	
	/** 机动车 **/
	public static final int TOS_MOTOR_CAR = 1;
	/** 机动车 执照 **/
	public static final int TOS_LICENSE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_nav_v);
		// initUI must run before initListen, which sets listeners on the views found there.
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
	
	/** 初始化 基础变量 ***/
	private void initBase(){
		// Registered under TAG so BaseApp.exitActivity(TAG) can close this screen.
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();
	}
	
	/** UI **/
	private void initUI(){
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn); 
		
		// Only these four rows are looked up here, and they are the ones initListen binds.
		motorCarTv = (RelativeLayout) findViewById(R.id.dnv_moto_car_rl);
		motorLicenseTv = (RelativeLayout) findViewById(R.id.dnv_moto_license_rl);
		motorInsuranceTv = (RelativeLayout) findViewById(R.id.dnv_motor_insurance_rl);
		soloveIllegaTv = (RelativeLayout) findViewById(R.id.dnv_illegal_solove_rl);
	}
	
	private void initData(){
		titleTv.setText(R.string.doc_nav_tile);
		// The home button is hidden, so its onClick case runs only if the button is made visible
		// again.
		homeBtn.setVisibility(View.GONE);
	}
	
	private void initListen(){
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		motorCarTv.setOnClickListener(this);
		motorLicenseTv.setOnClickListener(this);
		motorInsuranceTv.setOnClickListener(this);
		soloveIllegaTv.setOnClickListener(this);
	}
	
	/**
	 * Both news-count codes arrive here, but neither case changes the screen.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case GET_MY_NEWS_COUNT_SUCCESS:
					break;
				case GET_MY_NEWS_COUNT_FAILED:
					
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_back_btn:
				BaseApp.exitActivity(TAG);
				break;
			case R.id.nav_home_btn:
				// Unlike the back button, home also calls finish() after BaseApp.backToHome.
				BaseApp.backToHome(this);
				finish();
				break;
			case R.id.dnv_moto_car_rl:
				MobclickAgent.onEvent(this, "doc_business");
				// 机动车
				Intent intent = new Intent(this,MotorVehicleList.class);
				// The type travels as a string, "1" for TOS_MOTOR_CAR here and "2" for TOS_LICENSE
				// below, letting one MotorVehicleList screen serve both rows.
				intent.putExtra("dnv_moto_type", String.valueOf(DocumentNav.TOS_MOTOR_CAR));
				startActivity(intent);
				break;
			case R.id.dnv_moto_license_rl:
				// 机动车牌照
				MobclickAgent.onEvent(this, "doc_business");
				Intent intent2 = new Intent(this,MotorVehicleList.class);
				// 机动车 执照
				intent2.putExtra("dnv_moto_type", String.valueOf(DocumentNav.TOS_LICENSE));
				startActivity(intent2);
				break;
			case R.id.dnv_motor_insurance_rl:
				// 机动车保险
				MobclickAgent.onEvent(this, "doc_insurance");
				Log.d(TAG, "机动车保险");
				// The insurance row opens MotorDocumentList with no extras.
				Intent intent3 = new Intent(this,MotorDocumentList.class);
				startActivity(intent3);
				break;
			case R.id.dnv_illegal_solove_rl:
				// 违章 标准 
				MobclickAgent.onEvent(this, "doc_standard");
				// 违法 处理 标准
				Intent intent4 = new Intent(this,DeductionsStandard.class);
				// DeductionsStandard is likewise started with no extras.
				startActivity(intent4);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back key down leaves through BaseApp.exitActivity, then the default handling still runs.
		if(keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN){
				BaseApp.exitActivity(TAG);
		}
	    return super.onKeyDown(keyCode, event);   
	} 
	
	/**
	 * 获取 未读取的消息 数目
	 * **/
	private class GetMyNewNewsCount implements Runnable{
		@Override
		public void run() {
			// Posts the user's id and cityCode; the callback parses the reply into myNewNewsInfo.
			Map<String,String> params  = new HashMap<String,String>();
			params.put("id", mobileUser.id);
			params.put("citycode", mobileUser.cityCode);
			Log.d(TAG, "GetMyNewNewsCount request params is : "+params.toString());
			hcUtil.connect("http://www.app-host.example:81/cheyouhui/Index/traconut", 
					params, 
					HttpConnectionUtil.HttpMethod.POST, 
					new HttpConnectionUtil.HttpConnectionCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void execute(String response) {
					Log.d(TAG, "获取到我的未读资讯数："+response);
					// An empty response sends GET_MY_NEWS_COUNT_FAILED; success is sent only when
					// the parsed map is non-null and its "error" entry is empty.
					if(!StringUtil.empty(response)){
						Type type 
							= new TypeToken<Map<String,String>>(){}.getType();
						myNewNewsInfo 
							= (Map<String, String>) GsonUtil.jsonToMap(response, type);
						if(myNewNewsInfo != null 
								&& StringUtil.empty(myNewNewsInfo.get("error"))){
							handler.sendEmptyMessage(GET_MY_NEWS_COUNT_SUCCESS);
						}
					}else{
						handler.sendEmptyMessage(GET_MY_NEWS_COUNT_FAILED);
					}
				}
			});
		}
		
	}
}
