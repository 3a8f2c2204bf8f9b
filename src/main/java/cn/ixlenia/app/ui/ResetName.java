/*
 * Lets the signed-in user edit their user name and sex, then posts both to the server. onCreate
 * fills the form from the shared MobileUser instance, and from then on the radio-group listener
 * keeps the sex field matching the selected button. The complete button runs validate, which also
 * stores the trimmed name in userName, and then doResetName sends userId, userName and sex. The
 * MobileUser instance and the stored preference are updated, and the screen closed through
 * BaseApp, only when the server answers exactly "1"; any other non-empty answer is shown to the
 * user.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.KV;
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
 * 修改用户名或昵称
 */

public class ResetName extends Activity implements View.OnClickListener
{
	private static final String TAG = "ResetName";
	
	/**
	 * Shared user instance: read to fill the form and written only after the server confirms the
	 * change.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private ImageButton backButton;
	private Button completeButton;
	private TextView headTextView;
	private EditText nameText;
	private RadioGroup sexRg;
	private RadioButton maleRb, femaleRb;
	private LoadingDialog loadingDialog;
	private KV kv;
	private FinalHttp fh;
	/**
	 * Set by validate just before sending and read again in onSuccess, so the name saved locally
	 * is the one that was posted; the complete button stays unclickable in between.
	 */
	private String userName;
	/**
	 * "1" for male and "0" otherwise; sent to the server and copied into mobileUser on success.
	 */
	private String sex;
	private String error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_username_v);
		initBase();
		// initUi must run before initData, because initData writes into the views it looks up.
		initUi();
		initData();
		initListen();
	}
	
	private void initUi()
	{
		backButton = (ImageButton)findViewById(R.id.reset_back_btn);
		completeButton = (Button)findViewById(R.id.reset_complete_btn);
		headTextView = (TextView)findViewById(R.id.reset_title_tv);
		nameText = (EditText)findViewById(R.id.reset_user_name_tv);
		sexRg = (RadioGroup) findViewById(R.id.reset_sex_rg);
		maleRb = (RadioButton) findViewById(R.id.reset_male_rb);
		femaleRb = (RadioButton) findViewById(R.id.reset_female_rb);
	}
	
	private void initBase()
	{
		// Registered under "ResetName", the same key every exitActivity call in this class uses to
		// close it.
		BaseApp.actManager.putActivity("ResetName", this);
		Log.d(TAG, "用户信息：" + mobileUser.toString());
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText(R.string.reset_load_txt);
		// Preference file "czfw_nav", the same name SelectBusiness opens; only the "userName" key
		// is written here.
		kv = new KV(this, "czfw_nav", Context.MODE_PRIVATE);
	}
	
	private void initData()
	{
		headTextView.setText(R.string.reset_user_name_title);
		nameText.setText(mobileUser.userName);
		// 监听器尚未注册，需同时记录当前性别
		if ("1".equals(mobileUser.sex))
		{
			maleRb.setChecked(true);
			sex = "1";
		}else
		{
			femaleRb.setChecked(true);
			sex = "0";
		}
	}
	
	private void initListen()
	{
		backButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		nameText.setOnClickListener(this);
		sexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Any checked id other than the male button, including the female one, maps to
				// "0".
				if (checkedId == maleRb.getId()) {
					sex = "1";
				}else
					sex = "0";
				
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.reset_back_btn:
			BaseApp.exitActivity("ResetName");
			break;
		case R.id.reset_complete_btn:
			// On failure validate has already shown its own toast, so nothing is sent.
			if (validate()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", mobileUser.id);
				map.put("userName", userName);
				map.put("sex", sex);
				doResetName(map);
				break;
			}
			break;
		case R.id.reset_user_name_tv:
			Log.d(TAG, "输入用户名了");
			break;
		default:
			break;
		}
	}

	/**
	 * 验证用户名
	 */
	
	private boolean validate() 
	{
		boolean is  = false;
		userName = nameText.getText().toString().trim();
		// Range is 4 to 12 inclusive, as measured by StringUtil.strLength, after trimming.
		final int peNameLen = StringUtil.strLength(userName);
		if (peNameLen < 4 || peNameLen > 12) 
		{
			ToastFactory.toast(this, R.string.reg_uname_length_tag, "error");
		}else 
		{
			// An 11-long name that StringUtil.isMobile accepts is rejected with its own message,
			// so only these names get the second check.
			if( peNameLen==11 && StringUtil.isMobile(userName))
			{
				ToastFactory.toast(this, R.string.reg_uname_is_mobile_tag, "error");
			}else 
			{
				is = true;
			}
		}
		return is;
	}
	
	/**
	 * 重置用户名或昵称
	 */
	
	private void doResetName(HashMap<String , String> map)
	{
		// When NetUtil.isConnected returns false nothing is posted.
		if (NetUtil.isConnected(this, completeButton)) 
		{
			AjaxParams params = new AjaxParams(map);
			// One FinalHttp is created on first use and reused for later submissions.
			if (fh ==null) 
			{
				fh = new FinalHttp();
			}
			fh.post("http://service.example:81/cheyouhui/VersionCarinfo/changUserInfo", params, new AjaxCallBack<String>() {
				
				@Override
				public void onStart() {
					loadingDialog.show();
					// The button stays unclickable from the start of the request until onSuccess
					// or onFailure re-enables it, which blocks a second submission.
					completeButton.setClickable(false);
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					loadingDialog.dismiss();
					completeButton.setClickable(true);
					Log.d(TAG, "修改用户名密码："+t);
					if (!StringUtil.empty(t)) {
						// Only the exact reply "1" counts as success; "1 " or "ok" falls to the
						// error branch.
						if ("1".equals(t)) 
						{
							mobileUser.userName = userName;
							mobileUser.sex = sex;
							kv.put("userName", userName);
							kv.commit();
							BaseApp.exitActivity("ResetName");
						}else 
						{
							error = t;
							// This one reply gets a modal dialog; any other text is toasted.
							if ("该昵称已存在".equals(error)) 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(ResetName.this);
								builder.setMessage(error)
									   .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
										
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
									}
								});
								Dialog dlg = builder.create();
								// Not cancelable, so only the OK button closes it.
								dlg.setCancelable(false);
								dlg.show();
							}else 
							{
								ToastFactory.toast(ResetName.this, error, "error");
							}
						}
					}else 
					{
						ToastFactory.toast(ResetName.this, R.string.data_error, "error");
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					loadingDialog.dismiss();
					completeButton.setClickable(true);
					ToastFactory.toast(ResetName.this, R.string.net_busy, "erroe");
					super.onFailure(t, strMsg);
				}
			});
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Closes through BaseApp on back-key down, then still passes the event to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			BaseApp.exitActivity("ResetName");
		}
		return super.onKeyDown(keyCode, event);
	}

}
