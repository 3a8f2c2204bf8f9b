/*
 * Lets the user choose which of up to two stored licence plates is the default, edit a plate, or
 * add one. onCreate reads the shared MobileUser singleton and shows the plate rows according to
 * vipState and the business code. Choosing a plate or pressing back goes through myBackEvent,
 * which posts a new default only when it differs from the one loaded at start. An edit button
 * first posts a change-count check and opens EditCarNum only when the reply's state is 1. An SMS
 * content observer reports into the handler, so onResume can compare the sent-message count with
 * the count taken at creation.
 */
package cn.ixlenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import cn.ixlenia.app.util.SMSContentObserver;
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
 * Implements OnClickListener so the nav buttons, edit buttons, add row and radio row all route
 * through onClick. The two radio buttons get their own listeners instead.
 */
public class CopyOfSwitchCarNum extends Activity implements View.OnClickListener {
	public final static String TAG = "SwitchCarNum";
	/**
	 * Compared against the "from" intent extra read in initBase. Any other value, including the
	 * default 0, falls to the last branch of changeDefaulCarNum.
	 */
	public final static int FROM_MYILLEGALPOINT_ACTIVITY = 2;
	public final static int FROM_MAIN_ACTIVITY = 3;
	/** 操作类型 **/
	public final static int EDIT_ONE_CAR_NUM = 1;
	/**
	 * Passed to cleanCacheIllegalData to pick which plate's cached data is cleared. editIndex uses
	 * the same 1 and 2 values.
	 */
	public final static int EDIT_TWO_CAR_NUM = 2;

	/**
	 * Plate slots. currentCarType holds one of them, and its string form is sent as the defaultcar
	 * parameter.
	 */
	private static final int TYPE_ONE = 1;
	private static final int TYPE_TWO = 2;

	private FinalHttp fh;
	/**
	 * Reply of the change-count check. doCheckCount writes it, and checkLimitSuccess and the
	 * GET_CHECK_COUNT_SUCCESS handler case read it; both expect a numeric "state" value.
	 */
	private HashMap<String, String> resultInfo;
	private LoadingDialog mProgressDialog;

	/**
	 * Private preferences file that persists the observer-registered flag and the cached violation
	 * strings cleared by cleanCacheIllegalData.
	 */
	private KV kv;
	private SMSContentObserver smsContentObserver;

	private int activityFrom;

	private TextView titleTv;// 顶部标题
	private ImageButton backBtn;// 返回按钮
	private ImageButton homeBtn;// 主页面按钮
	private RadioButton carNumOneRb;
	private RadioButton carNumTwoRb;
	private LinearLayout addLayout;
	private LinearLayout radioOneLayout;

	private ImageButton carOneEditBtn;
	private ImageButton carTwoEditBtn;
	private ImageView dividerOneIv;
	private ImageView dividerThree;

	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Default slot as loaded in initBase; myBackEvent compares currentCarType against it to decide
	 * whether a save request is needed. It keeps its initial 1 when default1 cannot be parsed.
	 */
	private int originType = 1;
	private int currentCarType;
	/**
	 * Dialled by the call button of errorDialog.
	 */
	private String telNumberString = "400-00-00000";

	/**
	 * Parsed from mobileUser.subid. It stays 0 if parsing fails, which puts the user in the
	 * single-plate branches of initData and of the vipState 2 case in onClick.
	 */
	private int businessCode = 0;
	/**
	 * Set by the edit buttons before the asynchronous check, so the reply knows which plate's
	 * number and engine to pass to EditCarNum.
	 */
	public int editIndex = 1;

	/**
	 * Updated from MSG_OUTBOXCONTENT messages; onResume compares it with msgNum.
	 */
	private int msgNumSend; // 记录短信发送成功数
	/**
	 * Row count of the sent SMS box taken once in initBase, used as the baseline for onResume.
	 */
	private int msgNum;
	private final int MSG_OUTBOXCONTENT = 22;

	/**
	 * what codes handled by handler. The SMS count arrives under MSG_OUTBOXCONTENT.
	 */
	private static final int REQUEST_TIMEOUT = 137;
	private static final int CHANGE_CAR_NUM_SUCCESS = 1;
	private static final int CHANGE_CAR_NUM_FAILED = 2;

