/*
 * This activity lets the user choose which of up to two stored plates is the default, edit one of
 * them, or add another, working on the shared MobileUser singleton. onCreate reads the current
 * default and binds views and listeners, and onResume redraws the plate rows from carNo1/carNo2
 * each time the screen returns. Choosing a radio button or pressing back goes through myBackEvent:
 * it either exits, or posts the new default and then refreshes the user and navigates. Each edit
 * button first asks the server whether editing is allowed, and checkLimitSuccess turns the
 * returned state into EditCarNum, a dialog or a toast. The two requests share the FinalHttp
 * client, the loading dialog and the currentCarType, originType, editIndex and resultInfo fields.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.User;
import cn.ixlenia.app.illegal.MyIllegalPoints;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements OnClickListener so one onClick switch handles the back, add and edit controls; the
 * two radio buttons get their own listeners in initListen.
 */
public class SwitchCarNum extends Activity implements View.OnClickListener {

	public static final String TAG = "SwitchCarNum";

	/** 编辑第一个车牌 **/
	public static final int EDIT_ONE_CAR_NUM = 1;
	/** 编辑第二个车牌 **/
	public static final int EDIT_TWO_CAR_NUM = 2;

	/** 来自违章点 **/
	public static final int FROM_MYILLEGALPOINT_ACTIVITY = 2;
	/** 来自首页 **/
	public static final int FROM_MAIN_ACTIVITY = 3;

	/**
	 * Preferences file opened privately in initBase and read there once, for the
	 * isRegisterObserver flag copied into BaseApp.
	 */
	private KV kv;
	/**
	 * Created lazily in initData, which runs from onResume, so both network callbacks rely on
	 * onResume having run before a request starts; both requests reuse this one dialog and set
	 * their own text in onStart.
	 */
	private LoadingDialog mProgressDialog;
	/**
	 * Built on the first request and then shared by doChangeCarNum and doCheckCount.
	 */
	private FinalHttp fh;
	/**
	 * Last parsed checkCarNo response; checkLimitSuccess and the handler read its "state" and
	 * "message" keys.
	 */
	private HashMap<String, String> resultInfo;

	private TextView titleTv;
	private RadioButton carNumOneRb, carNumTwoRb;
	private LinearLayout addLayout, radioOneLayout;
	private ImageView dividerOneIv, dividerThree;

	private ImageButton carOneEditBtn, carTwoEditBtn;

