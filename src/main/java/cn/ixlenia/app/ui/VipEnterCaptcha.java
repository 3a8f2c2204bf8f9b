/*
 * Second step of VIP binding: takes the phone number and the gid, stbid and phoneImie values
 * passed in the launching Intent, checks the typed code locally, then posts code and mobile to a
 * check endpoint. A response body of exactly "1" forwards all four values to VipRegisterSuccess,
 * clears four saved keys in the czfw_nav preferences and closes this screen. Any other body shows
 * a code error. isVisible follows onPause and onResume, so a network failure is only toasted while
 * the screen is in the foreground.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * vip输入验证码
 *
 */

public class VipEnterCaptcha extends Activity implements View.OnClickListener{
	
	private static final String TAG = "VipEnterCaptcha";
	private TextView headTextView;
	private ImageButton backButton;
	private EditText  codeEditText;
	private ImageButton homeButton;
	private Button nextButton;
	private String phoneString;
	private String phoneImie;
	private String codeString;
	private String gidString;
	private String stbidString;
	private KV kv;
	private LoadingDialog loadingDialog;
	private FinalHttp fh;
	/**
	 * Starts true, is cleared in onPause and set again in onResume; only the request failure
	 * callback reads it.
	 */
	private boolean isVisible = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_enter_captcha_v);
		initBase();
		initUi();
		initData();
		initListen();
	}

	private void initUi(){
		backButton = (ImageButton) this.findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton) this.findViewById(R.id.nav_home_btn);
		headTextView = (TextView) this.findViewById(R.id.nav_title_tv);
		nextButton = (Button) this.findViewById(R.id.vec_next_btn);
		codeEditText = (EditText) this.findViewById(R.id.vec_code_et);
	}
	
	
	private void initBase(){
		BaseApp.actManager.putActivity(TAG.trim(), this);
		kv = new KV(this, "czfw_nav", Context.MODE_PRIVATE);
		loadingDialog = new LoadingDialog(this);
		// Extras are read without defaults, so a missing key leaves its field null, and that null
		// is then passed on as-is.
		Intent intent = this.getIntent();
		phoneString = intent.getStringExtra("phone_num");
		gidString = intent.getStringExtra("gid");
		stbidString = intent.getStringExtra("stbid");
		phoneImie = intent.getStringExtra("phoneImie");
		
	}
	
	private void initData(){
		headTextView.setText(R.string.ec_code_title_txt);
		//隐藏主页按钮
		homeButton.setVisibility(View.GONE);
	}
	
	private void initListen(){
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}
	
	/**
	 * Accepts any code of four or more characters. An empty entry shows the empty-code toast and
	 * "123" (length 3) shows the format-error toast, while "1234" or "abcdef" pass, since there is
	 * no digit check and no upper length limit.
	 */
	private boolean validate(){
		
		boolean isRight = false;
		
		codeString = codeEditText.getText().toString();
		
		if(StringUtil.empty(codeString)){
			//验证码为空
			ToastFactory.toast(this, R.string.ec_code_toast_code_null, "info", false);
		}else{
			Log.d(TAG, "长度："+codeString.length());
			if(codeString.length() < 4){
				//验证码格式错误
				ToastFactory.toast(this, R.string.ec_code_toast_code_error, "error", false);
			}else{
				//验证码格式正确
				Log.d(TAG, "验证码格式正确");
				isRight = true;
			}
		}
		return isRight;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
			
		case R.id.vec_next_btn:
			// Validation runs before the connectivity check, so a too-short code reports a format
			// error even when offline.
			loadingDialog.setLoadText(R.string.ec_code_load_text);
			if(validate()){
				if(!NetUtil.isConnected(this)){
					ToastFactory.toast(this, R.string.net_error, "info", false);
					return ;
				}
				//验证验证码
				doCheck();
			}
			break;
		}
	}
	
	private void doCheck(){
		// One FinalHttp is created on first use and reused for later submissions.
		if(fh == null)
			fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		//验证码
		params.put("code", codeString);
		//手机号码
		params.put("mobile", phoneString);
		Log.d(TAG, "请求参数 code, mobile");
		String checkURL = "http://service.example:81/cheyouhui/Binding/checkValidate";
		fh.post(checkURL, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// The button stays disabled while the request is in flight and is re-enabled in
				// both onSuccess and onFailure, which blocks repeated taps from sending duplicate
				// checks.
				nextButton.setEnabled(false);
				loadingDialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.d(TAG, "vip验证码："+t);
				loadingDialog.dismiss();
				nextButton.setEnabled(true);
				// Compares the raw body with "1", so a body with surrounding whitespace or any
				// JSON counts as a wrong code.
				if("1".equals(t)){//验证码正确
					Log.d(TAG, "vip验证码正确");
					//进行页面跳转
					Intent intent = new Intent(VipEnterCaptcha.this,
							VipRegisterSuccess.class);
					intent.putExtra("phone_num", phoneString);
					intent.putExtra("gid", gidString);
					intent.putExtra("stbid", stbidString);
					intent.putExtra("phoneImie", phoneImie);
					startActivity(intent);
					// The four keys are removed only after a successful check and are persisted
					// with commit before the activity exits.
					kv.remove("my_illegal_count_one");
					kv.remove("my_illegal_count_two");
					kv.remove("my_illegal_two_str");
					kv.remove("my_illegal_one_str");
					kv.commit();
					BaseApp.exitActivity(TAG);
				}else{
					//验证码错误
					Log.d(TAG, "vip验证码错误");
					ToastFactory.toast(VipEnterCaptcha.this, R.string.ec_code_toast_code_error, "error",false);
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				loadingDialog.dismiss();
				nextButton.setEnabled(true);
				if (isVisible) {
					ToastFactory.toast(VipEnterCaptcha.this,
							R.string.net_busy, "erroe");
				}
				super.onFailure(t, strMsg);
			}
		});
	}
	
	@Override
	protected void onPause() {
		isVisible = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
