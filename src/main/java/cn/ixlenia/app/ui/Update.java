/*
 * Shows a version screen whose title, back, home, update-check and version-introduction buttons
 * all route through one click handler. onCreate registers the activity with BaseApp under its TAG,
 * then looks up views, sets the title and attaches listeners. The update-check button starts a
 * manual check through the Umeng update agent and turns the returned status into the library's
 * update dialog or a toast. Both the back button and the hardware back key leave through
 * BaseApp.exitActivity with the same TAG used at registration.
 */
package cn.ixlenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.widget.ToastFactory;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 版本更新
 */
public class Update extends Activity implements View.OnClickListener{
	
	private static final String TAG = "Update";
	
	private TextView titleTv;
	
	private ImageButton homeBtn;
	private ImageButton backBtn;
	
	private Button versionBtn;
	private Button updateCheckBtn;
	private Button introduceBtn;
	private Button supportBtn;
	
	private HttpConnectionUtil hcUtil;
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	
	private final int SUCCESS = 1;
	private final int FAILED  = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update_v);
		
		// initUI must run before initData and initListen, because they dereference the view fields
		// it assigns; calling them earlier would throw a NullPointerException.
		initBase();
		initUI();
		initData();
		initListen();
	}
	
	private void initBase(){
		// Registers under TAG.trim(), the same string that exitActivity receives elsewhere in this
		// class, so the two calls refer to one entry.
		BaseApp.actManager.putActivity(TAG.trim(), this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initUI(){
		titleTv = (TextView) this.findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton)this.findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton)this.findViewById(R.id.nav_home_btn);
		
		versionBtn = (Button)this.findViewById(R.id.ud_version_code_btn);
		updateCheckBtn = (Button)this.findViewById(R.id.ud_check_update_btn);
		introduceBtn = (Button)this.findViewById(R.id.ud_version_introduce_btn);
		supportBtn = (Button)this.findViewById(R.id.ud_support_us_btn);
	}
	
	private void initData(){
		titleTv.setText(R.string.fd_titile);
	}
	
	private void initListen(){
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		introduceBtn.setOnClickListener(this);
		updateCheckBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		//返回按钮
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		
		//主页按钮
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			break;
			
		// 升级方式一： 独立更新窗口
		case R.id.ud_check_update_btn:
			// Allows the check over any connection, not only Wi-Fi.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);// 手动触发升级检查api
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Statuses other than 0 to 3 match no case and produce no feedback at all.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(Update.this, updateInfo);
						break;
					case 1: // has no update
						ToastFactory.toast(Update.this, "当前已是最新版本", "info",false);
						break;
					case 2: // none wifi
						ToastFactory.toast(Update.this, "没有wifi连接， 只在wifi下更新", "info",false);
						break;
					case 3: // time out
						ToastFactory.toast(Update.this, "当前网络不稳定请稍后再试", "info",false);
						break;
					}
				}
			});
			break;
			
		// Builds a dialog with only a negative button, whose handler just dismisses it.
		case R.id.ud_version_introduce_btn:
			//版本介绍
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.update_dialog_title)
			.setMessage(R.string.fd_version_intro)
			.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			dialog.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Exits through BaseApp on a back key-down but still returns the default handling from super,
	 * so the key is not consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * //按下的如果是BACK
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			}
		}
	};
}
