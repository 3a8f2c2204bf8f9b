/*
 * Checks whether an engine number the user types matches a licence plate by posting both to a
 * server, and picks one of two request paths from the "from" intent extra. onCreate runs initBase,
 * initUi, initData and initListen in that order: initBase reads the intent and builds the hint
 * text, initUi binds views, initData fills them and initListen wires the clicks. A verify tap runs
 * validate, then doVipAuthenticate when from is "VipRegister" or doAuthenticate otherwise. Both
 * parse the JSON reply into reMap and branch on its "state" value, where "3" means a match. The
 * fields engineNum, state and carColor are shared between the click handler and the asynchronous
 * callbacks.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * <p>
 * 发动机验证界面
 * 调用了两个接口
 * 1 我的车票
 * 2: VIP会员注册页面
 * </p>
 */
public class Authenticated extends Activity implements View.OnClickListener {
	private static final String TAG = "Authenticated";
	private ImageButton backButton; // 返回
	private ImageButton homeButton; // 回到主页
	private TextView headTextView;
	/**
	 * Shared user object; the ticket path reads id, carNo and default1 from it and, on a match,
	 * writes carEengine and carColor back into it.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private String telNumberString = "400-000-0000";// 客服电话号码
	private Button verifyButton;// 提交按钮
	private EditText engineNumEditText;
	private String engineNum;// 发动机号
	private String pointString;// 信息提示
	private TextView authenPointView;
	private TextView skipView;
	private ImageView authenImageView;
	/**
	 * True means the hint image is hidden and the next skip tap will show it; it starts true, so
	 * the first tap shows the image.
	 */
	private boolean isShowImg = true;
	private LoadingDialog mProgressDialog;// 加载框
	private FinalHttp fh;
	private String error;
	private String carColor;// 车牌颜色
	/**
	 * Replaced by each server reply; only its "state" and "color" keys are read.
	 */
	private Map<String, String> reMap;
	private String state;// 验证状态
	private String carNoString;// 车牌
	/**
	 * Only the exact value "VipRegister" selects the VIP path; null or any other value falls to
	 * the ticket path.
	 */
	private String from;// 来源
	private String mobile;// 手机号
	private String gid;
	private String subid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticated_v);
		// initBase must come first because initData shows pointString built there, and initUi must
		// come before initData and initListen because both use the bound views.
		initBase();// 初始化基本信息
		initUi();
		initData();
		initListen();
	}

	private void initUi() {
		backButton = (ImageButton) findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
		headTextView = (TextView) findViewById(R.id.nav_title_tv);
		homeButton.setVisibility(View.GONE);
		verifyButton = (Button) findViewById(R.id.authen_verify_btn);
		engineNumEditText = (EditText) findViewById(R.id.authen_engine_num_et);
		skipView = (TextView) findViewById(R.id.authen_skip_tv);
		authenPointView = (TextView) findViewById(R.id.authen_point);
		authenImageView = (ImageView) findViewById(R.id.authen_img);
	}

	private void initBase() {
		// Registering under TAG is what lets BaseApp.exitActivity(TAG) close this screen from the
		// back button and the success paths.
		BaseApp.actManager.putActivity(TAG, this);
		// 实例化提示Dialog
		mProgressDialog = new LoadingDialog(this);
		// 基本信息
		BaseApp.actManager.putActivity(TAG, this);
		fh = new FinalHttp();
		reMap = new HashMap<String, String>();
		// 接受用户信息、车牌信息等
		from = getIntent().getStringExtra("from");
		mobile = getIntent().getStringExtra("phone_num");
		gid = getIntent().getStringExtra("gid");
		subid = getIntent().getStringExtra("stbid");
		Log.d(TAG, "用户信息：" + mobileUser.toString() + "------车牌号："
				+ mobileUser.carNo);
		// For example, on the VIP path the plate comes from the "carNo" extra, otherwise from
		// mobileUser.carNo, and the hint reads as the first text, then the plate, then the second
		// text.
		if ("VipRegister".equals(from)) {
			// 来源：VIP会员注册
			carNoString = getIntent().getStringExtra("carNo");
		} else {
			// 来源：我的车票
			carNoString = mobileUser.carNo;
		}
		// 说明信息内容
		pointString = new StringBuilder(
				getString(R.string.au_point_txt_one)).append(carNoString)
				.append(getString(R.string.au_point_txt_two)).toString();

	}

	private void initData() {
		// 初始化界面参数
		headTextView.setText(R.string.au_title_txt);
		homeButton.setVisibility(View.GONE);
		authenPointView.setText(pointString);
		// The underline makes the skip text look tappable; it toggles the hint image in onClick.
		skipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		skipView.getPaint().setAntiAlias(true);// 抗锯齿

	}

	private void initListen() {
		backButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		skipView.setOnClickListener(this);
	}

	/**
	 * Copies the typed text into engineNum, which both request methods send, so it must run before
	 * either request. An empty value gets an info toast; a length under 4 gets an error toast, so
	 * "A12" is rejected and "A123" passes.
	 */
	private boolean validate() {
		boolean valid = false;
		engineNum = engineNumEditText.getText().toString();
		if (StringUtil.empty(engineNum)) {
			ToastFactory.toast(this, R.string.au_toast_engine_num_null, "info",
					false);
		} else {
			Log.d(TAG, "长度：" + engineNum.length());
			if (engineNum.length() < 4) {
				ToastFactory.toast(this, R.string.au_toast_engine_num_error,
						"error", false);
			} else {
				Log.d(TAG, "发动机号格式正确");
				valid = true;
			}

		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.authen_skip_tv:
			// 切换提示图片的显示
			if (isShowImg) {
				authenImageView.setVisibility(View.VISIBLE);
				isShowImg = false;
			} else {
				authenImageView.setVisibility(View.GONE);
				isShowImg = true;
			}
			break;
		// 确认
		case R.id.authen_verify_btn:
			// The load text is set before validation, so it is set even when validation fails and
			// the dialog is not shown.
			mProgressDialog.setLoadText(R.string.au_load_text);
			if (validate()) {
				// The dialog is shown here as well as in onStart, so each request method must
				// dismiss it itself when it returns early.
				mProgressDialog.show();
				Log.d(TAG, "来自：" + from);
				if ("VipRegister".equals(from)) {
					// 来自：VIP注册
					doVipAuthenticate();
				} else {
					// 我的车票
					doAuthenticate();
				}

			}
			break;

		default:
			break;
		}
	}

	// 显示对话框:验证失败，车牌号与发动机号不匹配
	private void showDialogVerifyFailed() {
		// The dialog cannot be cancelled, so only its OK button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_content_txt)
				.setTitle(R.string.au_dialog_title_txt)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		final Dialog dialog = builder.create();
		dialog.setCancelable(false); // false 不能取消
		// 显示方法
		dialog.show();
	}

	// 显示对话框:无法验证
	private void showDialogCannotVerify() {
		// Cancelling is turned off, so the user must pick OK or the customer service button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_two_content_txt)
				.setTitle(R.string.au_dialog_two_title_txt)
				// 设置我知道啦点击事件
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				// 显示拨打客服点击事件
				.setNegativeButton(R.string.om_bind_dialog,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// ACTION_DIAL opens the dialer with telNumberString filled in; the
								// user still places the call.
								Uri uri = Uri.parse("tel:" + telNumberString);
								Intent it = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(it);
							}
						});
		final Dialog dialog = builder.create();
		dialog.setCancelable(false); // false 不能取消
		// 显示方法
		dialog.show();
	}

	// 我的车票：身份认证
	private void doAuthenticate() {
		// When this check fails no callback will run, so the progress dialog shown by onClick is
		// closed here.
		if (!NetUtil.isConnected(this, verifyButton)) {
			mProgressDialog.dismiss();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("id", mobileUser.id);
		params.put("carNo", carNoString);
		params.put("carEengine", engineNum);
		// The "ssid" parameter falls back to "1" when mobileUser.default1 is empty.
		if (StringUtil.empty(mobileUser.default1)) {
			params.put("ssid", "1");
		} else {
			params.put("ssid", mobileUser.default1);
		}
		params.put("type", "2");
		fh.post("http://www.app-server.example:81/cheyouhui/TwoCar/changCarNo", params, new AjaxCallBack<String>() {
			// The button stays unclickable while the request runs so repeated taps do not start
			// parallel requests; onSuccess and onFailure make it clickable again.
			@Override
			public void onStart() {
				mProgressDialog.show();
				verifyButton.setClickable(false);
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				mProgressDialog.dismiss();
				verifyButton.setClickable(true);
				Log.d(TAG, "身份验证：" + t);
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				// A reply without a "state" key leaves state null, which goes to the last branch
				// of authenticateFailAction and shows the timeout toast.
				reMap = (Map<String, String>) GsonUtil.jsonToMap(t, type);
				Log.d(TAG, "状态：" + reMap.get("state"));
				state = reMap.get("state");
				// 车牌颜色
				carColor = reMap.get("color");
				// On a match, the engine number and returned color are stored in the shared user
				// before this screen closes.
				if ("3".equals(state)) {
					// 验证成功
					Log.d(TAG, "成功，返回车牌颜色");
					mobileUser.carEengine = engineNum;
					mobileUser.carColor = carColor;
					BaseApp.exitActivity(TAG);
				} else {
					// 验证失败
					Log.d(TAG, "验证失败");
					authenticateFailAction();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				mProgressDialog.dismiss();
				verifyButton.setClickable(true);
				ToastFactory.toast(Authenticated.this, R.string.net_busy,
						"erroe");
				super.onFailure(t, strMsg);
			}
		});
	}

	// VIP会员注册：验证发动机
	private void doVipAuthenticate() {
		// Same early exit as the ticket path; this path sends the mobile, gid and subid values
		// taken from the intent instead of user fields.
		if (!NetUtil.isConnected(this, verifyButton)) {
			mProgressDialog.dismiss();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);// 手机号
		params.put("gid", gid);
		params.put("subid", subid);
		params.put("carNo", carNoString);// 车牌号
		params.put("carEengine", engineNum);// 发动机号
		fh.post("http://www.app-server.example:81/cheyouhui/BindingNew/checkeengine", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog.show();
				verifyButton.setClickable(false);
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				mProgressDialog.dismiss();
				verifyButton.setClickable(true);
				Log.d(TAG, "身份验证：" + t);
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				reMap = (Map<String, String>) GsonUtil.jsonToMap(t, type);
				Log.d(TAG, "状态：" + reMap.get("state"));
				state = reMap.get("state");
				// 车牌颜色
				carColor = reMap.get("color");
				// On a match, every value goes to VipRegisterSuccess under the keys this screen
				// reads ("phone_num", "gid", "stbid"), and this screen then closes.
				if ("3".equals(state)) {
					// 验证成功
					Log.d(TAG, "成功，返回车牌颜色");
					Intent intent = new Intent(Authenticated.this, VipRegisterSuccess.class);
					intent.putExtra("carColor", carColor);
					intent.putExtra("carNo", carNoString);
					intent.putExtra("carEengine", engineNum);
					intent.putExtra("phone_num", mobile);
					intent.putExtra("gid", gid);
					intent.putExtra("stbid", subid);
					startActivity(intent);
					BaseApp.exitActivity(TAG);
				} else {
					// 验证失败
					Log.d(TAG, "验证失败");
					// Only "1" and "2" get dialogs here; any other state that is not "3",
					// including "4" and "5", gets the timeout toast, unlike the ticket path's
					// authenticateFailAction.
					if("1".equals(state)) {
						Log.d(TAG, "暂时没有入库");
						showDialogCannotVerify();
					}else if("2".equals(state)) {
						Log.d(TAG, "已经入库，但是不匹配");
						showDialogVerifyFailed();
					}else {
						error = getString(R.string.request_out_time);
						ToastFactory.toast(Authenticated.this, error, "error",
								false);
					}
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				mProgressDialog.dismiss();
				verifyButton.setClickable(true);
				ToastFactory.toast(Authenticated.this, R.string.net_busy,
						"erroe");
				super.onFailure(t, strMsg);
			}
		});
	}

	// 身份验证失败
	private void authenticateFailAction() {
		// Ticket-path handling of a non-matching reply: "1" means the plate is not yet registered,
		// "2" means plate and engine number differ, "4" means the check passed but saving failed
		// and is shown as an error, "5" offers membership, and anything else, null included, shows
		// the timeout toast.
		if ("1".equals(state)) {
			Log.d(TAG, "该车牌尚未入库，无法验证此车牌信息");
			showDialogCannotVerify();
		} else if ("2".equals(state)) {
			Log.d(TAG, "验证失败，车牌号与发动机号不匹配");
			showDialogVerifyFailed();
		} else if ("4".equals(state)) {
			Log.d(TAG, "验证成功，数据保存失败（当做错误处理）");
			error = getString(R.string.request_out_time);
			ToastFactory.toast(this, error, "error", false);
		}
		// 验证失败，VIP用户返回
		else if ("5".equals(state)) {
			// The positive button opens OpenMember and the negative one only closes the dialog;
			// cancelling is turned off so one of them must be chosen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.home_dialog_no_vip)
					.setTitle(R.string.home_dialog_no_vip_title)
					.setPositiveButton(R.string.home_dialog_open_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Authenticated.this,
											OpenMember.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.gps_not_open_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									return;
								}
							});
			final Dialog dialog = builder.create();
			dialog.setCancelable(false); // false 不能取消
			// 显示方法
			dialog.show();
		} else {
			error = getString(R.string.request_out_time);
			ToastFactory.toast(this, error, "error", false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes this screen through BaseApp, and the event is still passed on to the
		// superclass afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