	private static final int GET_CHECK_COUNT_SUCCESS = 19;
	private static final int GET_CHECK_COUNT_FAILED = 20;

	private static final int EXIT_SIGN = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_carnum_v);
		initBase();
		initUI();
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// BaseApp.isRegisterObserver holds the persisted flag as it was read before this screen
		// registered. False here therefore means this instance registered the observer, so it
		// unregisters and stores false so the next instance registers again.
		if (!BaseApp.isRegisterObserver) {
			unregisterContentObserver();
			kv.put("isRegisterObserver", false);
			kv.commit();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isVisible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isVisible = true;
		// Runs on every resume so the plate rows reflect changes made in AddCarno, EditCarNum or
		// ResetCarNum.
		initData();
		// When returning from the SMS send screen, a sent count that differs from the baseline
		// shows the go-home dialog and sets isOpenBusiness. The flag is reset either way, so the
		// comparison happens once per visit.
		if (BaseApp.isToSendActivity) {
			if (msgNumSend != msgNum) {
				dialog();
				BaseApp.isOpenBusiness = true;
			}
			BaseApp.isToSendActivity = false; // 重置跳转发送短信界面的标记
		}
		super.onResume();
	}

	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		// Caller tag; 0 when the extra is absent.
		activityFrom = getIntent().getIntExtra("from", 0);
		kv = new KV(this, "czfw_nav", Context.MODE_PRIVATE);
		BaseApp.isRegisterObserver = kv.getBoolean("isRegisterObserver", false);
		// 当前车牌类型，1为车牌1，2为车牌2
		try {
			// default1 is parsed as the slot number; for example "2" makes both currentCarType and
			// originType 2. A null or non-numeric value leaves currentCarType at TYPE_ONE and
			// originType at 1.
			currentCarType = Integer.valueOf(mobileUser.default1);
			originType = currentCarType;
		} catch (Exception e) {
			currentCarType = TYPE_ONE;
		}

		Log.d(TAG, "业务类型：" + mobileUser.subid);
		try {
			businessCode = Integer.valueOf(mobileUser.subid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created with the handler before registration, so anything the observer posts lands in
		// handleMessage.
		smsContentObserver = new SMSContentObserver(this, handler);
		Log.d(TAG, "是否注册了观察者：" + BaseApp.isRegisterObserver);
		// Registers only when the persisted flag is false, so a second instance of this screen
		// does not add another observer.
		if (!BaseApp.isRegisterObserver) {
			registerContentObservers();
			Log.d(TAG, "没有注册观察着");
		} else {
			Log.d(TAG, "注册了已经");
		}
		// 查询已发送短信数量
		Uri outSMSUri = Uri.parse("content://sms/sent");
		// A null cursor makes getCount throw inside the try, which leaves msgNum at 0. The finally
		// block closes any cursor that was returned.
		Cursor c = getContentResolver().query(outSMSUri, null, null, null,
				"date desc");
		try {
			msgNum = c.getCount();
			Log.d(TAG, "短信数量1：" + c.getCount());
		} catch (Exception e) {
			msgNum = 0;
		} finally {
			if (c != null) {
				c.close();
			}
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
		// A fresh loading dialog on each resume; both request callbacks set its text before
		// showing it.
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText("");

		// Rows for a plate are shown only when its number is non-empty. The blocks below may then
		// hide or show rows again, so their order matters.
		if (!StringUtil.empty(this.mobileUser.carNo1)) {
			this.carNumOneRb.setText(this.mobileUser.carNo1);
			this.carNumOneRb.setVisibility(View.VISIBLE);
			this.dividerThree.setVisibility(View.VISIBLE);
			this.carOneEditBtn.setVisibility(View.VISIBLE);
		} else {
			this.carNumOneRb.setVisibility(View.GONE);
			this.dividerThree.setVisibility(View.GONE);
			this.carOneEditBtn.setVisibility(View.GONE);
		}
		if (StringUtil.empty(this.mobileUser.carNo2)) {
			this.carNumTwoRb.setVisibility(View.GONE);
			this.carTwoEditBtn.setVisibility(View.GONE);
		} else {
			this.carNumTwoRb.setText(this.mobileUser.carNo2);
			this.carNumTwoRb.setVisibility(View.VISIBLE);
			this.carTwoEditBtn.setVisibility(View.VISIBLE);
		}

		// vipState 1: the add row shows while either plate is empty. When both plates hold the
		// same number, the second row is hidden and plate 2's cached data is cleared, so the
		// duplicate appears once.
		if (this.mobileUser.vipState == 1) {
			Log.d(TAG, "试用期的");
			if (StringUtil.empty(mobileUser.carNo2)
					|| StringUtil.empty(mobileUser.carNo1)) {
				this.addLayout.setVisibility(View.VISIBLE);
			} else {
				if (this.mobileUser.carNo1.equals(this.mobileUser.carNo2)) {
					Log.d(TAG, "车牌一样儿");
					carNumTwoRb.setVisibility(View.GONE);
					carTwoEditBtn.setVisibility(View.GONE);
					dividerOneIv.setVisibility(View.VISIBLE);
					carOneEditBtn.setVisibility(View.VISIBLE);
					addLayout.setVisibility(View.VISIBLE);
					cleanCacheIllegalData(EDIT_TWO_CAR_NUM);
				}
			}
		} else {
			// Codes in this list show both rows and offer the add row only when one plate is
			// empty. 06 is an octal literal equal to 6.
			if (businessCode == 17 || businessCode == 19 || businessCode == 20
					|| businessCode == 06 || businessCode == 10) {
				Log.d(TAG, "车牌一和车牌二不同，为双车牌业务");
				if (StringUtil.empty(mobileUser.carNo2)
						|| StringUtil.empty(mobileUser.carNo1)) {
					dividerOneIv.setVisibility(View.VISIBLE);
					addLayout.setVisibility(View.VISIBLE);
				}
			} else {
				Log.d(TAG, "为单车牌业务");
				// Single-plate branch: identical plates show row one only and clear plate 2's
				// cache. Otherwise whichever plate equals carNo is shown and the other hidden.
				// carNo1 and carNo must be non-null here, or equals throws. The add row is always
				// shown in this branch.
				if (this.mobileUser.carNo1.equals(this.mobileUser.carNo2)) {
					Log.d(TAG, "车牌一样儿");
					carNumTwoRb.setVisibility(View.GONE);
					carTwoEditBtn.setVisibility(View.GONE);
					dividerOneIv.setVisibility(View.VISIBLE);
					carOneEditBtn.setVisibility(View.VISIBLE);
					cleanCacheIllegalData(EDIT_TWO_CAR_NUM);
				} else if (this.mobileUser.carNo.equals(this.mobileUser.carNo1)) {
					Log.d(TAG, "默认车牌为1");
					carNumTwoRb.setVisibility(View.GONE);
					carTwoEditBtn.setVisibility(View.GONE);
					carOneEditBtn.setVisibility(View.VISIBLE);
					carNumOneRb.setVisibility(View.VISIBLE);
				} else {
					Log.d(TAG, "默认车牌为2");
					carNumTwoRb.setVisibility(View.VISIBLE);
					carTwoEditBtn.setVisibility(View.VISIBLE);
					dividerOneIv.setVisibility(View.VISIBLE);
					carOneEditBtn.setVisibility(View.GONE);
					carNumOneRb.setVisibility(View.GONE);
				}
				// 添加车辆按钮是否显示
				addLayout.setVisibility(View.VISIBLE);
			}
		}
		// Checks the radio matching the loaded default only if that plate exists; when neither
		// condition holds, no radio starts checked.
		if (currentCarType == TYPE_ONE && !StringUtil.empty(this.mobileUser.carNo1)) {
			this.carNumOneRb.setChecked(true);
		}
		if (currentCarType == TYPE_TWO && !StringUtil.empty(this.mobileUser.carNo2)) {
			this.carNumTwoRb.setChecked(true);
		}
	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		carOneEditBtn.setOnClickListener(this);
		carTwoEditBtn.setOnClickListener(this);
		radioOneLayout.setOnClickListener(this);
		// Selecting a plate saves at once through myBackEvent. Both radios are set explicitly so
		// exactly one stays checked before the request starts.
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

	/** 清理缓存的车辆违章数据 **/
	private void cleanCacheIllegalData(int index) {

		if (index == EDIT_ONE_CAR_NUM) {
			Log.d(TAG, "-------清理缓存车1违章数据 -------");
			kv.put("my_illegal_count_one", "");
			kv.put("my_illegal_one_str", "");
			mobileUser.isUpdate1 = 1;
		} else if (index == EDIT_TWO_CAR_NUM) {
			Log.d(TAG, "-------清理缓存车2违章数据 -------");
			kv.put("my_illegal_count_two", "");
			kv.put("my_illegal_two_str", "");
			mobileUser.isUpdate2 = 1;
		}
		kv.commit();
	}

	/**
	 * 
	 * @desc:注册短信监听
	 * @return void
	 */
	private void registerContentObservers() {
		// Registered with notifyForDescendants true, so changes under any SMS sub-URI, including
		// the sent box, reach the observer. The flag is persisted so later instances skip
		// registration.
		Uri smsUri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(smsUri, true,
				smsContentObserver);
		kv.put("isRegisterObserver", true);
		kv.commit();
	}

	/**
	 * 
	 * @desc:注销短信监听
	 * @return void
	 */
	private void unregisterContentObserver() {
		// Counterpart of registerContentObservers; called only from onDestroy.
		getContentResolver().unregisterContentObserver(smsContentObserver);
	}

	/** 车牌次数检测 **/
	private void checkLimitNum() {
		// Sends only the user id. The reply, handled in checkLimitSuccess, decides whether
		// EditCarNum may open.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", this.mobileUser.id);
		Log.e(TAG, params.toString());
		doCheckCount(params);
	}

	/**
	 * 该修改车牌次数已用完弹出框。
	 * 
	 * @param msg
	 */
	private void editorDialog(String msg) {
		// Not cancelable, so the user must press OK, which only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setTitle("提示")
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/** 点击返回按钮时的动作 **/
	private void myBackEvent() {
		// Unchanged default just closes the screen. Otherwise, for example originType 1 and a tap
		// on plate two, it posts id and defaultcar "2", and the screen stays until the reply
		// arrives.
		if (originType == currentCarType) {
			BaseApp.exitActivity(TAG);
		} else {
			Log.d(TAG, "change default car_num ");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", this.mobileUser.id);
			params.put("defaultcar", String.valueOf(currentCarType));
			Log.d(TAG, "request params:" + params.toString());
			doChangeCarNum(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			myBackEvent();
			break;
		case R.id.radio_one_layout:
			Log.d(TAG, "aaaaaaaaaaaaaaaa");
			break;
		// editIndex must be set before checkLimitNum, because the asynchronous reply reads it when
		// building the EditCarNum extras.
		case R.id.swc_num_one_edit_iv:
			editIndex = 1;
			checkLimitNum();
			Log.d(TAG, "xiugai cheapi");
			break;
		case R.id.swc_num_two_edit_iv:
			editIndex = 2;
			checkLimitNum();
			break;
		case R.id.swc_add_layout:
			// vipState 2: listed business codes go to AddCarno. Other codes go to AddCarno if
			// either plate is set, or to ResetCarNum tagged with this TAG when both are empty.
			// vipState 1 always adds; 3 offers OpenMember; 4 and any other value only show a
			// notice.
			if (this.mobileUser.vipState == 2) {
				if (businessCode == 19 || businessCode == 17 || businessCode == 20
						|| businessCode == 06 || businessCode == 10) {
					Log.d(TAG, "多车牌切换");
					Intent intent = new Intent(this, AddCarno.class);
					startActivity(intent);
				} else {
					if (!StringUtil.empty(this.mobileUser.carNo1)
							|| !StringUtil.empty(this.mobileUser.carNo2)) {
						Log.d(TAG, "不多车牌切换");
						Intent intent = new Intent(this, AddCarno.class);
						startActivity(intent);
						Log.e(TAG, "----" + mobileUser.toString());
					} else {
						Intent intent = new Intent(this, ResetCarNum.class);
						intent.putExtra("from", TAG);
						startActivity(intent);
					}
				}

			} else if (this.mobileUser.vipState == 1) {

				Intent intent = new Intent(this, AddCarno.class);
				startActivity(intent);

			} else if (this.mobileUser.vipState == 3) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.home_dialog_no_vip)
						.setTitle(R.string.home_dialog_no_vip_title)
						.setPositiveButton(R.string.home_dialog_open_btn,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent intent = new Intent(
												CopyOfSwitchCarNum.this,
												OpenMember.class);
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.gps_not_open_dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// 执行点击后的操作
										dialog.dismiss();
									}
								});

				Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();

			} else if (this.mobileUser.vipState == 4) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.switch_dialog_content_two)
						.setTitle(R.string.hai_warm_tip_tag)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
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
									public void onClick(DialogInterface dialog,
											int id) {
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
	 * 异常车牌处理
	 * 
	 * @param msg
	 * @param sureBtnStr
	 * @param isCall
	 */
	private void errorDialog(String msg, String sureBtnStr, boolean isCall) {
		// The positive button only dismisses. The negative button either dials telNumberString
		// through ACTION_DIAL, which opens the dialer without placing the call, or, labelled
		// sureBtnStr, opens OpenMember.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 执行点击后的操作
						dialog.dismiss();
					}
				});
		if (isCall) {
			builder.setNegativeButton(R.string.om_bind_dialog,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// 执行点击后的操作
							Uri uri = Uri.parse("tel:" + telNumberString);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
						}
					});
		} else {
			builder.setNegativeButton(sureBtnStr,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// 执行点击后的操作
							dialog.dismiss();
							Intent intent = new Intent(CopyOfSwitchCarNum.this,
									OpenMember.class);
							startActivity(intent);
						}
					});
		}

		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 
	 * @desc:显示对话框
	 * @return void
	 */
	private void dialog() {
		// Not cancelable; OK sends the user back to the home screen through BaseApp.backToHome.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.switch_dialog_content)
				.setTitle(R.string.open_business_dialog_title)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 返回主页
								BaseApp.backToHome(CopyOfSwitchCarNum.this);
							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

	}

	/** 车牌1，车牌2切换 **/
	private void doChangeCarNum(final HashMap<String, String> map) {
		// When NetUtil reports no connection, the request is skipped and the screen stays as it
		// is.
		if (NetUtil.isConnected(this, null)) {
			AjaxParams params = new AjaxParams(map);
			// Created lazily and shared with doCheckCount.
			if (fh == null) {
				fh = new FinalHttp();
			}
			fh.post("http://www.carnav.example:81/api/VersionCarinfo/defaultcar", params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							mProgressDialog.setLoadText("正在保存...");
							mProgressDialog.show();
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							mProgressDialog.dismiss();

							Log.d(TAG, "设置默认车牌response--" + t);
							if (!StringUtil.isNetResponse(t)) {
								ToastFactory.toast(CopyOfSwitchCarNum.this,
										R.string.data_error, "error");
								return;
							}
							// The reply is parsed as MobileUser. A non-empty id with an empty
							// error counts as saved, and convertToThis copies it into the shared
							// singleton before routing away. Any other reply shows a toast and
							// closes this screen.
							User user = (User) GsonUtil.json2Object(t, MobileUser.class);
							if (user != null && !StringUtil.empty(user.id)
									&& StringUtil.empty(user.error)) { // 保存成功
								mobileUser.convertToThis(user);// MobileUser类<--user类
								Log.d(TAG, "设置默认车牌返回用户信息：" + mobileUser.toString());
								changeDefaulCarNum();
							} else {// 保存失败
								Log.d(TAG, "------- user -------");
								ToastFactory.toast(CopyOfSwitchCarNum.this,
										R.string.switch_modify_failed_txt,
										"error", false);
								BaseApp.exitActivity(TAG);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// Dismisses and toasts whether or not the screen is visible, unlike
							// the failure path of doCheckCount.
							mProgressDialog.dismiss();
							ToastFactory.toast(CopyOfSwitchCarNum.this,
									R.string.net_busy, "erroe");
							super.onFailure(t, strMsg);
						}
					});
		}
	}

	/**
	 * 成功切换车牌后，重新初始化页面
	 */
	private void changeDefaulCarNum() {
		// Main is dropped from the activity manager and refreshWallpaper is set, so the home
		// screen is rebuilt with the new default. A from value of 2 returns to a new
		// MyIllegalPoints after removing the old one; 3 and any other value go to Main, and in the
		// last branch Main starts before this screen exits.
		if (BaseApp.actManager.containsName("Main")) {
			BaseApp.actManager.removeActivity("Main");
		}
		BaseApp.refreshWallpaper = true;
		Intent it;
		if (activityFrom == FROM_MYILLEGALPOINT_ACTIVITY) {
			if (BaseApp.actManager.containsName("MyIllegalPoint")) {
				BaseApp.actManager.removeActivity("MyIllegalPoint");
			}
			Log.e(TAG, "--------------");
			BaseApp.exitActivity(TAG);
			it = new Intent(CopyOfSwitchCarNum.this, MyIllegalPoints.class);
			startActivity(it);
		} else if (activityFrom == FROM_MAIN_ACTIVITY) {
			BaseApp.exitActivity(TAG);
			it = new Intent(CopyOfSwitchCarNum.this, Main.class);
			startActivity(it);
		} else {
			it = new Intent(CopyOfSwitchCarNum.this, Main.class);
			startActivity(it);
			BaseApp.exitActivity(TAG);
		}
	}

	/**
	 * 提交修改车牌次数检测。
	 * 
	 * @param map
	 */
	private void doCheckCount(final HashMap<String, String> map) {
		if (NetUtil.isConnected(this, null)) {
			AjaxParams params = new AjaxParams(map);
			if (fh == null) {
				fh = new FinalHttp();
			}
			fh.post("http://www.carnav.example:81/api/TwoCar/checkCarNo", params,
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
							if (!StringUtil.isNetResponse(t)) {
								ToastFactory.toast(CopyOfSwitchCarNum.this,
										R.string.data_error, "error");
								return;
							}
							// A TypeToken is needed because the generic map type is erased at
							// runtime.
							Type type = new TypeToken<HashMap<String, String>>() {
							}.getType();
							resultInfo = (HashMap<String, String>) GsonUtil.jsonToMap(t, type);
							// An unparseable reply disables both edit buttons; nothing in this
							// class makes them clickable again.
							if (resultInfo == null) {
								ToastFactory.toast(CopyOfSwitchCarNum.this,
										R.string.response_null, "error");
								carOneEditBtn.setClickable(false);
								carTwoEditBtn.setClickable(false);
								return;
							}
							checkLimitSuccess();
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// Only acts while the screen is in the foreground; isVisible is
							// cleared in onPause.
							if (isVisible) {
								mProgressDialog.dismiss();
								ToastFactory.toast(CopyOfSwitchCarNum.this,
										R.string.net_busy, "erroe");
							}
							super.onFailure(t, strMsg);
						}
					});
		}
	}

	/**
	 * 车牌检测成功，进行跳转处理
	 */
	private void checkLimitSuccess() {
		// Precondition: "state" must be a numeric string. State 1 opens the editor with the plate
		// chosen by editIndex. States 2 and 3 report the problem and disable both edit buttons,
		// and any other state does nothing.
		int type = Integer.valueOf(resultInfo.get("state"));
		switch (type) {
		case 1:// 可以修改
			Intent intent = new Intent(this, EditCarNum.class);
			if (editIndex == 1) {
				intent.putExtra("car_num", mobileUser.carNo1);
				intent.putExtra("car_engine", mobileUser.carEengine1);
				intent.putExtra("car_index", 1);

			} else if (editIndex == 2) {
				intent.putExtra("car_num", mobileUser.carNo2);
				intent.putExtra("car_engine", mobileUser.carEengine2);
				intent.putExtra("car_index", 2);
			}
			startActivity(intent);
			break;
		case 2:// 修改次数已使用完。
			// The server message is shown as sent; a missing key becomes the text "null" through
			// StringBuilder.append.
			String erroMsg = new StringBuilder().append(resultInfo.get("message")).toString();
			editorDialog(erroMsg);
			carOneEditBtn.setClickable(false);
			carTwoEditBtn.setClickable(false);
			break;
		case 3:// 系统异常
			ToastFactory.toast(this, R.string.edit_car_user_exception,
					"success", false);
			carOneEditBtn.setClickable(false);
			carTwoEditBtn.setClickable(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 处理发送短信数量、切换车牌及车牌次数检测的消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OUTBOXCONTENT:
				// obj must be an Integer, or the cast throws. The value is kept for the comparison
				// in onResume.
				msgNumSend = (Integer) msg.obj;
				Log.d(TAG, "短信数量2：" + msgNumSend);
				break;
			case CHANGE_CAR_NUM_SUCCESS:
				mProgressDialog.dismiss();
				if (BaseApp.actManager.containsName("Main")) {
					BaseApp.actManager.removeActivity("Main");
				}
				BaseApp.refreshWallpaper = true;
				Intent it;
				if (activityFrom == FROM_MYILLEGALPOINT_ACTIVITY) {
					if (BaseApp.actManager
							.containsName("MyIllegalPoint")) {
						BaseApp.actManager
								.removeActivity("MyIllegalPoint");
					}
					BaseApp.exitActivity(TAG);
					it = new Intent(CopyOfSwitchCarNum.this,
							MyIllegalPoints.class);
					startActivity(it);
				} else if (activityFrom == FROM_MAIN_ACTIVITY) {
					BaseApp.exitActivity(TAG);
					it = new Intent(CopyOfSwitchCarNum.this, Main.class);
					startActivity(it);
				} else {
					it = new Intent(CopyOfSwitchCarNum.this, Main.class);
					startActivity(it);
					BaseApp.exitActivity(TAG);
				}
				break;
			case CHANGE_CAR_NUM_FAILED:
				mProgressDialog.dismiss();
				ToastFactory.toast(CopyOfSwitchCarNum.this,
						R.string.switch_modify_failed_txt, "error", false);
				BaseApp.exitActivity(TAG);
				break;
			case GET_CHECK_COUNT_SUCCESS:
				mProgressDialog.dismiss();
				// json解析;
				int state = Integer.valueOf(resultInfo.get("state"));
				switch (state) {
				case 1:// 可以修改
					Intent intent = new Intent(CopyOfSwitchCarNum.this, EditCarNum.class);
					if (editIndex == 1) {
						intent.putExtra("car_num", mobileUser.carNo1);
						intent.putExtra("car_engine", mobileUser.carEengine1);
						intent.putExtra("car_index", 1);

					} else if (editIndex == 2) {
						intent.putExtra("car_num", mobileUser.carNo2);
						intent.putExtra("car_engine", mobileUser.carEengine2);
						intent.putExtra("car_index", 2);
					}
					startActivity(intent);
					break;
				case 2:// 修改次数已使用完。
					String erroMsg = new StringBuilder().append(resultInfo.get("message")).toString();
					editorDialog(erroMsg);
					carOneEditBtn.setClickable(false);
					carTwoEditBtn.setClickable(false);
					break;
				case 3:// 系统异常
					ToastFactory.toast(CopyOfSwitchCarNum.this,
							R.string.edit_car_user_exception, "success", false);
					carOneEditBtn.setClickable(false);
					carTwoEditBtn.setClickable(false);
					break;

				default:
					break;
				}
				break;
			case GET_CHECK_COUNT_FAILED:
				ToastFactory
						.toast(CopyOfSwitchCarNum.this, R.string.response_null,
								"error");
				carOneEditBtn.setClickable(false);
				carTwoEditBtn.setClickable(false);
				mProgressDialog.dismiss();
				break;
			// Timeout toasts, dismisses the loader and closes the screen without saving.
			case REQUEST_TIMEOUT:
				ToastFactory.toast(CopyOfSwitchCarNum.this,
						R.string.request_out_time, "error", false);
				mProgressDialog.dismiss();
				BaseApp.exitActivity(TAG);
				break;
			case EXIT_SIGN:
				break;
			// Any unlisted what code only dismisses the loading dialog.
			default:
				mProgressDialog.dismiss();
				break;
			}
		};
	};
	/**
	 * True from construction and toggled by onPause and onResume. Read only by the failure
	 * callback of doCheckCount.
	 */
	private boolean isVisible = true;

	/**
	 * 按下快捷键处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to myBackEvent and always consumed, so the default finish never runs. The
		// screen closes only through BaseApp.exitActivity, either at once or after a changed
		// default has been saved.
		switch (keyCode) { // 监听按键KeyCode
		case KeyEvent.KEYCODE_BACK: // 返回监听
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				myBackEvent();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
