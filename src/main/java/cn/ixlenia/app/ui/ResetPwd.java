/*
 * Lets a user set a new password for the account whose name and id arrive in the launching Intent.
 * initBase reads the "uname" and "uid" extras, and the reset button runs validate, hides the soft
 * keyboard and calls doResetPwd, which posts password and userId. On an exact "1" reply the
 * activity drops any registered Login activity, starts a new Login screen and closes itself. Any
 * other non-empty reply gives a failure toast.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * <p>Reset password</p>
 * 
 */
public class ResetPwd extends Activity implements View.OnClickListener
{
	private final static String TAG = "ResetPwd";

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;

	private TextView uNmaeTv;
	private EditText pwdEt, pwdConfirmEt;
	private Button resetPwdBtn;
	private ImageButton backBtn, homeBtn;
	private TextView titleTv;

	// 网络等待对话框
	private LoadingDialog mProgressDialog;
	// 用户名
	private String uName;
	// 密码及确认密码
	private String pwdStr, pwdConfirmStr;
	// 用户id
	private int uid;
	// Http联机对象
	private FinalHttp fh;

	// ==========生命周期函数start================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_v);

		initBase();
		initUI();
		initData();
		initListen();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	// ===========end============================

	/**
	 * <p>
	 * 变量的初始化
	 * </p>
	 */
	private void initBase()
	{
		BaseApp.actManager.putActivity("ResetPwd", this);
		// Shown unchanged in the name view; null when the extra is absent.
		uName = getIntent().getStringExtra("uname");
		// Defaults to 0 when the "uid" extra is absent, and is then sent as "0".
		uid = getIntent().getIntExtra("uid", 0);
	}

	private void initUI()
	{
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		uNmaeTv = (TextView) findViewById(R.id.rsp_uname_tv);
		pwdEt = (EditText) findViewById(R.id.rsp_pwd_et);
		pwdConfirmEt = (EditText) findViewById(R.id.rsp_pwd_confirm_et);
		resetPwdBtn = (Button) findViewById(R.id.rsp_reset_btn);
	}

	private void initData()
	{
		titleTv.setText(R.string.rsp_title);
		uNmaeTv.setText(uName);

		// The loading dialog is created here, so initData must run before initListen lets a click
		// reach doResetPwd.
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText(R.string.rsp_show_dialog_text);

	}

	private void initListen()
	{
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		resetPwdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.nav_back_btn:
			BaseApp.exitActivity("ResetPwd");
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			break;
		case R.id.rsp_reset_btn:
			boolean b = validate();
			// Validation failure already toasted, so the keyboard is left open and nothing is
			// sent.
			if (b)
			{
				// 隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the clicked button's window token to close the keyboard before the loading
				// dialog appears.
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("password", pwdStr);
				// Converted to text because AjaxParams is built from a String-to-String map.
				params.put("userId", String.valueOf(uid));
				Log.e(TAG, "userId=" + params.get("userId"));
				doResetPwd(params);
			}
			break;
		}
	}

	private boolean validate()
	{
		boolean result = false;
		// Not trimmed, so leading or trailing spaces count toward length and matching.
		pwdStr = pwdEt.getText().toString();
		pwdConfirmStr = pwdConfirmEt.getText().toString();
		final int pawLen = StringUtil.strLength(pwdStr);

		// Mismatch is checked first: "abc"/"abcd" gets the mismatch message, while "abc"/"abc"
		// gets the length message.
		if (!pwdStr.equals(pwdConfirmStr))
		{
			ToastFactory.toast(this, R.string.rsp_pwd_error, "error");
		} else if (pawLen < 6 || pawLen > 16)
		{
			ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");
		} else
		{
			result = true;
		}
		return result;
	}
	/**
	 * 修改密码
	 * @param param 请求参数（新密码和用户id）
	 */
	private void doResetPwd(HashMap<String,String> param)
	{
		// When NetUtil.isConnected returns false, nothing is posted.
		if (NetUtil.isConnected(this,resetPwdBtn))
		{
			AjaxParams params = new AjaxParams(param);
			// Created on the first reset and reused afterwards.
			if (fh == null)
			{
				fh = new FinalHttp();
			}
			fh.post(
					"http://service.example:81/cheyouhui/VersionFour/newpw",
					params, new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							mProgressDialog.show();
							// Disabled until onSuccess or onFailure, so only one request runs at a
							// time.
							resetPwdBtn.setClickable(false);
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							mProgressDialog.dismiss();
							resetPwdBtn.setClickable(true);
							Log.d(TAG, "修改密码 result："+t);
							if(!StringUtil.empty(t))
							{
								// Only the exact reply "1" is treated as a successful change.
								if ("1".equals(t))
								{
									ToastFactory.toast(ResetPwd.this, R.string.rsp_success_dialog_text,"error",false);
									// Any Login entry held by the activity manager is dropped
									// before a new Login screen is started.
									if(BaseApp.actManager.containsName("Login"))
									{
										BaseApp.actManager.removeActivity("Login");
									}
									Intent intent = new Intent(ResetPwd.this,Login.class);
									startActivity(intent);
									// Closed only after Login is started, so the user lands on
									// Login.
									BaseApp.exitActivity("ResetPwd");
								}else
								{
									Log.d(TAG, "mobile json -- error");
									ToastFactory.toast(ResetPwd.this, R.string.rsp_failed_dialog_text,"error",false);
								}
							}else
							{
								ToastFactory.toast(ResetPwd.this, R.string.data_error,"error");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							mProgressDialog.dismiss();
							resetPwdBtn.setClickable(true);
							ToastFactory.toast(ResetPwd.this, R.string.net_busy,"erroe");
							super.onFailure(t, strMsg);
						}
				});
		}
	}


	// 设置返回按键的代码
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Closes through BaseApp on back-key down, then still runs the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			BaseApp.exitActivity("ResetPwd");
		}
		return super.onKeyDown(keyCode, event);
	}

}