	private ImageButton backBtn;
	private ImageButton homeBtn;
	/**
	 * Shared user record; plates and the default are read from it, and a successful default change
	 * overwrites it through convertToThis.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Comes from the "from" extra, defaulting to 0; changeDefaulCarNum matches it against the
	 * FROM_ constants, and any other value takes the final branch back to Main.
	 */
	private int activityFrom;
	/**
	 * Default plate at the time the screen opened; myBackEvent compares it with currentCarType.
	 * Example: default1 "2" makes both 2, then tapping plate one sets current to 1, they differ,
	 * and a change request is sent.
	 */
	private int originType = 1;
	/**
	 * Holds TYPE_ONE or TYPE_TWO, and that number is sent as "defaultcar".
	 */
	private int currentCarType;
	// 客服电话
	private String telNumberString = "400-00-00000";
	// 用户的业务类型
	private int businessCode = 0;
	/**
	 * The same values 1 and 2 as EDIT_ONE_CAR_NUM and EDIT_TWO_CAR_NUM, so the slot number means
	 * the same thing for the default and for editing.
	 */
	private static final int TYPE_ONE = 1;
	private static final int TYPE_TWO = 2;
	// 当前编辑的车牌序号
	public int editIndex = 1;
	/** 更改车牌失败的handler状态 **/
	private static final int CHANGE_CAR_NUM_FAILED = 2;
	/** 更改车牌成功的handler状态 **/
	private static final int CHANGE_CAR_NUM_SUCCESS = 1;
	/**
	 * Message codes handled by the handler at the end of the class; together with the two CHANGE_
	 * codes all six are distinct, so each selects exactly one case.
	 */
	private static final int GET_CHECK_COUNT_SUCCESS = 19;
	private static final int GET_CHECK_COUNT_FAILED = 20;
	private static final int EXIT_SIGN = 4;
	private static final int REQUEST_TIMEOUT = 137;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_carnum_v);
		// initUI must run before initListen, because the listeners attach to views it looks up;
		// view contents are filled later by initData in onResume.
		initBase();
		initUI();
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		// Cleared while paused, so a failed check request does not toast over another screen.
		isVisible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isVisible = true;
		// Runs on every resume, so plates added in AddCarno or changed in EditCarNum show up on
		// return; currentCarType is not read again here.
		initData();
		super.onResume();
	}

	private void initBase() {
		// Registered by name so BaseApp.exitActivity("SwitchCarNum") can close this screen from
		// any of the paths below.
		BaseApp.actManager.putActivity("SwitchCarNum", this);
		activityFrom = getIntent().getIntExtra("from", 0);
		kv = new KV(this, "czfw_nav", Context.MODE_PRIVATE);
		BaseApp.isRegisterObserver = kv.getBoolean("isRegisterObserver", false);
		// If default1 is not a number, currentCarType falls back to TYPE_ONE while originType
		// keeps its initial 1, so the two still match and back simply exits.
		try {
			currentCarType = Integer.valueOf(mobileUser.default1);
			originType = currentCarType;
		} catch (Exception e) {
			currentCarType = TYPE_ONE;
		}

		Log.d(TAG, "业务类型：" + mobileUser.subid);
		try {
			// On a parse failure businessCode keeps its initial 0.
			businessCode = Integer.valueOf(mobileUser.subid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);

		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);

		homeBtn.setVisibility(View.GONE);

		carNumOneRb = (RadioButton) findViewById(R.id.swc_num_one_rb);
		carNumTwoRb = (RadioButton) findViewById(R.id.swc_num_two_rb);
		addLayout = (LinearLayout) findViewById(R.id.swc_add_layout);
		radioOneLayout = (LinearLayout) findViewById(R.id.radio_one_layout);

		carOneEditBtn = (ImageButton) findViewById(R.id.swc_num_one_edit_iv);
		carTwoEditBtn = (ImageButton) findViewById(R.id.swc_num_two_edit_iv);

		dividerOneIv = (ImageView) findViewById(R.id.swc_divider_one_iv);
		dividerThree = (ImageView) findViewById(R.id.swc_divider_three_iv);

	}

	private void initData() {
		titleTv.setText(R.string.switch_title_txt);

		// The null check keeps repeated resumes from building a new dialog each time.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(SwitchCarNum.this);
			mProgressDialog.setLoadText("");
		}

		// The first plate's row, divider and edit button appear only when carNo1 is non-empty.
		if (!StringUtil.empty(mobileUser.carNo1)) {
			carNumOneRb.setText(mobileUser.carNo1);
			carNumOneRb.setVisibility(View.VISIBLE);
			dividerThree.setVisibility(View.VISIBLE);
			carOneEditBtn.setVisibility(View.VISIBLE);
		} else {
			carNumOneRb.setVisibility(View.GONE);
			dividerThree.setVisibility(View.GONE);
			carOneEditBtn.setVisibility(View.GONE);

		}

		if (StringUtil.empty(mobileUser.carNo2)) {
			carNumTwoRb.setVisibility(View.GONE);
			carTwoEditBtn.setVisibility(View.GONE);
		} else {
			carNumTwoRb.setText(mobileUser.carNo2);
			carNumTwoRb.setVisibility(View.VISIBLE);
			carTwoEditBtn.setVisibility(View.VISIBLE);
		}

		// The add row is shown when either slot is empty; this method only ever shows it, so with
		// both plates set its visibility is whatever the layout gave it.
		if (StringUtil.empty(mobileUser.carNo2)
				|| StringUtil.empty(mobileUser.carNo1)) {
			dividerOneIv.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.VISIBLE);
		}

		// A button is checked only when the default slot actually holds a plate; for example,
		// default 2 with an empty carNo2 leaves neither checked.
		if (currentCarType == TYPE_ONE && !StringUtil.empty(mobileUser.carNo1)) {
			carNumOneRb.setChecked(true);
		}
		if (currentCarType == TYPE_TWO && !StringUtil.empty(mobileUser.carNo2)) {
			carNumTwoRb.setChecked(true);
		}

	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		carOneEditBtn.setOnClickListener(this);
		carTwoEditBtn.setOnClickListener(this);
		radioOneLayout.setOnClickListener(this);

		// Picking a plate clears the other button so only one shows as checked, then goes straight
		// to myBackEvent, so each selection also submits the change or closes the screen.
		carNumOneRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "--------1---------");
				currentCarType = TYPE_ONE;
				carNumTwoRb.setChecked(false);
				carNumOneRb.setChecked(true);
				myBackEvent();
			}
		});

		carNumTwoRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "--------2---------");
				currentCarType = TYPE_TWO;
				carNumTwoRb.setChecked(true);
				carNumOneRb.setChecked(false);
				myBackEvent();
			}
		});

	}

	/**
	 * Only the user id is sent; which plate is being edited stays in editIndex until the response
	 * comes back.
	 */
	private void checkLimitNum() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mobileUser.id);
		Log.e(TAG, params.toString());
		doCheckCount(params);
		return;

	}

	/**
	 * 是否可以修改车牌的对话框
	 * 
	 * @param msg
	 */
	private void editorDialog(String msg) {
		// The dialog cannot be cancelled, so only the OK button dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setTitle("提示")
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/** 返回事件：默认车牌有变化时提交修改，否则直接退出 **/
	private void myBackEvent() {
		// Shared by the nav back button, the hardware back key and both radio buttons: an
		// unchanged default just closes the screen, while a changed one posts the id and the new
		// slot number and waits for the server before leaving.
		if (originType == currentCarType) {
			BaseApp.exitActivity("SwitchCarNum");
		} else {
			Log.d(TAG, "change default car_num ");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", mobileUser.id);
			params.put("defaultcar", String.valueOf(currentCarType));
			Log.d(TAG, "request params:" + params.toString());
			doChangeCarNum(params);
		}
	}

	/** 点击事件监听 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn: // 返回键
			myBackEvent();
			break;
		case R.id.radio_one_layout:
			Log.d(TAG, "aaaaaaaaaaaaaaaa");
			break;
		case R.id.swc_num_one_edit_iv:
			// editIndex must be set before the request, because checkLimitSuccess uses it to pick
			// which plate number and engine to pass on.
			editIndex = 1;
			checkLimitNum();
			Log.d(TAG, "xiugai cheapi");
			break;
		case R.id.swc_num_two_edit_iv:
			editIndex = 2;
			checkLimitNum();
			break;
		// The add path depends on vipState: 1 or 2 opens AddCarno, 3 offers a route to OpenMember,
		// 4 or 5 shows one notice, and any other value shows a different notice.
		case R.id.swc_add_layout:
			// add 额外的车牌
			if (mobileUser.vipState == 2 || mobileUser.vipState == 1) {
				Intent intent = new Intent(this, AddCarno.class);
				startActivity(intent);
			} else if (mobileUser.vipState == 3) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.home_dialog_no_vip)
						.setTitle(R.string.home_dialog_no_vip_title)
						.setPositiveButton(R.string.home_dialog_open_btn,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												SwitchCarNum.this,
												OpenMember.class);
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.gps_not_open_dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();

			} else if (mobileUser.vipState == 4 || mobileUser.vipState == 5) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.switch_dialog_content_two)
						.setTitle(R.string.hai_warm_tip_tag)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.switch_dialog_content_three)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * request internet to change default carnum
	 */
	private void doChangeCarNum(HashMap<String, String> map) {
		// With no connection the method returns before any request, so no progress is shown and
		// the screen stays open.
		if (!NetUtil.isConnected(this, null)) {
			return;
		}

		AjaxParams params = new AjaxParams(map);
		if (fh == null) {
			fh = new FinalHttp();
		}
		fh.post("http://carservice.example:81/cheyouhui/VersionCarinfo/defaultcar",
				params, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						// The text is set here because the same dialog is also used by the edit
						// check.
						mProgressDialog.setLoadText("正在保存...");
						mProgressDialog.show();
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						mProgressDialog.dismiss();
						Log.d(TAG, "设置默认车牌response--" + t);
						if (StringUtil.isNetResponse(t)) {
							// The reply is parsed as a MobileUser; it counts as success only if it
							// parsed, has a non-empty id and has an empty error field.
							User user = (User) GsonUtil.json2Object(t,
									MobileUser.class);
							if (user == null || StringUtil.empty(user.id)
									|| !StringUtil.empty(user.error)) {
								Log.d(TAG, "------- user -------");
								ToastFactory.toast(SwitchCarNum.this,
										R.string.switch_modify_failed_txt,
										"error", false);
								// A rejected change shows a toast and closes the screen without
								// navigating anywhere.
								BaseApp.exitActivity("SwitchCarNum");
							} else {
								// Copying into the singleton lets other screens see the new
								// default before changeDefaulCarNum navigates.
								mobileUser.convertToThis(user);
								Log.d(TAG, "设置默认车牌返回用户信息："
										+ mobileUser.toString());
								changeDefaulCarNum();
							}
						} else {
							ToastFactory
									.toast(SwitchCarNum.this,
											R.string.data_error, "error");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// On a network failure the screen stays open, so the user can press back
						// again to retry.
						mProgressDialog.dismiss();
						ToastFactory.toast(SwitchCarNum.this,
								R.string.net_busy, "erroe");
						super.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * Drops any tracked Main instance and sets refreshWallpaper, then reopens the screen it came
	 * from: MyIllegalPoints for from=2, or Main for from=3 and for every other value.
	 */
	private void changeDefaulCarNum() {
		if (BaseApp.actManager.containsName("Main")) {
			BaseApp.actManager.removeActivity("Main");
		}
		BaseApp.refreshWallpaper = true;
		if (activityFrom == FROM_MYILLEGALPOINT_ACTIVITY) {

			// The old MyIllegalPoint entry is removed so that only the newly started one stays
			// tracked.
			if (BaseApp.actManager.containsName("MyIllegalPoint")) {
				BaseApp.actManager.removeActivity("MyIllegalPoint");
			}
			Log.e(TAG, "--------------");
			BaseApp.exitActivity("SwitchCarNum");
			Intent it = new Intent(SwitchCarNum.this, MyIllegalPoints.class);
			startActivity(it);
		} else if (activityFrom == FROM_MAIN_ACTIVITY) {
			BaseApp.exitActivity("SwitchCarNum");
			Intent it = new Intent(SwitchCarNum.this, Main.class);
			startActivity(it);
		} else {
			Intent it = new Intent(SwitchCarNum.this, Main.class);
			startActivity(it);

			BaseApp.exitActivity("SwitchCarNum");
		}

	}

	/**
	 * request internet to check whether the car number may be edited.
	 */
	private void doCheckCount(HashMap<String, String> map) {
		// Like doChangeCarNum, a missing connection means no request and no feedback.
		if (!NetUtil.isConnected(this, null)) {
			return;
		}

		AjaxParams params = new AjaxParams(map);
		if (fh == null) {
			fh = new FinalHttp();
		}
		fh.post("http://carservice.example:81/cheyouhui/TwoCar/checkCarNo", params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						mProgressDialog
								.setLoadText(R.string.switch_dialog_show_txt);
						mProgressDialog.show();
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						mProgressDialog.dismiss();
						Log.d(TAG, "设置次数--" + t);
						if (StringUtil.isNetResponse(t)) {
							// The anonymous TypeToken subclass keeps the HashMap<String, String>
							// type arguments that erasure would otherwise lose, so Gson can build
							// the map.
							Type type = new TypeToken<HashMap<String, String>>() {
							}.getType();
							resultInfo = (HashMap<String, String>) GsonUtil.jsonToMap(t, type);
							if (resultInfo == null) {
								ToastFactory.toast(SwitchCarNum.this,
										R.string.response_null, "error");
								// Nothing in this class makes these buttons clickable again, so
								// after this the edit buttons stay inactive for the life of the
								// activity.
								carOneEditBtn.setClickable(false);
								carTwoEditBtn.setClickable(false);
							} else {
								checkLimitSuccess();
							}
						} else {
							ToastFactory
									.toast(SwitchCarNum.this,
											R.string.data_error, "error");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						mProgressDialog.dismiss();
						// 仅在界面可见时提示
						if (isVisible) {
							ToastFactory.toast(SwitchCarNum.this,
									R.string.net_busy, "erroe");
						}
						super.onFailure(t, strMsg);
					}
				});

	}

	/** 判断所选车牌是否可以修改 **/
	private void checkLimitSuccess() {

		int type;
		try {
			// A missing "state" key gives Integer.valueOf a null, which throws
			// NumberFormatException, so it ends in the same data_error toast as a non-numeric
			// state.
			type = Integer.valueOf(resultInfo.get("state"));
		} catch (NumberFormatException e) {
			ToastFactory.toast(SwitchCarNum.this, R.string.data_error, "error");
			return;
		}
		// Example: {"state":"1"} with editIndex 2 opens EditCarNum carrying carNo2, carEengine2
		// and car_index 2; state 2 shows the server's message in a dialog; state 3 shows a toast;
		// any other number does nothing.
		switch (type) {
		case 1:
			Intent intent = new Intent(this, EditCarNum.class);
			if (editIndex == EDIT_ONE_CAR_NUM) {
				intent.putExtra("car_num", mobileUser.carNo1);
				intent.putExtra("car_engine", mobileUser.carEengine1);
				intent.putExtra("car_index", EDIT_ONE_CAR_NUM);
			} else if (editIndex == EDIT_TWO_CAR_NUM) {
				intent.putExtra("car_num", mobileUser.carNo2);
				intent.putExtra("car_engine", mobileUser.carEengine2);
				intent.putExtra("car_index", EDIT_TWO_CAR_NUM);
			}
			startActivity(intent);
			break;
		case 2:
			String erroMsg = "" + resultInfo.get("message");
			editorDialog(erroMsg);
			carOneEditBtn.setClickable(false);
			carTwoEditBtn.setClickable(false);
			break;
		case 3:
			ToastFactory.toast(this, R.string.edit_car_user_exception,
					"success", false);
			carOneEditBtn.setClickable(false);
			carTwoEditBtn.setClickable(false);
			break;

		}

	}

	/** 监听手机返回键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the activity does not finish on its own; leaving always goes
		// through myBackEvent, which may first need the server to answer.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			myBackEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 界面是否可见 **/
	private boolean isVisible = true;

	/**
	 * Message-driven versions of the callback outcomes: timeout, the edit check and the
	 * default-change result, each dismissing the shared loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_TIMEOUT:
				ToastFactory.toast(SwitchCarNum.this,
						R.string.request_out_time, "error", false);
				mProgressDialog.dismiss();
				// A timeout also closes the screen after the toast.
				BaseApp.exitActivity("SwitchCarNum");
				break;
			case GET_CHECK_COUNT_SUCCESS: // 判断车辆是否可以修改
				mProgressDialog.dismiss();

				// Reads resultInfo directly, so a check response must already have been stored
				// when this message arrives.
				int type = Integer.valueOf(resultInfo.get("state"));
				switch (type) {
				case 1:
					Intent intent = new Intent(SwitchCarNum.this,
							EditCarNum.class);
					if (editIndex == EDIT_ONE_CAR_NUM) {
						intent.putExtra("car_num", mobileUser.carNo1);
						intent.putExtra("car_engine", mobileUser.carEengine1);
						intent.putExtra("car_index", EDIT_ONE_CAR_NUM);
					} else if (editIndex == EDIT_TWO_CAR_NUM) {
						intent.putExtra("car_num", mobileUser.carNo2);
						intent.putExtra("car_engine", mobileUser.carEengine2);
						intent.putExtra("car_index", EDIT_TWO_CAR_NUM);
					}
					startActivity(intent);
					break;
				case 2:
					String erroMsg = "" + resultInfo.get("message");
					editorDialog(erroMsg);
					carOneEditBtn.setClickable(false);
					carTwoEditBtn.setClickable(false);
					break;
				case 3:
					ToastFactory.toast(SwitchCarNum.this,
							R.string.edit_car_user_exception, "success", false);
					carOneEditBtn.setClickable(false);
					carTwoEditBtn.setClickable(false);
					break;

				}
				break;
			case CHANGE_CAR_NUM_SUCCESS: // 更改车辆
				mProgressDialog.dismiss();
				// The same steps as changeDefaulCarNum, here followed by removal of the progress
				// dialog.
				if (BaseApp.actManager.containsName("Main")) {
					BaseApp.actManager.removeActivity("Main");
				}
				BaseApp.refreshWallpaper = true;
				if (activityFrom == FROM_MYILLEGALPOINT_ACTIVITY) {
					if (BaseApp.actManager.containsName("MyIllegalPoint")) {
						BaseApp.actManager.removeActivity("MyIllegalPoint");
					}
					BaseApp.exitActivity("SwitchCarNum");
					Intent it = new Intent(SwitchCarNum.this,
							MyIllegalPoints.class);
					startActivity(it);
				} else if (activityFrom == FROM_MAIN_ACTIVITY) {

					BaseApp.exitActivity("SwitchCarNum");
					Intent it = new Intent(SwitchCarNum.this, Main.class);
					startActivity(it);
				} else {
					Intent it = new Intent(SwitchCarNum.this, Main.class);
					startActivity(it);
					BaseApp.exitActivity("SwitchCarNum");

				}

				break;
			case CHANGE_CAR_NUM_FAILED: // 更改车辆失败
				mProgressDialog.dismiss();
				ToastFactory.toast(SwitchCarNum.this,
						R.string.switch_modify_failed_txt, "error", false);
				// A failed change closes the screen after the toast and does not navigate.
				BaseApp.exitActivity("SwitchCarNum");
				break;
			case GET_CHECK_COUNT_FAILED: // 判断车辆
				ToastFactory.toast(SwitchCarNum.this, R.string.response_null,
						"error");
				// Same outcome as a null check response: both edit buttons stop responding.
				carOneEditBtn.setClickable(false);
				carTwoEditBtn.setClickable(false);
				mProgressDialog.dismiss();
				break;
			// This code is handled without any action, not even dismissing the dialog, unlike the
			// default case below.
			case EXIT_SIGN:
				break;
			default:
				mProgressDialog.dismiss();
				break;
			}
		}

	};

}
