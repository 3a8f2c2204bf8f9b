/*
 * Final step of VIP registration: it collects a nickname, password and sex, posts them together
 * with the phone number, gid, set-top-box id, device id and stored coordinates to the register
 * service, then routes the user onward. onCreate calls initBase, initUI, initData and initListen
 * in that order, because initData reads the KV store that initBase creates and initListen needs
 * the views that initUI binds. A valid submit disables the button and calls doRegiser. The
 * AjaxCallBack re-enables the button and fills the shared MobileUser from the JSON reply. On
 * success it saves the credentials locally, sets the login flag and opens either plate setup or
 * the home screen.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * VIP用户注册完成页面
 * 
 */
public class VipRegisterSuccess extends Activity implements View.OnClickListener {
	public static final String TAG = "VipRegisterSuccess";

	/**
	 * Shared singleton that onSuccess fills through convertToThis; saveUser2Local later persists
	 * its cityCode.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	private EditText petnameEt;
	private EditText pwdEt;
	private TextView titleTv;
	private ImageButton backBtn;
	private ImageButton homeBtn;
	private RadioGroup sexRg;
	private RadioButton maleRb;
	private RadioButton femaleRb;
	private Button completeBtn;

	private String petname;
	private String password;
	/**
	 * Sex code sent as the sex parameter, 1 for male and 0 for female; it starts at 1, so a submit
	 * that never touches the radio group sends male.
	 */
	private String sexStr = "1";

	/** 统一传递参数 */
	private String phoneImie;// 手机的唯一标识
	private float lat;// 纬度
	private float lon;// 经度
	private String gid;
	private String stbid;// Vip用户的机顶盒id
	private String phoneNum;// VIP用户所绑定的手机号码

