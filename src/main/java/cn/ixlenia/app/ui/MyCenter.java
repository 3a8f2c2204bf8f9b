/*
 * Shows the signed-in user's vehicle and membership profile: plate number and plate colour, brand
 * and series names, brand icon, maintenance text and annual-inspection text. The data comes from
 * the shared MobileUser and CarSelect singletons and from FinalHttp posts. onCreate binds the
 * views, fills the fixed parts, starts the annual-inspection request and attaches the click
 * listener. onResume re-reads the car icon, maintenance text, car names, membership state and user
 * name each time the screen returns to the foreground. Tapping the plate row first asks the server
 * whether a plate change is allowed, then either opens the plate-reset screen or shows the
 * server's message.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.CarSelect;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.car.type.CarBrand;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 个人中心
 */
public class MyCenter extends Activity implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the key under which BaseApp registers and later closes this
	 * activity.
	 */
	public static final String TAG = "MyCenter";

	private RelativeLayout carSelectContainerRl; // 车辆型号选择布局
	private ImageButton backButton, homeButton;
	private TextView titleTextView, carNameView, carSeriesTypeTv;
	private ImageView carImg;
	private ProgressBar myProgressBar;
	private LoadingDialog mProgressDialog;

	private LinearLayout carNumContainerLl,// 车牌号布局
			upKeepLl, annualCheckInfoLl, // 年检信息布局
			userStateBtn, phoneNumLayout, userLayout, userNameLayout;

	private TextView carNumTv, carColorTv, userStateTv,
			phoneNumTv, upKeepTv, annualCheckInfoTv;

	private ImageView phoneNumDivider, upkeepDivideIv, annualDivideIv;

	/**
	 * upkeepStr doubles as a fetch marker: while it is null, initUpkeepInfo may post a maintenance
	 * request; once it is set, no further request is made.
	 */
	private String upkeepStr, annualCheckStr, userName, userSex;

	/**
	 * Both singletons are read at display time, so values changed elsewhere appear on the next
	 * onResume; only carColor and userSex are copied once in initBase.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private CarSelect carSelect = CarSelect.getInstance();
	private AsyncImageLoader asyncImageLoader; // 图片加载
	private FinalHttp fh;
	/**
	 * Snapshot of the plate-colour code taken in initBase; the annual-inspection request sends
	 * this copy, while showCarColor reads mobileUser.carColor directly.
	 */
	private String carColor;
	private TextView userNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initBase creates fh, which initAnnualCheckInfo needs; initUI must
		// bind the views before initData and the later steps touch them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_center_v);
		initBase();
		initUI();
		initData();
		initAnnualCheckInfo();
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 恢复时刷新车辆图标、保养信息、车辆型号、用户状态和用户名
	 */
	@Override
	protected void onResume() {
		// These refreshes run after initListen on every resume, so the setClickable(false) calls
		// in showUserState are the last word on which rows stay tappable.
		initCarImg();
		initUpkeepInfo();
		showUserInfo();
		showUserState();
		Log.d(TAG, "用户信息：" + mobileUser.toString());
		userName = mobileUser.userName;
		userNameView.setText(userName);
		super.onResume();
	}

	/**
	 * 初始化基本属性
	 */
	private void initBase() {
		// Registering under TAG is what lets BaseApp.exitActivity(TAG) close this screen from the
		// click handlers and from onKeyDown.
		BaseApp.actManager.putActivity(TAG, this); // 注册此activity用户管理
		Log.d(TAG, "用户：" + mobileUser.toString());
		carColor = mobileUser.carColor;
		userSex = mobileUser.sex;
		fh = new FinalHttp();
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		backButton = (ImageButton) findViewById(R.id.nav_back_btn);
		titleTextView = (TextView) findViewById(R.id.nav_title_tv);
		homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
		myProgressBar = (ProgressBar) findViewById(R.id.nav_progress_pb);
		carSelectContainerRl = (RelativeLayout) findViewById(R.id.mct_car_select__rl); // 车辆型号选择布局
		carNameView = (TextView) findViewById(R.id.mct_car_name_tv);// 车辆型号名称
		carSeriesTypeTv = (TextView) findViewById(R.id.mct_car_introduction_tv);// 车辆系列
		carImg = (ImageView) findViewById(R.id.mct_avatar_iv); // 图标
		carNumContainerLl = (LinearLayout) findViewById(R.id.mct_num_container_ll);
		carNumTv = (TextView) findViewById(R.id.mct_car_num_tv);
		carColorTv = (TextView) findViewById(R.id.mct_car_color_tv);
		userStateTv = (TextView) findViewById(R.id.mct_state_tag_tv);
		userStateBtn = (LinearLayout) findViewById(R.id.mct_state_container_ll);
		phoneNumDivider = (ImageView) findViewById(R.id.mct_phone_divider_line);
		phoneNumLayout = (LinearLayout) findViewById(R.id.mct_mobile_number_layout);
		phoneNumTv = (TextView) findViewById(R.id.mct_bind_phone_num_tv);
		upKeepLl = (LinearLayout) findViewById(R.id.mct_upkeep_container_tv);
		upKeepTv = (TextView) findViewById(R.id.mct_upkeep_info_tv);
		upkeepDivideIv = (ImageView) findViewById(R.id.mct_upkeep_diver_iv);
		annualCheckInfoTv = (TextView) findViewById(R.id.mct_check_info_tv);
		annualCheckInfoLl = (LinearLayout) findViewById(R.id.mct_check_container_ll);
		annualDivideIv = (ImageView) findViewById(R.id.mct_check_diver_iv);
		userNameLayout = (LinearLayout) findViewById(R.id.mct_user_name_layout);
		userNameView = (TextView) findViewById(R.id.mct_user_name_tv);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		titleTextView.setText(R.string.my_center_title_txt);
		myProgressBar.setVisibility(View.VISIBLE);
		homeButton.setVisibility(View.GONE);
		mProgressDialog = new LoadingDialog(MyCenter.this);
		mProgressDialog.setLoadText(R.string.dialog_check_tag);
		// Every vipState except 4 gets the plate-alert icon here; showUserState later adds it
		// again for state 2 and removes it for state 5.
		if (mobileUser.vipState != 4) { // 非普通用户显示警告图标
			carNumTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.alert_car_no_icon, 0);
		} else {
			carNumContainerLl.setClickable(false);
		}
		showCarColor();
	}

	/**
	 * 显示车牌号和车牌颜色
	 */
	private void showCarColor() {
		String mCarNo;
		// emptyAll decides whether the plate counts as missing; in that case the row is blanked
		// rather than left showing the layout's text.
		if (StringUtil.emptyAll(mobileUser.carNo)) {
			mCarNo = "";
		} else {
			mCarNo = mobileUser.carNo;
		}
		carNumTv.setText(mCarNo);
		getString(R.string.mct_car_color_blue);
		String carColorStr;
		// Maps the server colour code to a label, for example "06" gives mct_car_type_six; any
		// other code, including null, falls through to mct_car_type_other because
		// "01".equals(null) is false.
		if ("01".equals(mobileUser.carColor)) {
			carColorStr = getString(R.string.mct_car_type_one);
		} else if ("02".equals(mobileUser.carColor)) {
			carColorStr = getString(R.string.mct_car_type_two);
		} else if ("06".equals(mobileUser.carColor)) {
			carColorStr = getString(R.string.mct_car_type_six);
		} else if ("13".equals(mobileUser.carColor)) {
			carColorStr = getString(R.string.mct_car_type_thirteen);
		} else if ("15".equals(mobileUser.carColor)) {
			carColorStr = getString(R.string.mct_car_type_fifteen);
		} else if ("16".equals(mobileUser.carColor)) {
			carColorStr = getString(R.string.mct_car_type_sixteen);
		} else {
			carColorStr = getString(R.string.mct_car_type_other);
		}
		carColorTv.setText(carColorStr);
	}

	/**
	 * 显示用户状态
	 */
	private void showUserState() {
		// Each state sets the label and phone-row visibility. States 1 and 3 leave the state row
		// tappable so it opens OpenMember; 2, 4 and 5 disable it. Only state 2 shows the bound
		// phone number. Unknown values also disable the plate row.
		int state = mobileUser.vipState;
		Log.d(TAG, "会员状态：" + state);
		String userStateStr;
		switch (state) {
		case 1:// 免费体验
			userStateStr = "免费体验";
			phoneNumDivider.setVisibility(View.GONE);
			phoneNumLayout.setVisibility(View.GONE);
			break;
		case 2:// 会员
			userStateStr = "会员";
			carNumTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.alert_car_no_icon, 0);
			phoneNumTv.setText(mobileUser.mobile);
			phoneNumDivider.setVisibility(View.VISIBLE);
			phoneNumLayout.setVisibility(View.VISIBLE);
			userStateBtn.setClickable(false);
			// Clears the compound drawables on the state label, removing its tap indicator for
			// members.
			userStateTv.setCompoundDrawables(null, null, null, null);
			break;
		case 3:// 体验过期
			userStateStr = "体验过期";
			phoneNumDivider.setVisibility(View.GONE);
			phoneNumLayout.setVisibility(View.GONE);
			break;
		case 4:// 普通用户
			userStateStr = "普通用户";
			userStateBtn.setClickable(false);
			phoneNumDivider.setVisibility(View.GONE);
			phoneNumLayout.setVisibility(View.GONE);
			break;
		case 5:
			userStateStr = "普通用户";
			userStateBtn.setClickable(false);
			phoneNumDivider.setVisibility(View.GONE);
			phoneNumLayout.setVisibility(View.GONE);
			userStateBtn.setClickable(false);
			userStateTv.setCompoundDrawables(null, null, null, null);
			// Passing resource id 0 for every side removes the alert icon that initData may have
			// set.
			carNumTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//删除车牌号修改图标
			carNumContainerLl.setClickable(false);//限制车牌号修改
			break;
		default:// 其他异常状态
			carNumContainerLl.setClickable(false);
			userStateStr = "账号异常";
			break;
		}
		userStateTv.setText(userStateStr);
	}

	/**
	 * 添加事件
	 */
	private void initListen() {
		// One handler, onClick, serves all these views and dispatches on the view id.
		backButton.setOnClickListener(this);
		carSelectContainerRl.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		userStateBtn.setOnClickListener(this);
		annualCheckInfoLl.setOnClickListener(this);
		carNumContainerLl.setOnClickListener(this);
		userNameLayout.setOnClickListener(this);
	}

	/**
	 * 显示用户车信息
	 */
	private void showUserInfo() {
		// TextUtils.isEmpty treats both null and "" as missing, so either shows the placeholder
		// text.
		if (!TextUtils.isEmpty(mobileUser.Brand_Series)) {
			carNameView.setText(mobileUser.Brand_Series);
		} else {
			carNameView.setText(getString(R.string.mct_car_no_name));
		}

		if (!TextUtils.isEmpty(mobileUser.Brand_Series_type)) {
			carSeriesTypeTv.setText(mobileUser.Brand_Series_type);
		} else {
			carSeriesTypeTv.setText(getString(R.string.mct_car_no_type));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.nav_home_btn:
			// This flag is set before the exit so that whatever handles the closing can tell a
			// home tap apart from a plain back tap.
			BaseApp.isCloseSideslip = true;
			BaseApp.exitActivity(TAG);
			break;
		case R.id.mct_car_select__rl:// 点击选择车辆型号
			// The flag is reset before the brand picker opens, so the picker starts with the
			// selection flow not yet marked as closed.
			carSelect.closeCarSelect = false;
			Intent intent = new Intent(this, CarBrand.class);
			startActivity(intent);
			break;
		case R.id.mct_num_container_ll:// 点击显示修改车牌号

			checkLimitNum();

			break;
		case R.id.mct_check_container_ll:// 点击查询年检
			Intent intentCheck = new Intent(this, HandleAnnuaIllegalList.class);
			// The "type" extra with the value "b" tells HandleAnnuaIllegalList which list to show.
			intentCheck.putExtra("type", "b");
			startActivity(intentCheck);
			break;
		case R.id.mct_user_name_layout:// 点击设置用户名字
			Log.d(TAG, "用户名字修改");
			Intent intentUserName = new Intent(this, ResetName.class);
			startActivity(intentUserName);
			break;
		case R.id.mct_state_container_ll:// 开通会员
			Intent openMember = new Intent(this, OpenMember.class);
			startActivity(openMember);
			break;

		default:
			break;
		}
	}

	/**
	 * 检查车牌限制条件
	 */
	private void checkLimitNum() {
		// The request is sent only when a connection is present; otherwise the tap does nothing
		// here.
		if (NetUtil.isConnected(this, carNumContainerLl)) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("id", mobileUser.id);
			fh.post("http://www.app.example:81/cheyouhui/TwoCar/checkCarNo", ajaxParams, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					mProgressDialog.show();
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					Log.d(TAG, "reset result：" + t);
					mProgressDialog.dismiss();
					// Only responses that pass isNetResponse are parsed into a string map. The
					// "state" key chooses the outcome: 1 opens ResetCarNum and closes this screen,
					// 2 shows the server message and locks the plate row, 3 shows a toast, and
					// other numbers are ignored.
					if (StringUtil.isNetResponse(t)) { // 网络数据解析
						Type type = new TypeToken<HashMap<String, String>>() {
						}.getType();
						resultInfo = (HashMap<String, String>) GsonUtil
								.jsonToMap(t, type); // 解析数据
						if (resultInfo == null) {
							ToastFactory.toast(MyCenter.this, R.string.data_error,
									"error");
							return;
						}
						int indexNum;
						try {
							// A missing or non-numeric "state" makes Integer.valueOf throw
							// NumberFormatException, because a null argument throws it too; the
							// catch turns both cases into a data-error toast.
							indexNum = Integer.valueOf(resultInfo.get("state"));
						} catch (NumberFormatException e) {
							ToastFactory.toast(MyCenter.this, R.string.data_error, "error");
							return;
						}
						switch (indexNum) {
						case 1:// 进入更换车牌页面
							Intent intent = new Intent(MyCenter.this,
									ResetCarNum.class);
							// The "from" extra tells ResetCarNum which screen opened it. This
							// screen then exits, so the user does not come back to stale plate
							// data.
							intent.putExtra("from", "MyCenter");
							startActivity(intent);
							BaseApp.exitActivity(TAG);
							break;
						case 2:// 弹出提示信息
							String erroMsg = new StringBuilder(String.valueOf(resultInfo.get("message"))).toString();
							editorDialog(erroMsg);
							// After a refusal the plate row is disabled until the activity is
							// created again, since nothing on this screen sets it clickable again.
							carNumContainerLl.setClickable(false);
							break;
						case 3:// 没有此用户
							ToastFactory.toast(MyCenter.this,
									R.string.edit_car_user_exception, "success",
									false);
							break;

						default:
							break;
						}
					} else {
						ToastFactory.toast(MyCenter.this, R.string.net_busy, "erroe");
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// The loading dialog shown in onStart is dismissed on both success and
					// failure, so it never stays on screen after the request ends.
					mProgressDialog.dismiss();
					ToastFactory.toast(MyCenter.this, R.string.net_busy, "erroe");
					super.onFailure(t, strMsg);
				}

			});
		}
	}

	/**
	 * Holds the most recent parsed plate-check response; it is written and read only inside the
	 * onSuccess callback.
	 */
	private HashMap<String, String> resultInfo;

	/**
	 * 警告提示
	 */
	private void editorDialog(String msg) {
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
		// With cancelable set to false, the back key cannot close the dialog; only the OK button
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 显示汽车图标，获取不到图标时显示默认图标
	 */
	private void initCarImg() {
		Log.d(TAG, "----- user have set car type " + " loading car img -------");
		// Without a logo URL, the image view keeps whatever it already shows.
		if (TextUtils.isEmpty(mobileUser.Brand_logo_name)) {
			return;
		} else {
			Log.d(TAG, "car img url  is  :" + mobileUser.Brand_logo_name);
			// The cache file name is the text after the last slash, for example "a/b/x.png" gives
			// "x.png"; with no slash, lastIndexOf returns -1 and the whole string is used.
			String filename = mobileUser.Brand_logo_name
					.substring(mobileUser.Brand_logo_name
							.lastIndexOf("/") + 1);
			Log.d(TAG, "curent icon is : " + filename);
			// A non-null return is shown at once. On null, the default car icon is shown now and
			// the callback replaces it when the image arrives.
			Drawable carIconDrawable = asyncImageLoader.loadDrawable(
					mobileUser.Brand_logo_name,
					"cheyouhui/car/brand",
					filename, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							carImg.setImageDrawable(imageDrawable);
						}

					});
			if (carIconDrawable != null) {
				carImg.setImageDrawable(carIconDrawable);
			} else {
				carImg.setImageResource(R.drawable.car_default);
			}
		}
	}

	/**
	 * 更新保养信息
	 */
	private void updateUpkeepText(boolean isShow) {
		if (isShow) { // 显示保养信息
			upkeepDivideIv.setVisibility(View.VISIBLE);
			upKeepLl.setVisibility(View.VISIBLE);
			upKeepTv.setText(upkeepStr);
		} else { // 不显示保养信息
			upkeepDivideIv.setVisibility(View.GONE);
			upKeepLl.setVisibility(View.GONE);
		}

	}

	/**
	 * 更新年检信息
	 */
	private void updateAnnualCheckText() {
		annualCheckInfoLl.setVisibility(View.VISIBLE);
		annualDivideIv.setVisibility(View.VISIBLE);
		annualCheckInfoTv.setText(annualCheckStr);
	}

	// 初始化保养信息，如果已查询过保养信息，就显示，如果没有，就重新获取
	private void initUpkeepInfo() {
		// Maintenance info is considered only once a car type is set. A value already in CarSelect
		// wins, and a value starting with "no" hides the row. If CarSelect holds nothing and
		// nothing has been fetched yet, the text is fetched over the network.
		if (!StringUtil.empty(mobileUser.Brand_logo_name)) {// 用户设置了车辆类型
			if (carSelect.Car_Upkeep_args != null) {
				if (!carSelect.Car_Upkeep_args.startsWith("no")) {
					upkeepStr = carSelect.Car_Upkeep_args;
					updateUpkeepText(true);
				} else {
					// The "no" value is stored too, so upkeepStr is no longer null and no network
					// fetch follows on later resumes.
					upkeepStr = carSelect.Car_Upkeep_args;
					updateUpkeepText(false);
				}
			} else {
				if (upkeepStr == null) { // 网络获取保养信息
					if (NetUtil.isConnected(this)) {// 网络正常
						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("id", mobileUser.id);
						fh.post("http://www.app.example:81/cheyouhui/CarMaintenance/carby", ajaxParams, new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									Log.d(TAG, "--- getUpkeep response ---" + t);
									// Any non-empty body is shown as-is. An empty body or a failed
									// request leaves upkeepStr null, so the next resume tries
									// again.
									if (!StringUtil.empty(t)) {
										MyCenter.this.upkeepStr = t;
										updateUpkeepText(true);
									}
								}

							});
					}
				}
			}
		}
	}

	/**
	 * 不显示 或者初始化年检信息
	 */
	private void initAnnualCheckInfo() {
		// The spinner turned on in initData is turned off, and the home button shown, in every
		// outcome: success, failure or no connection.
		if (NetUtil.isConnected(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", mobileUser.id);
			// The request sends the user id, the plate number and the colour snapshot taken in
			// initBase.
			map.put("carNo", mobileUser.carNo);
			map.put("carColor", carColor);

			AjaxParams params = new AjaxParams(map);
			fh.post("http://www.app.example:81/cheyouhui/MobileCarDriving/cardriving", params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {

					myProgressBar.setVisibility(View.VISIBLE);
					homeButton.setVisibility(View.GONE);
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					myProgressBar.setVisibility(View.GONE);
					homeButton.setVisibility(View.VISIBLE);
					Log.d(TAG, "个人年检信息------" + t);
					// The inspection row becomes visible only when the response is non-empty;
					// otherwise it keeps its layout default.
					if (!StringUtil.empty(t)) {// 显示年检信息
						MyCenter.this.annualCheckStr = t;
						updateAnnualCheckText();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					myProgressBar.setVisibility(View.GONE);
					homeButton.setVisibility(View.VISIBLE);
				}

			});

		} else {
			myProgressBar.setVisibility(View.GONE);
			homeButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key-down first closes the screen through the BaseApp registry. The event then
		// still goes to super, which handles back in the usual way.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
