/*
 * Runs the settings screen: it shows cache size and preference toggles, sends the user to other
 * screens, and handles cache clearing and logout. onCreate binds the views, opens the private
 * preferences file "czfw_nav", fills fixed data and attaches listeners. onResume then re-reads the
 * user id, measures the cache and restores toggle and login-button state. Each toggle writes its
 * boolean straight back through the shared editor. Logout runs an HTTP POST on a pool thread, and
 * the callback posts a message code to the handler, which clears the user's data on success or
 * hides the progress bar on failure.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.FileUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.car.upkeep.SetUpkeepList;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class Setting extends Activity implements View.OnClickListener {
	public static final String TAG = "Setting";

	/**
	 * Shared user singleton; its id gates the upkeep, wallpaper and car-number entries and is
	 * copied into userId on every resume.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	
	private TextView titleTextView, cacheNumTextView;
	
	private ImageButton backImageButton, homeImageView;
	
	private ToggleButton downloadImgButton, soundbButton, publicMyLocationBtn;
	private RelativeLayout clearCacheLayout, setUpkeepArgsRl, wallpaperBtn, reliefBtn, updateBtn, setCarNumBtn;
	private Button exitLogin, loginBtn;
	private ImageView dividerOneIv;
	
	/**
	 * Pool that runs the logout request off the UI thread.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	
	private HttpConnectionUtil hcUtil;
	
	private SharedPreferences sharedPreferences;
	/**
	 * Single editor shared by the three toggle listeners and exitCurrentUser; every writer commits
	 * at once, so no change waits for a later commit.
	 */
	private SharedPreferences.Editor editor;
	
	private Double fileSize;
	/**
	 * userId is captured in onResume, so the logout request sends the id held at the last resume,
	 * not at the moment of the click.
	 */
	private String fileSizeStr, userId;
	
	private ProgressBar progressBar;
	
	private File file;
	
	/**
	 * Ends with the path separator so relative folder names can be appended directly.
	 */
	private final String SDPATH = Environment.getExternalStorageDirectory() + File.separator;
	
	/**
	 * Only this folder is measured for the cache figure, while clearing the cache deletes it and
	 * three other folders.
	 */
	private String directory = "cheyouhui/business";
	
	/**
	 * Message codes sent from the logout callback to the handler.
	 */
	private final int EXIT_SUCCESS = 1, EXIT_FAILED = 2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_v);
		// initUI must run before initData and initListen because both use the views it looks up;
		// initBase needs no views.
		initBase();
		initUI();
		initData();
		
		initListen();
	}
	
	private void initBase() {
		// Registers this activity under the key "Setting", the same key later passed to
		// BaseApp.exitActivity to close it.
		BaseApp.actManager.putActivity("Setting", this);
		file = new File(SDPATH+directory);
		
		sharedPreferences = getSharedPreferences("czfw_nav", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		hcUtil = new HttpConnectionUtil();
	}
	
	private void initUI() {
		titleTextView = (TextView) findViewById(R.id.nav_title_tv);
		backImageButton = (ImageButton) findViewById(R.id.nav_back_btn);
		homeImageView = (ImageButton) findViewById(R.id.nav_home_btn);
		
		downloadImgButton = (ToggleButton) findViewById(R.id.setting_download_img_toggle_btn);
		soundbButton = (ToggleButton) findViewById(R.id.setting_sound_img_toggle_btn);
		publicMyLocationBtn = (ToggleButton) findViewById(R.id.setting_shock_img_toggle_btn);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.setting_clear_cache_layout);
		setUpkeepArgsRl = (RelativeLayout) findViewById(R.id.setting_upkeep_layout);
		cacheNumTextView = (TextView) findViewById(R.id.setting_cache_num);
		wallpaperBtn = (RelativeLayout) findViewById(R.id.setting_wallpaper_layout);
		reliefBtn = (RelativeLayout) findViewById(R.id.setting_relief_layout);
		updateBtn = (RelativeLayout) findViewById(R.id.setting_update_layout);
		setCarNumBtn = (RelativeLayout) findViewById(R.id.setting_car_num_layout);
		exitLogin = (Button) findViewById(R.id.setting_exit_login);
		loginBtn = (Button) findViewById(R.id.setting_login_btn);
		progressBar = (ProgressBar) findViewById(R.id.setting_progress);
		dividerOneIv = (ImageView) findViewById(R.id.setting_divider_line_ten);
	}

	
	private void initListen() {
		backImageButton.setOnClickListener(this);
		homeImageView.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		setUpkeepArgsRl.setOnClickListener(this);
		wallpaperBtn.setOnClickListener(this);
		reliefBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		setCarNumBtn.setOnClickListener(this);
		
		//是否自动下载图片监听
		downloadImgButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Fires whenever the checked state changes, including when setting() restores a
				// stored value that differs from the layout default, which simply writes the same
				// value back.
				Log.d(TAG, "是否开自动接收图片已开启" + isChecked);
				editor.putBoolean("sys_auto_receive_img", isChecked);
				editor.commit();
			}
		});
		//声音开关监听
		soundbButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "是否开声音" + isChecked);
				// One switch drives both the sound and the shock preference, so the two keys are
				// always written together.
				editor.putBoolean("sound_is_open", isChecked);
				editor.putBoolean("shock_is_open", isChecked);
				editor.commit();
			}
		});
		//是否公开我的位置监听
		publicMyLocationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "是否公开位置" + isChecked);
				// setting() reads this key with a default of true, so a user who never touched the
				// switch is treated as sharing their location.
				editor.putBoolean("location_is_open", isChecked);
				editor.commit();
			}
		});
	}
	
	private void initData() {
		titleTextView.setText(R.string.mleft_set_up);
		cacheNumTextView.setText("0.0M");
		
		// For vipState 4 or 5 the car-number row and the divider above it are hidden, so that
		// entry cannot be clicked.
		if (mobileUser.vipState == 4 || mobileUser.vipState == 5) {
			Log.d(TAG, "");
			setCarNumBtn.setVisibility(View.GONE);
			dividerOneIv.setVisibility(View.GONE);
		}
	}

	private void getCacheNum() {
		// Converts bytes to megabytes. For example, 524288 bytes gives 0.5 MB, shown as "0.50M",
		// and 3670016 bytes gives 3.5 MB, shown as "3.50M".
		fileSize = (double)FileUtil.GetFileLength(file);
		double sizeK = fileSize / 1024;
		double sizeM = sizeK / 1024;

		DecimalFormat df = new java.text.DecimalFormat("###.00");
		DecimalFormat df1 = new java.text.DecimalFormat("0.00");

		// Values of 1 MB or less use "0.00" because the "###.00" pattern would drop the leading
		// zero and show 0.5 as ".50".
		if (sizeM <= 1) {
			fileSizeStr = df1.format(sizeM);
		} else {
			fileSizeStr = df.format(sizeM);
		}
		cacheNumTextView.setText(fileSizeStr + "M");
	}
	
	/**
	 * 系统设定
	 */
	private void setting() {
		//是否自动下载
		boolean tglBtnState = sharedPreferences.getBoolean("sys_auto_receive_img", true);
		// A missing key defaults to true, so a fresh install shows every switch on.
		downloadImgButton.setChecked(tglBtnState);
		//声音设置开关
		boolean soundBtnState = sharedPreferences.getBoolean("sound_is_open", true);
		soundbButton.setChecked(soundBtnState);
		//是否公开我的位置
		boolean myLocationBtnState = sharedPreferences.getBoolean("location_is_open", true);
		publicMyLocationBtn.setChecked(myLocationBtnState);
		// Exactly one of the logout and login buttons is visible, matching the global login flag.
		if (BaseApp.isLogin == false) {
			exitLogin.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		} else {
			exitLogin.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
			case R.id.nav_back_btn:
				BaseApp.exitActivity("Setting");
				break;
			case R.id.nav_home_btn:
				// Sets the flag before closing this screen, so the next screen can read it.
				BaseApp.isCloseSideslip = true;
				BaseApp.exitActivity("Setting");
				break;
			case R.id.setting_clear_cache_layout:
				AlertDialog dialog = new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage(R.string.setting_clear_cache_dialog_message)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//清理本地缓存目录
										FileUtil.deleteFile(new File(SDPATH+"cheyouhui/business"));
										FileUtil.deleteFile(new File(SDPATH+"cheyouhui/wallpaper/sl2"));
										FileUtil.deleteFile(new File(SDPATH+"cheyouhui/wallpaper2"));
										FileUtil.deleteFile(new File(SDPATH+"cheyouhui/ad/"));
										
										cacheNumTextView.setText("0.00M");
										dialog.dismiss();
										ToastFactory.toast(Setting.this, R.string.setting_clear_cache_success, "success", false);
									}
								})
								.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
							.create();
				dialog.show();
				// Applied after show so that the back key and outside touches cannot dismiss the
				// dialog; only the two buttons close it.
				dialog.setCancelable(false);
				break;
			case R.id.setting_upkeep_layout:
				// A non-empty user id counts as logged in here; otherwise the user is sent to the
				// login screen and shown a toast.
				if (!TextUtils.isEmpty(mobileUser.id)) {
					intent = new Intent(Setting.this, SetUpkeepList.class);
					startActivity(intent);
				}else {
					intent = new Intent(Setting.this, Login.class);
					startActivity(intent);
					ToastFactory.toast(Setting.this, R.string.no_login, "info", false);
				}
				break;
			case R.id.setting_wallpaper_layout:
				if (!TextUtils.isEmpty(mobileUser.id)) {
					intent = new Intent(Setting.this, ImgGrid.class);
					startActivity(intent);
				}else {
					intent = new Intent(Setting.this, Login.class);
					startActivity(intent);
					ToastFactory.toast(Setting.this, R.string.no_login, "info", false);
				}
				break;
			case R.id.setting_car_num_layout:
				if (! TextUtils.isEmpty(mobileUser.id)) {
					intent = new Intent(Setting.this, SwitchCarNum.class);
					startActivity(intent);
				}else {
					// Unlike the other gated entries, a missing id here leads to the
					// registration-choice screen rather than login.
					intent = new Intent(Setting.this, RegisterSelect.class);
					startActivity(intent);
					ToastFactory.toast(Setting.this, R.string.no_login, "info", false);
				}
				break;
			case R.id.setting_update_layout:
				intent = new Intent(Setting.this, Update.class);
				startActivity(intent);
				break;
			case R.id.setting_relief_layout:
				intent = new Intent(Setting.this, WebsiteStatement.class);
				startActivity(intent);
				break;
			case R.id.setting_exit_login:
				if (BaseApp.isLogin) {
					// The progress bar stays visible until the handler receives a result code and
					// hides it.
					progressBar.setVisibility(View.VISIBLE);
					mThreadPool.execute(new exitLoginThread());
				}
				break;
			case R.id.setting_login_btn:
				intent=new Intent(Setting.this, Login.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 退出当前用户
	 */
	private void exitCurrentUser() {
		// Clears the in-memory user, removes the stored credentials and cached counts, commits
		// them together, then drops the global login flag.
		mobileUser.clean();
		editor.remove("userName");
		editor.remove("password");
		editor.remove("my_illegal_count_one");
		editor.remove("my_illegal_count_two");
		editor.remove("my_illegal_two_str");
		editor.remove("my_illegal_one_str");
		editor.commit();
		BaseApp.isLogin = false;
	}
	
	/**
	 * Background task for logout; its only result is delivered through the handler as EXIT_SUCCESS
	 * or EXIT_FAILED.
	 */
	private class exitLoginThread implements Runnable {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", userId);
			hcUtil.connect("http://service.example:81/cheyouhui/MobileUser/logout",			
							map, 
							HttpConnectionUtil.HttpMethod.POST, 
							new HttpConnectionUtil.HttpConnectionCallback() {
								
								@Override
								public void execute(String response) {
									Log.d(TAG, "设置注销返回：" + response);
									// An empty reply counts as failure; "1" means success and "0"
									// means failure.
									if (StringUtil.empty(response)) {
										handler.sendEmptyMessage(EXIT_FAILED);
									} else {
										if ("1".equals(response)) {
											handler.sendEmptyMessage(EXIT_SUCCESS);
										} else if ("0".equals(response)) {
											handler.sendEmptyMessage(EXIT_FAILED);
										}
									}
								}
							});
		}
		
	}
	
	/**
	 * Created on the UI thread during field setup, so handleMessage runs on the UI thread whatever
	 * thread the HTTP callback uses.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EXIT_SUCCESS:
					// User data is cleared before the screen closes, so screens shown after
					// backToHome already see the logged-out state.
					exitCurrentUser();
					progressBar.setVisibility(View.GONE);
					ToastFactory.toast(Setting.this, R.string.setting_exit_success, "success", false);
					try {
						// Holds the handler's thread for one second before this screen closes and
						// home is shown.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BaseApp.exitActivity("Setting");
					// Set before returning home so that the home screen can act on the flag.
					BaseApp.refreshWallpaper = true;
					BaseApp.backToHome(Setting.this);
					break;
				case EXIT_FAILED:
					progressBar.setVisibility(View.GONE);
					ToastFactory.toast(Setting.this, R.string.setting_exit_failed, "failed", false);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes this screen through BaseApp on back press and then still passes the key on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("Setting");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Re-reading state here means changes made on screens opened from this one (login,
		// clearing data) show when the user returns.
		userId = mobileUser.id;
		getCacheNum();
		setting();
		super.onResume();
	}
}
