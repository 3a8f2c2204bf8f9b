/*
 * Signs the user in with a name and a password. The login button's listener validates both fields,
 * hides the keyboard, and builds request parameters from them, the stored coordinates and the
 * device id before handing them to doLogin, which posts them with FinalHttp. The callbacks show
 * the loading dialog and lock the button while the request is pending. When the response carries
 * an id and no error, the user data is copied into the shared MobileUser, the credentials and city
 * code are saved to the "czfw_nav" store, the login flag is set and the app returns home.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.User;
import cn.ixlenia.app.util.GsonUtil;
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
 * 登录界面
 */
public class Login extends Activity implements View.OnClickListener {

	public static final String TAG = "Login";
	// 控件
	private ImageButton backBtn;// 返回按钮
	private ImageButton homeBtn;// 主页按钮
	private TextView titleTv;// 标题栏
	private EditText pwdEt;// 密码
	private EditText uNameEt;// 用户名
	private TextView forgetPwdBtn;// 找回密码
	private Button loginBtn;// 登陆按钮

	// 控件外数据
	private MobileUser mobileUser;
	private String uName;
	private String password;
	/**
	 * Read once from kv in initLocation; each is 0 when nothing has been stored.
	 */
	private float lon;
	private float lat;
	private LoadingDialog mProgressDialog;
	private FinalHttp fh;
	/**
	 * Key-value store "czfw_nav", used both to read the location and to save the logged-in user.
	 */
	private KV kv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_v);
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

	// 初始化基础变量
	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		mobileUser = MobileUser.getInstance();
		/* 导航本地数据库 */
		kv = new KV(this, "czfw_nav", 0);
	}

	// 初始化UI控件
	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		pwdEt = (EditText) findViewById(R.id.lg_pwd_et);
		uNameEt = (EditText) findViewById(R.id.lg_uname_et);
		forgetPwdBtn = (TextView) findViewById(R.id.lg_find_pwd_btn);
		loginBtn = (Button) findViewById(R.id.lg_login_btn);
	}

	// 初始化其余数据
	private void initData() {
		titleTv.setText(R.string.lg_title);
		forgetPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		forgetPwdBtn.getPaint().setAntiAlias(true);// 抗锯齿  
		/*dialog*/
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText("正在登录...");
		initLocation();// 获取地理位置
	}

	// 监听函数
	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(new LoginClickListener());
		forgetPwdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:// 返回

			BaseApp.exitActivity(TAG);// 自身退出
			break;
		case R.id.nav_home_btn: // 首页
			BaseApp.backToHome(this);
			finish();
			break;
		case R.id.lg_find_pwd_btn: // 找回密码
		    Intent intent = new Intent(this,FindPwd.class);
		    startActivity(intent);
			break;
		}

	}

	// 执行登陆请求
	private void doLogin(HashMap<String, String> map) {
		// Sends nothing when isConnected reports no network.
		if (NetUtil.isConnected(this, loginBtn)) { // 网络检测
			AjaxParams params = new AjaxParams(map);
			// Created lazily on the first attempt and reused after that.
			if (fh == null) {
				fh = new FinalHttp();
			}
			fh.post("http://www.carclub.example:81/cheyouhui/VersionCarinfo/newlogin", params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					/* 转动的圆圈 */
					mProgressDialog.show();
					// Blocks a second submission while this one is pending; both onSuccess and
					// onFailure re-enable the button.
					loginBtn.setClickable(false);
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					/* 圆圈消失 */
					mProgressDialog.dismiss();
					loginBtn.setClickable(true);
					Log.d(TAG, "登录 result：" + t);
					if (!StringUtil.emptyAll(t)) {
						// Clears any earlier error before the new response is applied.
						mobileUser.error = null;
						User user = (User) GsonUtil.json2Object(t, MobileUser.class);
						if (user != null) {
							// The copy happens before the id and error check, so a rejected
							// response's fields also land on the shared user.
							mobileUser.convertToThis(user);
							// Success needs a non-empty id and an empty error; otherwise the
							// server's error text is shown.
							if (!StringUtil.empty(user.id) && StringUtil.empty(user.error)) {
								Log.d(TAG, "得到的用户：" + mobileUser.toString());
								ToastFactory.toast(Login.this, "登录成功", "success", false);
								/* 保存到本地 */
								saveUser2Local();
								// 修改状态和数据
								BaseApp.isLogin = true;
								BaseApp.backToHome(Login.this);// 返回到主页
							} else {
								ToastFactory.toast(Login.this, user.error, "error");
							}
						} else { // 数据异常
							ToastFactory.toast(Login.this, R.string.data_error, "error");
						}
					} else { // 数据异常
						ToastFactory.toast(Login.this, R.string.data_error, "error");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					/* 圆圈消失 */
					mProgressDialog.dismiss();
					loginBtn.setClickable(true);
					// 网络异常
					ToastFactory.toast(Login.this, R.string.net_busy, "error");
					super.onFailure(t, strMsg);
				}

			});
		}
	}

	/**
	 * 登录按钮点击监听器
	 */
	class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (validate()) {// 验证输入框
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				return;
			}
			// 将验证结果提交
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", uName);
			params.put("password", password);
			params.put("latitude", String.valueOf(lat));
			params.put("longitude", String.valueOf(lon));
			params.put("deviceToken_czfw", BaseApp.udid); // 唯一标识
			params.put("login_client", "1"); // 登陆来源
			// 日志中不输出密码
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("password");
			Log.e(TAG, logParams.toString());

			doLogin(params); // 执行登陆函数
		}

		// 输入框验证
		private boolean validate() {
			boolean canLogin = false;
			uName = uNameEt.getText().toString();
			password = pwdEt.getText().toString();
			int peNameLen = StringUtil.strLength(uName);
			int passwordLen = password.length();
			// The name is checked before the password. A strLength of 0 gives the not-null toast
			// and 1 to 3 the length toast; only after that is a password under 6 characters
			// rejected.
			if (peNameLen < 4) {
				if (peNameLen == 0) {
					ToastFactory.toast(Login.this, R.string.reg_uname_not_null, "error", true);
				} else {
					ToastFactory.toast(Login.this, R.string.lg_uname_length_tag, "error", true);
				}
			} else if (passwordLen < 6) {
				ToastFactory.toast(Login.this, R.string.lg_pwd_length_tag, "error", true);
			} else {
				canLogin = true;
			}
			return canLogin;
		}
	}

	// 获取地理位置
	private void initLocation() {
		lon = kv.getFloat("lon", 0);
		lat = kv.getFloat("lat", 0);
	}

	/**
	 * 保存用户
	 */
	private void saveUser2Local() {
		Log.d(TAG, "save userinof to local " + uName);
		// Every successful login clears these four cached entries before the new name, password
		// and city code are written; commit persists the changes together.
		kv.remove("my_illegal_count_one");
		kv.remove("my_illegal_count_two");
		kv.remove("my_illegal_two_str");
		kv.remove("my_illegal_one_str");
		kv.put("userName", uName);
		kv.put("password", password);
		kv.put("city_code", mobileUser.cityCode);
		kv.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The key is not consumed here, so super still applies its default back handling after
			// exitActivity.
			BaseApp.exitActivity(TAG);// 自身退出
		}
		return super.onKeyDown(keyCode, event);
	}
}
