/*
 * Lets the user choose a licence plate on seven scrolling wheels, type a four-character engine
 * code, and send both to a remote service that changes or binds the car number. Opening the plate
 * row shows the wheel panel. Wheel listeners store the chosen indexes, and the OK button joins the
 * matching array entries into carNumStr. Saving validates the input, posts it, and parses the
 * reply into resultInfo. resetCarNumSuccess then branches on its "state". For the MyCenter caller,
 * a success writes the new plate into the shared MobileUser singleton and blanks that car's cached
 * violation data in the "czfw_nav" preferences.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResetCarNum extends Activity implements View.OnClickListener {
	/**
	 * Shared user singleton: it supplies the user id, the current plate and the default car slot,
	 * and on success it receives the new plate, engine code and colour.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private static final String TAG = "ResetNumAndEngine";
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	/**
	 * Set by getSelectData and again by validate; updateLocalCarNum reads it after the reply
	 * arrives, so it must still hold the submitted plate then.
	 */
	private String carNumStr;
	private String engineNumStr;
	private TextView titleTv;
	private ImageButton backBtn, homeBtn;
	private RelativeLayout selectCarNumBtn;
	private EditText engineNumEt;
	private TextView carNumShowTv;
	private Button updateBtn;
	private LoadingDialog mProgressDialog;
	private FinalHttp fh;
	private RelativeLayout carNumSelectRl;
	private Button numSelectOkBtn, numSelectCancelBtn;
	/**
	 * Loaded each time the wheel panel opens; getSelectData indexes them with the matching *_value
	 * fields.
	 */
	private String[] provices;
	private String[] citys;
	private String[] num1s;
	private String[] num2s;
	private String[] num3s;
	private String[] num4s;
	private String[] num5s;
	/**
	 * Wheel indexes written by the change listeners; they start at 0, so a wheel the user never
	 * turns contributes its first entry.
	 */
	private int proviceValue, cityValue;
	private int num1_value, num2_value, num3_value, num4_value, num5_value;
	/**
	 * initSelectCarWidget runs on every opening of the panel, and this flag keeps the change
	 * listeners from being added to the same wheels more than once.
	 */
	private boolean wheelListenersAdded;
	/**
	 * Car slot that is sent as "ssid" and parsed in updateLocalCarNum to pick slot 1 or 2.
	 */
	private String ssidStr;
	/**
	 * Parsed server reply; onSuccess sets it before resetCarNumSuccess reads "state" and
	 * updateLocalCarNum reads "color".
	 */
	private HashMap<String, String> resultInfo;
	private String telNumberString = "400-000-0000";
	/**
	 * Caller name from the intent extra; it picks the title, the home button's visibility, the
	 * back behaviour and the success handling for "MyCenter", "Main", "VipRegisterSuccess" and
	 * "SwitchCarNum".
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car_num_v);
		// Order matters: initBase sets from, initUI reads it and finds the views, initData fills
		// those views, and initListen attaches handlers to them.
		initBase();
		initUI();
		initData();
		initListen();
	}

	/**
	 * 更新本地的车牌信息
	 * */
	private void updateLocalCarNum() {
		// Stays 0 when ssidStr is not a number; then neither numbered slot changes, only the
		// current-car fields do, and cleanCacheIllegalData commits no edits.
		int defaultCarIndex = 0;
		try {
			defaultCarIndex = Integer.valueOf(ssidStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored as returned, so a reply without "color" leaves the colour fields null.
		String returnCarColor = resultInfo.get("color");
		// 更新缓存的车牌数据
		if (defaultCarIndex == 1) {
			mobileUser.carNo1 = carNumStr;
			mobileUser.carEengine1 = engineNumStr;
			mobileUser.carColor1 = returnCarColor;
		}
		if (defaultCarIndex == 2) {
			mobileUser.carNo2 = carNumStr;
			mobileUser.carEengine2 = engineNumStr;
			mobileUser.carColor2 = returnCarColor;
		}
		// The current-car fields are updated whatever the slot index is.
		mobileUser.carNo = carNumStr;
		mobileUser.carEengine = engineNumStr;
		mobileUser.carColor = returnCarColor;
		// 清理缓存中的老的车牌数据
		cleanCacheIllegalData(defaultCarIndex);
	}

	/**
	 * 清理缓存中的老的车牌数据
	 * 
	 * @param index
	 *            车牌编号
	 * */
	private void cleanCacheIllegalData(int index) {
		// Blanks both the violation count and the violation text for slot 1 and sets isUpdate1 to
		// 1; slot 2 uses its own keys and flag.
		if (index == 1) {
			Log.d(TAG, "-------清理缓存车1违章数据 -------");
			editor.putString("my_illegal_count_one", "");
			editor.putString("my_illegal_one_str", "");
			mobileUser.isUpdate1 = 1;
		} else if (index == 2) {
			Log.d(TAG, "-------清理缓存车2违章数据 -------");
			editor.putString("my_illegal_count_two", "");
			editor.putString("my_illegal_two_str", "");
			mobileUser.isUpdate2 = 1;
		}
		// Commits on every call, including for an index that matched neither slot.
		editor.commit();
	}

	/**
	 * 错误窗口
	 * 
	 * @param isShowHelp
	 *            是否显示人工客服按钮
	 * */
	private void errorDialog(String title, String msg, boolean isShowHelp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		// ACTION_DIAL opens the dialer with the support number filled in, and the user still has
		// to place the call.
		if (isShowHelp) {
			builder.setNegativeButton("人工客服",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:" + telNumberString);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
							dialog.dismiss();
						}
					});
		}
		Dialog dialog = builder.create();
		// With cancel turned off, only the dialog's buttons can close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		from = getIntent().getStringExtra("from");
		Log.d(TAG, "默认车牌号：" + mobileUser.default1 + "-----------" + from);
		// The slot comes from the user's default car and falls back to "1" when that is empty.
		if (!StringUtil.empty(mobileUser.default1)) {
			ssidStr = mobileUser.default1;
		} else {
			ssidStr = "1";
		}
		// One editor is created here and reused by cleanCacheIllegalData.
		sharedPreferences = getSharedPreferences("czfw_nav", MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		if ("Main".equals(from)) {
			homeBtn.setVisibility(View.GONE);
		} else {
			homeBtn.setVisibility(View.VISIBLE);
		}
		selectCarNumBtn = (RelativeLayout) findViewById(R.id.ecn_num_rl);
		engineNumEt = (EditText) findViewById(R.id.ecn_name_tv);
		carNumShowTv = (TextView) findViewById(R.id.ecn_num_tv);
		updateBtn = (Button) findViewById(R.id.ecn_save_btn);
		carNumSelectRl = (RelativeLayout) findViewById(R.id.ecn_selector_container_rl);
		numSelectOkBtn = (Button) findViewById(R.id.ecn_selector_ok_btn);
		numSelectCancelBtn = (Button) findViewById(R.id.ecn_selector_cancel_btn);
	}

	private void initData() {
		// Only the MyCenter caller pre-fills the current plate and engine code; the other known
		// callers just set a title, and an unknown caller leaves the layout's title.
		if ("MyCenter".equals(from)) {
			titleTv.setText(R.string.edit_car_num_title);
			if (!StringUtil.emptyAll(mobileUser.carNo)) {
				carNumShowTv.setText(mobileUser.carNo);
			}
			if (!StringUtil.emptyAll(mobileUser.carEengine)) {
				engineNumEt.setText(mobileUser.carEengine);
			}
		} else if ("VipRegisterSuccess".equals(from)
				|| "Main".equals(from)) {
			titleTv.setText("绑定车牌号");
		} else if ("SwitchCarNum".equals(from)) {
			titleTv.setText("添加车牌");
		}
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText(R.string.dialog_save_tag);
		// Making the plate text focusable lets focus move off the engine field when the plate row
		// is tapped.
		carNumShowTv.setFocusable(true);
		carNumShowTv.setFocusableInTouchMode(true);
	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		selectCarNumBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(new UpdateClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			// MyCenter, Main and SwitchCarNum close this screen, VipRegisterSuccess returns home,
			// and any other caller value makes the back button do nothing.
			if ("MyCenter".equals(from)
					|| "Main".equals(from)
					|| "SwitchCarNum".equals(from)) {
				BaseApp.exitActivity(TAG);
			} else if ("VipRegisterSuccess".equals(from)) {
				BaseApp.backToHome(this);
			}
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			finish();
			break;
		case R.id.ecn_num_rl:
			// Hides the keyboard first so it does not cover the wheel panel that is about to
			// appear.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			carNumShowTv.setFocusable(true);
			carNumShowTv.setFocusableInTouchMode(true);
			carNumShowTv.requestFocus();
			initSelectCarWidget();
			break;
		// Cancel only hides the panel; the plate text and the stored wheel indexes keep their
		// values.
		case R.id.ecn_selector_cancel_btn:
			carNumSelectRl.setVisibility(View.GONE);
			break;
		case R.id.ecn_selector_ok_btn:
			getSelectData();
			break;
		}
	}

	class UpdateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (validate()) {
				// Disabled to block repeat submits; the offline return, onSuccess and onFailure
				// each enable it again.
				updateBtn.setEnabled(false);
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", mobileUser.id);
				params.put("carNo", carNumStr);
				params.put("carEengine", engineNumStr);
				params.put("ssid", ssidStr);
				params.put("type", "1");
				Log.d(TAG, params.toString());
				doResetCarNum(params);
			}
		}

		private boolean validate() {
			boolean flag = false;
			// Read back from the text view, so either the pre-filled MyCenter plate or the latest
			// wheel choice is what gets checked and sent.
			carNumStr = carNumShowTv.getText().toString();
			engineNumStr = engineNumEt.getText().toString().trim();
			if (StringUtil.emptyAll(carNumStr)) {
				ToastFactory.toast(ResetCarNum.this, R.string.rscn_num_null,
						"error");
			} else if (carNumStr.equals(mobileUser.carNo)) {
				ToastFactory.toast(ResetCarNum.this, R.string.rscn_num_old,
						"error");
			} else if (engineNumStr.length() != 4) {
				ToastFactory.toast(ResetCarNum.this,
						R.string.reg_car_frame_error, "error");
			} else {
				flag = true;
			}
			return flag;
		}
	}

	/**
	 * 更换车牌
	 * 
	 * @param params
	 *            请求参数
	 * */
	private void doResetCarNum(HashMap<String, String> params) {
		// With no connection, nothing is posted and the button is usable again.
		if (!NetUtil.isConnected(ResetCarNum.this, updateBtn)) {
			updateBtn.setEnabled(true);
			return;
		}
		AjaxParams ap = new AjaxParams(params);
		// The HTTP client is created on the first submit and reused after that.
		if (fh == null) {
			fh = new FinalHttp();
		}
		String webAddress = "http://carservice.example:81/cheyouhui/TwoCar/newchangCarNo";
		fh.post(webAddress, ap, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog.show();
				// Not clickable while the request runs; both completion callbacks restore it,
				// along with enabled.
				updateBtn.setClickable(false);
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				mProgressDialog.dismiss();
				updateBtn.setClickable(true);
				updateBtn.setEnabled(true);
				Log.d(TAG, "修改车牌 result：" + t);
				if (!StringUtil.empty(t)) {
					// TypeToken keeps the generic HashMap<String, String> type so the JSON can be
					// turned into a string map.
					Type type = new TypeToken<HashMap<String, String>>() {
					}.getType();
					resultInfo = (HashMap<String, String>) GsonUtil.jsonToMap(t, type);
					// A null from the parser is shown as a data error, and resultInfo stays null.
					if (resultInfo == null) {
						ToastFactory.toast(ResetCarNum.this,
								R.string.data_error, "error");
					} else {
						resetCarNumSuccess();
					}
				} else {
					ToastFactory.toast(ResetCarNum.this, R.string.data_error,
							"error");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				mProgressDialog.dismiss();
				updateBtn.setClickable(true);
				updateBtn.setEnabled(true);
				ToastFactory.toast(ResetCarNum.this, R.string.net_busy,
						"erroe");
				super.onFailure(t, strMsg);
			}
		});
	}

	private void resetCarNumSuccess() {
		String errorMsg;
		int state;
		try {
			// A missing or non-numeric "state" makes Integer.valueOf throw NumberFormatException,
			// which is reported as a data error.
			state = Integer.valueOf(resultInfo.get("state"));
		} catch (NumberFormatException e) {
			ToastFactory.toast(ResetCarNum.this, R.string.data_error, "error");
			return;
		}
		// A state outside 1 to 5 matches no case, so nothing is shown and the screen stays open.
		switch (state) {
		case 1: // 无法验证
			errorMsg = getResources().getString(R.string.rscn_num_unexist_tmp);
			errorDialog("无法验证", errorMsg, true);
			break;
		case 2:// 验证失败
			errorMsg = getResources().getString(R.string.au_dialog_content_txt);
			errorDialog("验证失败", errorMsg, false);
			break;
		case 3:// 修改成功
			// For MyCenter it updates the cached plate, closes the open MyCenter screen and starts
			// a new one, so the new plate shows there.
			if ("MyCenter".equals(from)) {
				ToastFactory.toast(ResetCarNum.this, R.string.edit_success,
						"success", false);
				updateLocalCarNum();
				BaseApp.exitActivity("MyCenter");
				Intent intent = new Intent(this, MyCenter.class);
				startActivity(intent);
			}
			if ("VipRegisterSuccess".equals(from)
					|| "Main".equals(from)
					|| "SwitchCarNum".equals(from)) {
				ToastFactory.toast(ResetCarNum.this, R.string.bind_success,
						"success", false);
				// The bind callers clear BaseApp.isLogin and return home; only SwitchCarNum also
				// sets isCloseSideslip.
				BaseApp.isLogin = false;
				if ("SwitchCarNum".equals(from)) {
					BaseApp.isCloseSideslip = true;
				}
				Log.d(TAG, "到这儿了");

				BaseApp.backToHome(ResetCarNum.this);
			}
			// On state 3 this screen is closed whichever caller branch ran.
			BaseApp.exitActivity(TAG);
			break;
		case 4:// 链接失败
			ToastFactory.toast(ResetCarNum.this, R.string.net_error,
					"info", false);
			break;
		case 5:// 需要开通会员
			// State 5 asks the user to open a membership: the positive button starts OpenMember,
			// and cancel only dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.home_dialog_no_vip)
					.setTitle(R.string.home_dialog_no_vip_title)
					.setPositiveButton(R.string.home_dialog_open_btn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											ResetCarNum.this,
											OpenMember.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.gps_not_open_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			break;
		}
	}

	/**
	 * 初始化选择车牌弹出控件
	 * */
	private void initSelectCarWidget() {
		// Each opening reloads the arrays and puts the province wheel back at index 0; the other
		// wheels keep their positions.
		carNumShowTv.setFocusable(true);
		carNumSelectRl.setVisibility(View.VISIBLE);
		numSelectOkBtn.setOnClickListener(this);
		numSelectCancelBtn.setOnClickListener(this);
		WheelView province = (WheelView) carNumSelectRl
				.findViewById(R.id.province);
		provices = getResources().getStringArray(R.array.province);
		province.setAdapter(new ArrayWheelAdapter<String>(provices));
		province.setCurrentItem(0);
		WheelView city = (WheelView) carNumSelectRl.findViewById(R.id.city);
		citys = getResources().getStringArray(R.array.city_license);
		city.setAdapter(new ArrayWheelAdapter<String>(citys));
		WheelView num1 = (WheelView) carNumSelectRl.findViewById(R.id.num1);
		num1s = getResources().getStringArray(R.array.number);
		num1.setAdapter(new ArrayWheelAdapter<String>(num1s));
		WheelView num2 = (WheelView) carNumSelectRl.findViewById(R.id.num2);
		num2s = getResources().getStringArray(R.array.number);
		num2.setAdapter(new ArrayWheelAdapter<String>(num2s));
		WheelView num3 = (WheelView) carNumSelectRl.findViewById(R.id.num3);
		num3s = getResources().getStringArray(R.array.number);
		num3.setAdapter(new ArrayWheelAdapter<String>(num3s));
		WheelView num4 = (WheelView) carNumSelectRl.findViewById(R.id.num4);
		num4s = getResources().getStringArray(R.array.number);
		num4.setAdapter(new ArrayWheelAdapter<String>(num4s));
		WheelView num5 = (WheelView) carNumSelectRl.findViewById(R.id.num5);
		num5s = getResources().getStringArray(R.array.number);
		num5.setAdapter(new ArrayWheelAdapter<String>(num5s));
		// 设置监听事件
		if (!wheelListenersAdded) {
		wheelListenersAdded = true;
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				proviceValue = newValue;
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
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
	 * 获取选择车牌信息
	 * */
	private void getSelectData() {
		// Joins province, city and the five number entries by their stored indexes. For example,
		// indexes 3, 2, 1, 0, 5, 7 and 9 give provices[3] + citys[2] + num1s[1] + num2s[0] +
		// num3s[5] + num4s[7] + num5s[9].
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
		carNumShowTv.setText(carNumStr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press removes this screen through exitActivity, and the default key handling
		// still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
}
