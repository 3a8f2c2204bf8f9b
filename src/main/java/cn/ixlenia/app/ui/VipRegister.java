/*
 * First step of VIP binding: checks the typed phone number locally, posts it with an empty
 * mobileGuid to a check endpoint, parses the JSON reply into a string map and branches on its
 * "state" value. State 3 opens VipEnterCaptcha with the number and the returned gid and stbid.
 * States 20, 24 and 25 show a dialog leading to Register, 21 and 23 show dialogs leading to Login,
 * and 22 shows a toast. Each dialog is non-cancelable, and its OK button starts the next activity
 * and closes this one through BaseApp.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
 * vip注册
 * 
 * 
 */

public class VipRegister extends Activity implements View.OnClickListener {

	private static final String TAG = "VipRegister";
	private TextView headTextView;
	private ImageButton backButton;
	private ImageButton homeButton;
	private Button nextButton;
	private String phoneString;
	private String telNumberString = "400-000-0000";
	private String gid;
	private EditText phoneText;
	private String state;
	private LoadingDialog loadingDialog;
	private String stbid;
	private FinalHttp fh;
	/**
	 * Replaced by each parsed reply; doSuccessAction reads state, gid and stbid from it.
	 */
	private Map<String, String> mapResponse;
	/**
	 * Shared by doSuccessAction and showDialogTwo, each of which assigns a new Intent before
	 * starting it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_register_v);
		initBase();
		initUi();
		initData();
		initListen();
	}

	private void initUi() {
		backButton = (ImageButton) this.findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton) this.findViewById(R.id.nav_home_btn);
		headTextView = (TextView) this.findViewById(R.id.nav_title_tv);
		phoneText = (EditText) this.findViewById(R.id.vr_phone_et);
		nextButton = (Button) this.findViewById(R.id.vr_next_btn);
	}

	private void initBase() {
		BaseApp.actManager.putActivity(TAG.trim(), this);
		mapResponse = new HashMap<String, String>();
		loadingDialog = new LoadingDialog(this);
	}

	private void initData() {
		headTextView.setText(R.string.vr_title_txt);
		// 隐藏主页按钮
		homeButton.setVisibility(View.GONE);
		// The loading text is set once here and reused for every request.
		loadingDialog.setLoadText(R.string.fpd_show_dialog_text);
	}

	private void initListen() {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * 还未开通会员
	 */
	private void showDialogTwo() {
		// Shown for states 20, 24 and 25. Because setCancelable(false) is applied below, the OK
		// button is the only way to dismiss it, and that button always moves on to Register.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.vr_point_one_txt)
				.setTitle(R.string.open_business_dialog_title)
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								intent = new Intent(VipRegister.this, Register.class);
								startActivity(intent);
								BaseApp.exitActivity(TAG);
							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 股权存在弹出框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.vr_dialog_content_three)
				.setTitle(R.string.open_business_dialog_title)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(VipRegister.this,
										Login.class);
								startActivity(intent);
								BaseApp.exitActivity(TAG);
							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Same flow as showDialog, leading to Login, but with the message for state 23.
	 */
	private void showDialogHave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.om_bind_state_eight)
				.setTitle(R.string.open_business_dialog_title)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(VipRegister.this,
										Login.class);
								startActivity(intent);
								BaseApp.exitActivity(TAG);
							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.vr_next_btn:
			// Connectivity is checked before validation here, so offline users see the network
			// error even when the field is empty.
			if (!NetUtil.isConnected(this)) {
				ToastFactory.toast(this, R.string.net_error, "info", false);
				return;
			}
			if (validate()) {
				AjaxParams params = new AjaxParams();
				params.put("mobile", phoneString);
				// mobileGuid is always sent as an empty string.
				params.put("mobileGuid", "");

				if (fh == null)
					fh = new FinalHttp();
				String checkURL = "http://service.example:81/cheyouhui/Binding/check";
				fh.post(checkURL, params, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog.show();
						// Blocks taps on the button while the request runs; onSuccess and
						// onFailure make it clickable again.
						nextButton.setClickable(false);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						loadingDialog.dismiss();
						nextButton.setClickable(true);
						
						// The anonymous TypeToken subclass passes the full Map<String, String>
						// generic type to GsonUtil at runtime.
						Type type = new TypeToken<Map<String, String>>() {
						}.getType();
						mapResponse = (Map<String, String>) GsonUtil.jsonToMap(t, type);
						// A null result from GsonUtil.jsonToMap is treated like a network error.
						if(mapResponse != null){
							doSuccessAction();
						}else{
							ToastFactory.toast(VipRegister.this, R.string.net_busy, "error");
						}
							
					}
					
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						loadingDialog.dismiss();
						nextButton.setClickable(true);
						ToastFactory.toast(VipRegister.this, R.string.net_busy,
								"error");
					}
				});
			}
			break;
		}
	}

	/**
	 * Each branch compares state with equals against a distinct literal, so at most one fires. A
	 * missing or unknown state, including null, does nothing, which leaves the user on this screen
	 * with no message.
	 */
	private void doSuccessAction(){

		state = mapResponse.get("state");
		gid = mapResponse.get("gid");
		stbid = mapResponse.get("stbid");

		// Unlike the dialog branches, this one does not call exitActivity, so this screen is not
		// closed here.
		if ("3".equals(state)) {
			// 跳转到输入验证码
			Log.d(TAG, "到vip输入验证码那里");
			intent = new Intent(VipRegister.this,
					VipEnterCaptcha.class);
			intent.putExtra("phone_num", phoneString);
			intent.putExtra("gid", gid);
			intent.putExtra("stbid", stbid);
			// No device identifier is gathered on this path, so phoneImie is passed as an empty
			// string.
			intent.putExtra("phoneImie", "");
			startActivity(intent);

		}
		if ("20".equals(state)) {
			// 还未开通会员弹出框
			Log.d(TAG, "还没开通会员");
			showDialogTwo();
		}
		if ("21".equals(state)) {
			// 曾有过会员股权存在弹出框
			showDialog();

		}
		if ("22".equals(state)) {
			// 不是车友会车主
			ToastFactory.toast(VipRegister.this, R.string.om_bind_state_seven,
					"error", false);

		}
		if ("23".equals(state)) {
			// 股权已存在，请登录！ 登录按钮跳转到登录那里
			showDialogHave();

		}
		if ("24".equals(state)) {
			// 省外按钮还没开通会员
			Log.d(TAG, "省外按还没开通会员");
			showDialogTwo();
		}
		if ("25".equals(state)) {
			// 电信按还没开通会员
			Log.d(TAG, "电信按还没开通会员");
			showDialogTwo();
		}
	}
	
	/**
	 * Requires at least eleven characters. "0123456789" (10) shows the format-error toast, while
	 * eleven or more characters of any kind pass, since there is no digit check and no upper
	 * length limit.
	 */
	private boolean validate() {
		boolean isRight = false;

		phoneString = phoneText.getText().toString();

		if (StringUtil.empty(phoneString)) {
			// 电话号码为空
			ToastFactory
					.toast(this, R.string.om_toast_tel_null, "info", false);
		} else {
			Log.d(TAG, "长度：" + phoneString.length());
			if (phoneString.length() < 11) {
				// 电话格式错误
				ToastFactory.toast(this, R.string.om_toast_tel_error, "error",
						false);
			} else {
				// 电话格式正确
				Log.d(TAG, "电话号码正确");
				isRight = true;
			}
		}
		return isRight;
	}
	
	/**
	 * As with the back button, this exits through BaseApp and then still lets super handle the
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