	private FinalHttp fh;
	private LoadingDialog mProgressDialog;
	private KV kv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_register_success_v);
		initBase();
		initUI();// 初始化UI
		initData();// 初始化数据
		initListen();
	}

	/**
	 * 弹出提示的时候的方法
	 * 
	 * @param res 提示内容
	 */
	private void showDialogCanNotBind(String res) {

		// Builds a dialog that cannot be cancelled: OK opens RegisterSelect and closes this
		// screen, and the other button opens the dialer prefilled with telNumberString.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(res)
				.setTitle(R.string.open_business_dialog_title)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										VipRegisterSuccess.this,
										RegisterSelect.class);
								VipRegisterSuccess.this.startActivity(intent);
								BaseApp.exitActivity(TAG);
							}
						})
				.setNegativeButton(R.string.om_bind_dialog,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 拨打客服电话
								Uri uri = Uri
										.parse("tel:" + telNumberString);
								Intent it = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(it);
							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);// 点击外部不可关闭弹出窗口
		dialog.show();

	}

	/**
	 * Read only when the dial button is clicked, so declaring it after the method makes no
	 * difference.
	 */
	private String telNumberString = "400-000-0000";

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 初始化基本变量
	 */
	private void initBase() {
		// Registers this activity with the shared manager under TAG, the same key that every exit
		// path here passes to BaseApp.exitActivity.
		BaseApp.actManager.putActivity(TAG, this);

		// Private store that initLocation reads coordinates from and saveUser2Local writes
		// credentials into.
		kv = new KV(this, "czfw_nav", MODE_PRIVATE);

		// Values come from the launching Intent; any missing extra stays null and goes into the
		// request map as null.
		phoneImie = getIntent().getStringExtra("phoneImie");
		gid = getIntent().getStringExtra("gid");
		phoneNum = getIntent().getStringExtra("phone_num");
		stbid = getIntent().getStringExtra("stbid");
	}

	/**
	 * 绑定UI组件
	 */
	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		// Home is hidden, so the only ways out of this step are back or completing registration.
		homeBtn.setVisibility(View.GONE);

		sexRg = (RadioGroup) findViewById(R.id.vrs_sex_rg);
		maleRb = (RadioButton) findViewById(R.id.vrs_male_rb);
		femaleRb = (RadioButton) findViewById(R.id.vrs_female_rb);
		pwdEt = (EditText) findViewById(R.id.vrs_pwd_et);
		completeBtn = (Button) findViewById(R.id.vrs_post_btn);
		petnameEt = (EditText) findViewById(R.id.vrs_petname_tv);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// 初始化标题
		titleTv.setText(R.string.vr_title_txt);
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText(getString(R.string.reg_dialog_content_txt));
		// Must run after initBase, because it reads the kv created there.
		initLocation();
	}

	/**
	 * 监听事件
	 */
	private void initListen() {

		Log.d(TAG, "是不是：" + sexRg);

		// 性别单选监听
		sexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves sexStr unchanged.
				if (checkedId == maleRb.getId()) {
					sexStr = "1";
				} else if (checkedId == femaleRb.getId()) {
					sexStr = "0";
				}
			}
		});

		completeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.vrs_post_btn:
			if (validate()) {
				// Disabled before the request so repeated taps cannot submit twice; the offline
				// branch and the callbacks turn it back on.
				completeBtn.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mobile", phoneNum);
				params.put("gid", gid);
				params.put("subid", stbid);
				params.put("userName", petname);
				params.put("password", password);
				params.put("sex", sexStr);
				params.put("mobileGuid", phoneImie);
				params.put("resLatitude", String.valueOf(lat));
				params.put("resLongitude", String.valueOf(lon));
				params.put("origin", "1");
				// 日志中不输出密码
				HashMap<String, String> logParams = new HashMap<String, String>(params);
				logParams.remove("password");
				Log.e(TAG, logParams.toString());
				// When offline, no request is made and the button is re-enabled at once so the
				// user can retry.
				if (NetUtil.isConnected(this)) {
					doRegiser(params);
				} else {
					ToastFactory.toast(this, R.string.net_error, "info", false);
					completeBtn.setEnabled(true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证用户输入信息
	 */
	private boolean validate() {
		// Reads and trims both fields into petname and password, which doRegiser and
		// saveUser2Local use later, then applies three rules in order: nickname length 4 to 12 as
		// counted by StringUtil.strLength, no mobile number as the nickname, and password length 6
		// to 16. The first rule that fails shows its toast and leaves flag false. For example,
		// nickname "ab" fails on length even if the password is also too short.
		boolean flag = false;

		petname = petnameEt.getText().toString().trim();// 获得文本框的值
		password = pwdEt.getText().toString().trim();// , 获得密码
		int peNameLen = StringUtil.strLength(petname);
		int passwordLen = password.length();
		if (peNameLen < 4
				|| peNameLen > 12) {
			ToastFactory.toast(this, R.string.reg_uname_length_tag, "error");
		}// 验证用户名长度
		else if (peNameLen == 11 && StringUtil.isMobile(petname)) {
			ToastFactory.toast(this, R.string.reg_uname_is_mobile_tag, "error");
		}// 用户名不能为手机号
		else if (passwordLen < 6
				|| passwordLen > 16) {
			ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");
		}// 验证密码长度
		else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 初始化地址及定位信息
	 */
	private void initLocation() {
		// Falls back to 0 when nothing was stored, so the request then sends "0.0" for both
		// coordinates.
		lon = kv.getFloat("lon", 0);
		lat = kv.getFloat("lat", 0);
	}

	/**
	 * 在注册成功后将用户信息保存到本地
	 */
	private void saveUser2Local() {
		// Stores the nickname, the password and the city code from the newly filled MobileUser;
		// commit must come after the puts for them to be saved.
		Log.d(TAG, "save userinof to local " + petname);
		kv.put("userName", petname);
		kv.put("password", password);
		kv.put("city_code", mobileUser.cityCode);
		kv.commit();
	}

	/**
	 * 正式向服务器发送数据注册账号
	 * 
	 * @param params
	 */
	private void doRegiser(HashMap<String, String> params) {
		AjaxParams ajaxParams = new AjaxParams(params);
		// The client is created on first submit and reused for later ones.
		if (fh == null) {
			fh = new FinalHttp();
		}
		fh.post("http://www.service.example:81/cheyouhui/VersionCarinfo/vipregister", ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				completeBtn.setEnabled(false);
				mProgressDialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.d(TAG, "用户信息str:" + t);
				mProgressDialog.dismiss();
				completeBtn.setEnabled(true);
				// Cleared before parsing so an error left over from an earlier reply cannot be
				// read as this one's.
				mobileUser.error = null;// 清空上次留下的错误信息
				// A null result, such as from an unparseable reply, falls through to the net_busy
				// toast below.
				User user = (User) GsonUtil.json2Object(t, MobileUser.class);
				if (user != null) {
					// 转换成本地的
					mobileUser.convertToThis(user);
					// Failure means an empty id or a non-empty error code. Code "1" shows the
					// empty-nickname message, and every other code shows the nickname-exists
					// message.
					if (StringUtil.empty(user.id)
							|| !StringUtil.empty(user.error)) {
						String errorStr;
						if ("1".equals(user.error)) {
							errorStr = "昵称不能为空";
						} else if ("2".equals(user.error)) {
							errorStr = "昵称已存在";
						} else {
							errorStr = "昵称已存在";
						}
						ToastFactory.toast(VipRegisterSuccess.this, errorStr,
								"error");
						completeBtn.setEnabled(true);
					} else {
						Log.d(TAG, "得到的用户：" + mobileUser.toString());
						ToastFactory.toast(VipRegisterSuccess.this,
								R.string.reg_success, "success", false);
						saveUser2Local();
						// 设置登录状态
						BaseApp.isLogin = true;
						// With neither plate number set, the user is sent to ResetCarNum with from
						// set to TAG and this screen closes; otherwise BaseApp.backToHome takes
						// over.
						if (StringUtil.empty(mobileUser.carNo1)
								&& StringUtil.empty(mobileUser.carNo2)) {
							// 没车牌跳转到设置车牌
							Intent intent = new Intent(
									VipRegisterSuccess.this, ResetCarNum.class);
							intent.putExtra("from", TAG);
							startActivity(intent);
							BaseApp.exitActivity(TAG);
						} else {
							BaseApp.backToHome(VipRegisterSuccess.this);
						}
					}

				} else {
					ToastFactory.toast(VipRegisterSuccess.this,
							R.string.net_busy, "error");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				ToastFactory.toast(VipRegisterSuccess.this,
						R.string.net_busy, "error");
				mProgressDialog.dismiss();
				completeBtn.setEnabled(true);
				super.onFailure(t, strMsg);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes through BaseApp.exitActivity like the nav button, and the default
		// handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
