/*
 * Password-recovery step: the user types a user name and picks a licence plate from a wheel
 * selector, then the pair is posted to the checkuser endpoint as userName and carNo. A reply with
 * a numeric, non-zero userId opens ResetPwd with the name and id. A reply lacking userId opens a
 * help dialog chosen by the reply's "type" value. The fields uName and carNum are filled by
 * validate and read by onClick. The wheel index fields are written by listeners and read by
 * getSelectData, and responseMap is written by the request callback and read by showHelpDialog.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import cn.ixlenia.app.util.DeviceUtil;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.Log;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 找回密码[填写用户名]
 * 
 */

public class FindPwd extends Activity implements View.OnClickListener{
	private static final String TAG = "FindPwd";
	private Button nextBtn;
	private EditText uNameEt,uCarNum;
	private ImageButton backBtn,homeBtn;
	private TextView titleTv;
	
	private InputMethodManager imm;
	
	private RelativeLayout carNumSelectRl;
	/**
	 * Current index of each wheel, written by its change listener and used directly as array
	 * indices in getSelectData; all start at 0.
	 */
	private int proviceValue,num1_value,num2_value,cityValue,num3_value,num4_value,num5_value;
	/**
	 * Set on the first opening of the selector, so the change listeners are attached only once
	 * even though initSelectCarWidget runs on every tap of the plate field.
	 */
	private boolean wheelListenersAdded;
	/**
	 * Reloaded from resources each time the selector opens; the five number wheels all use the
	 * same R.array.number entries.
	 */
	private String[] provices,citys,num1s,num2s,num3s,num4s,num5s;
	private String carNumStr;
	private LoadingDialog mProgressDialog;
	private MobileUser mobileUser = MobileUser.getInstance();
	private String errorTag = null;
	/**
	 * Parsed reply of the last checkuser request; onSuccess resets it to null before parsing, and
	 * showHelpDialog reads its "type" and "error" values.
	 */
	private HashMap<String, String> responseMap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_v);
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

	private void initBase(){
		BaseApp.actManager.putActivity(TAG, this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	private void initUI(){
		titleTv = (TextView)findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton)findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton)findViewById(R.id.nav_home_btn);
		uNameEt = (EditText)findViewById(R.id.rdp_uname_et);
		uCarNum = (EditText)findViewById(R.id.rdp_car_num_et);
		nextBtn = (Button)findViewById(R.id.rdp_next_btn);
		carNumSelectRl = (RelativeLayout)findViewById(R.id.fpd_num_selector_container_rl);
		numSelectOkBtn = (Button)findViewById(R.id.fpd_selector_ok_btn);
		numSelectCancelBtn = (Button)findViewById(R.id.fpd_selector_cancel_btn);
	
	}
	

	private void initData(){
		titleTv.setText(R.string.fpd_title);
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText(R.string.fpd_show_dialog_text);
		
		// 默认车辆编号参数赋值
		carNum = DeviceUtil.getDeviceImei(this);

	}
	
	/**
	 * Picks the dialog from the reply's "type": "2" shows "提示" with 注册/取消, where 注册 opens
	 * RegisterSelect and closes this screen. "3" shows one 确定 button that only dismisses. "4"
	 * offers 人工帮助, which opens the dialer with a fixed service number. Any other type leaves the
	 * title and message null but keeps the 注册/取消 buttons and the register action.
	 */
	private void showHelpDialog(){
		String indexString = responseMap.get("type");
		String tagTitle =null;
		String tagMsg =null;
		String leftBtnTag = "注册";
		String rightBtnTag = "取消";
		if ("2".equals(indexString)) {
			tagTitle = "提示";
			tagMsg = responseMap.get("error");
		}
		if("3".equals(indexString)){
			tagTitle = "身份验证失败";
			tagMsg = responseMap.get("error");
			leftBtnTag = "确定";
		}
		if ("4".equals(indexString)) {
			tagTitle = "身份验证失败";
			tagMsg = responseMap.get("error");
			leftBtnTag = "人工帮助";
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(tagTitle);
		dialog.setMessage(tagMsg);
		dialog.setPositiveButton(leftBtnTag,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Branches on the same type captured when the dialog was built, so the
						// button action matches the labels set above.
						if ("4".equals(indexString)) {
							Uri uri = Uri.parse("tel:" + "400-00-00000");
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
						} else if("3".equals(indexString)){
							dialog.dismiss();
							
						} else{
							Intent it = new Intent(FindPwd.this,
									RegisterSelect.class);
							startActivity(it);
							BaseApp.exitActivity("FindPwd");
						}

					}
				});
		// Type "3" gets no negative button, so its only choice is 确定.
		if(!"3".equals(indexString)){
		dialog.setNegativeButton(rightBtnTag,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		}
		dialog.create();
		dialog.show();
		dialog.setCancelable(false);

	}
	
	private void initListen(){
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		uCarNum.setOnClickListener(this);
		numSelectCancelBtn.setOnClickListener(this);
		numSelectOkBtn.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("FindPwd");
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(FindPwd.this);
			break;
		case R.id.rdp_car_num_et:
			// Hides the keyboard and moves focus to the next button so the plate field is not
			// typed into, then shows the wheel selector instead.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			nextBtn.setFocusable(true);  
			nextBtn.setFocusableInTouchMode(true);  
			nextBtn.requestFocus();
			initSelectCarWidget();
			break;
		case R.id.rdp_next_btn:
			
			// validate also copies the field texts into uName and carNum, which the parameters
			// below depend on.
			if (validate()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userName", uName);
				params.put("carNo", carNum);
				Log.e(TAG, params.toString());
				doCheckId(params);
			}
			
			break;
		// 取消选择车号
		case R.id.fpd_selector_cancel_btn:
			
				carNumSelectRl.setVisibility(View.GONE);
			break;
		// 确定选择车号
		case R.id.fpd_selector_ok_btn:
			getSelectData();
			break;
		default:
			break;
		}
	}
	/**
	 * The name length, as measured by StringUtil.strLength, must be 1 to 12. For example, a length
	 * of 0 or 13 shows the length toast and returns false before the plate is checked. A valid
	 * name with a blank plate shows the plate toast instead.
	 */
	private boolean validate(){
		boolean back = false;
		uName = uNameEt.getText().toString();
		carNum = uCarNum.getText().toString();
		int peNameLen = StringUtil.strLength(uName);
		
		if (peNameLen>0 && peNameLen<=12) {
			if (StringUtil.emptyAll(carNum)) {
				ToastFactory.toast(this, R.string.reg_car_num_null, "error");
			}else {
				back = true;
			}
		} else {
			ToastFactory.toast(this, R.string.reg_uname_length_tag, "error");
		}

		return back;
	}
	/**
	 * Created lazily on the first request and reused for later attempts.
	 */
	private FinalHttp fh;
	private void doCheckId(final HashMap<String, String> map) {
		
		if (!NetUtil.isConnected(this, nextBtn))
			return;
		AjaxParams params = new AjaxParams(map);
		if (fh == null)
			fh = new FinalHttp();
		fh.post("http://service.example:81/cheyouhui/VersionFour/checkuser", params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						mProgressDialog.show();
						nextBtn.setClickable(false);
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						mProgressDialog.dismiss();
						nextBtn.setClickable(true);
						Log.d(TAG, "修改密码 result："+t);
						// Cleared first so that a reply with an empty body cannot leave an earlier
						// response behind for showHelpDialog.
						responseMap = null;
						if (!StringUtil.empty(t)) {

							Type type = new TypeToken<Map<String, String>>() {
							}.getType();

							responseMap = (HashMap<String, String>) GsonUtil
									.jsonToMap(t, type);
							Log.d(TAG, "response data format ;"
									+ responseMap.toString());

							// A missing map or an empty userId means no matching account was
							// found, so the type-specific help dialog is shown instead of
							// continuing.
							if (null == responseMap
									|| StringUtil.emptyAll(responseMap
											.get("userId"))) {
								showHelpDialog();

							} else {
								// 跳转到重置密码页
								int uid = 0;
								// A non-numeric userId such as "abc" throws here and leaves uid at
								// 0. uid 0, including a literal "0", goes to the data-error toast
								// below.
								try {
									uid = Integer.valueOf(responseMap
											.get("userId"));
								} catch (Exception e) {
								
									e.printStackTrace();
								}
								if (uid != 0) {
									Intent intent = new Intent(FindPwd.this,
											ResetPwd.class);
									intent.putExtra("uname", uName);
									intent.putExtra("uid", uid);
									FindPwd.this.startActivity(intent);
								} else {
									ToastFactory.toast(FindPwd.this,
											R.string.data_error, "error", false);

								}
								// Runs in both branches, so this screen closes even when the
								// userId could not be used.
								BaseApp.exitActivity("FindPwd");
							}
						} else {
							ToastFactory.toast(FindPwd.this,
									R.string.data_error, "error");
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						mProgressDialog.dismiss();
						nextBtn.setClickable(true);
						ToastFactory.toast(FindPwd.this, R.string.net_busy,
								"erroe");
						super.onFailure(t, strMsg);
					}

				});

	}
	
	
	private String carNum;
	
	private String uName;
	private Button numSelectOkBtn;
	private Button numSelectCancelBtn;
	
	/**
	 * 选择车牌号
	 */
	private void initSelectCarWidget(){
		// Shows the selector and rebuilds every wheel's adapter from resources; only the province
		// wheel is explicitly reset to its first item.
		uCarNum.setFocusable(true); 
		carNumSelectRl.setVisibility(View.VISIBLE);
		numSelectOkBtn.setOnClickListener(this);
		numSelectCancelBtn.setOnClickListener(this);
		WheelView province = (WheelView)carNumSelectRl.findViewById(R.id.province);
		provices = getResources().getStringArray(R.array.province);
		province.setAdapter(new ArrayWheelAdapter<String>(provices));
		province.setCurrentItem(0);
		
		WheelView city_lincese = (WheelView)carNumSelectRl.findViewById(R.id.city);
		citys = getResources().getStringArray(R.array.city_license);
		city_lincese.setAdapter(new ArrayWheelAdapter<String>(citys));
		
		
		WheelView num1 = (WheelView)carNumSelectRl.findViewById(R.id.num1);
		
		num1s = getResources().getStringArray(R.array.number);
		num1.setAdapter(new ArrayWheelAdapter<String>(num1s));
		
		WheelView num2 = (WheelView)carNumSelectRl.findViewById(R.id.num2);
		
		num2s = getResources().getStringArray(R.array.number);
		num2.setAdapter(new ArrayWheelAdapter<String>(num2s));
		WheelView num3 = (WheelView)carNumSelectRl.findViewById(R.id.num3);
		
		num3s = getResources().getStringArray(R.array.number);
		num3.setAdapter(new ArrayWheelAdapter<String>(num3s));
		WheelView num4 = (WheelView)carNumSelectRl.findViewById(R.id.num4);
		
		num4s = getResources().getStringArray(R.array.number);
		num4.setAdapter(new ArrayWheelAdapter<String>(num4s));
		
		WheelView num5 = (WheelView)carNumSelectRl.findViewById(R.id.num5);
		
		num5s = getResources().getStringArray(R.array.number);
		num5.setAdapter(new ArrayWheelAdapter<String>(num5s));
		// The wheels are the same view instances on each opening, so the listeners added the first
		// time keep updating the index fields afterwards.
		if (!wheelListenersAdded) {
		wheelListenersAdded = true;
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				proviceValue = newValue;
			}
		});
		city_lincese.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityValue = newValue;
				
			}
		});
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
	 * 获取选择的车辆号码
	 */
	private void getSelectData() {
		// Hides the selector and builds the plate by concatenation: province, city, then five
		// numbers. For example, indices 1, 2, 0, 0, 3, 4, 5 join provices[1], citys[2], num1s[0],
		// num2s[0], num3s[3], num4s[4] and num5s[5].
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
		uCarNum.setText(carNumStr);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes this screen on the key-down of back; the event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("FindPwd");
		}
		return super.onKeyDown(keyCode, event);
	}

}
