/*
 * Screen for entering a verification code: it checks that the typed code has at least four
 * characters, then posts it to the server's infoValidate endpoint. The request also carries the
 * user id from the MobileUser singleton, and the phone number, gid and stbid values passed in the
 * starting Intent. A non-empty reply without an "error" value opens BindingSuccess and closes this
 * screen. An "error" value is shown as a toast, and an empty reply or a network failure shows a
 * generic message.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 输入短信验证码
 * 
 */
public class EnterCaptcha extends Activity implements View.OnClickListener{

	private static final String TAG = "EnterCaptcha";
	private TextView headTextView;
	private ImageButton backButton,homeButton;
	private Button nextButton;
	private EditText codeEditText;
	/**
	 * Shared singleton; its id field becomes the "id" request parameter.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Filled from the starting Intent in initBase and sent unchanged with each request.
	 */
	private String phoneString;
	private String gid;
	private String subid;
	private String codeString;
	private FinalHttp fh;
	private LoadingDialog loadingDialog;
	/**
	 * Replaced by the freshly parsed response map on every successful reply with a body.
	 */
	private Map<String, String> reMap;
	/**
	 * The server's "error" value from the last reply; a non-empty value means the code was
	 * rejected.
	 */
	private String error;
	private static final int SUBMIT_SUCCESS = 0;
	private static final int SUBMIT_FAILED = 1;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_SUCCESS:
				loadingDialog.dismiss();
				Intent intent = new Intent(EnterCaptcha.this, BindingSuccess.class);
				startActivity(intent);
				BaseApp.exitActivity("EnterCaptcha");
				break;
				
			case SUBMIT_FAILED:
				loadingDialog.dismiss();
				ToastFactory.toast(EnterCaptcha.this, error, "error", false);
				return;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_captcha_v);
		// initBase reads the extras and registers the activity. initUi must run before initData
		// and initListen, because both use the views it looks up.
		initBase();
		initUi();
		initData();
		initListen();
	}
	
	private void initUi(){
		backButton = (ImageButton)findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton)findViewById(R.id.nav_home_btn);
		headTextView = (TextView)findViewById(R.id.nav_title_tv);
		nextButton =(Button)findViewById(R.id.ec_next_btn);
		codeEditText = (EditText)findViewById(R.id.ec_code_et);
		
		
	}
	
	private void initBase(){
		// The key "EnterCaptcha" must match the string passed to BaseApp.exitActivity elsewhere in
		// this class, or the exit calls will not find this activity.
		BaseApp.actManager.putActivity("EnterCaptcha", this);
		loadingDialog = new LoadingDialog(this);
		phoneString = getIntent().getStringExtra("phone_num");
		gid = getIntent().getStringExtra("gid");
		// The extra is named "stbid" here, but the value is sent to the server under the key
		// "subid".
		subid = getIntent().getStringExtra("stbid");
		reMap = new HashMap<String, String>();
	}
	
	private void initData(){
		headTextView.setText(R.string.ec_code_title_txt);
		homeButton.setVisibility(View.GONE);
		
	}
	private void initListen(){
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
	}
	
	/**
	 * Returns true only for a non-empty code of at least four characters; there is no upper length
	 * or digit check. For example, "123" (length 3) shows the error toast and returns false, while
	 * "12345" passes.
	 */
	private boolean validate(){
		boolean check = false;
		codeString = codeEditText.getText().toString();
		if (StringUtil.empty(codeString)) {
			ToastFactory.toast(this, R.string.ec_code_toast_code_null,
					"info", false);
		} else {
			Log.d(TAG, "长度：" + codeString.length());
			if (codeString.length() < 4) {
				ToastFactory.toast(this, R.string.ec_code_toast_code_error,
						"error", false);
			} else {
				Log.d(TAG, "验证码格式正确");
				check = true;
			}
		}
		return check;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("EnterCaptcha");
			break;
		case R.id.ec_next_btn:
			// Sets the dialog text before the request starts, so onStart shows the right message.
			loadingDialog.setLoadText(R.string.ec_code_load_text);
			if (validate()) {
				doCheckCode();
				}
			
			
			break;

		default:
			break;
		}
		
	}
	private void doCheckCode() {
		// When NetUtil reports no connection, the method returns without sending anything and the
		// button stays enabled.
		if (!NetUtil.isConnected(this, nextButton))
			return;
		// 确认验证码请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mobileUser.id);
		map.put("code", codeString);
		map.put("mobile", phoneString);
		map.put("gid", gid);
		map.put("subid", subid);
		AjaxParams params = new AjaxParams(map);
		
		// Created lazily on the first submit and reused for later attempts on this screen.
		if (fh == null)
				fh = new FinalHttp();
		
		
		fh.post("http://service.example:81/cheyouhui/VersionCarinfo/infoValidate", params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						loadingDialog.show();
						// Blocks a second submit while this request is pending; both onSuccess and
						// onFailure turn clicking back on.
						nextButton.setClickable(false);
						
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						Log.d(TAG, "验证码：" + t);
						super.onSuccess(t);
						loadingDialog.dismiss();
						nextButton.setClickable(true);
						// An empty body cannot be parsed, so it is reported as a data error
						// instead.
						if (!StringUtil.empty(t)){
							Type type = new TypeToken<Map<String, String>>() {
							}.getType();
							reMap = (Map<String, String>) GsonUtil
									.jsonToMap(t, type);
							error = reMap.get("error");
							// Only the "error" key decides the outcome: any other non-empty JSON
							// object, even one with no fields, counts as success.
							if (!StringUtil.empty(error)) {
								ToastFactory.toast(EnterCaptcha.this, error,
										"error");

							} else {
								
								Intent intent = new Intent(EnterCaptcha.this, BindingSuccess.class);
								startActivity(intent);
								// Closes this screen under the key it registered with, after the
								// next activity has been started.
								BaseApp.exitActivity("EnterCaptcha");
							}
						} else{
							ToastFactory.toast(EnterCaptcha.this, R.string.data_error, "error");
						}
						
						
						
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						loadingDialog.dismiss();
						nextButton.setClickable(true);
						ToastFactory.toast(EnterCaptcha.this,
								R.string.net_busy, "error");
						super.onFailure(t, strMsg);
					}

				});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the key-down event. super.onKeyDown still runs afterwards, so the default
		// back handling also happens.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("EnterCaptcha");
		}
		return super.onKeyDown(keyCode, event);
	}

}
