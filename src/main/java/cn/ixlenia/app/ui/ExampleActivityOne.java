/*
 * Activity that registers itself with BaseApp.actManager under TAG and leaves through
 * BaseApp.exitActivity with that same TAG. The exit happens either on the back key or when its
 * handler receives the EXIT message (17). It sets no layout. initUI, initData, initListen and
 * onClick contain no logic, and validate returns true.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.MyThreadPool;

import java.util.concurrent.ThreadPoolExecutor;

public class ExampleActivityOne extends Activity implements View.OnClickListener {

	private static final String TAG = "";
	private TextView mTextView;
	private HttpConnectionUtil hcUtil;
	private MobileUser mobileUser = MobileUser.getInstance();
	private ProgressBar progressBar;
	private Button backBtn;
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	
	private static final int DATA_PARSE_ERROR = 0;
	private static final int GET_SUCCESS = 1;
	private static final int GET_FAILED = 2;
	private static final int UPDATE_SUCCESS = 3;
	private static final int UPDATE_FAILED = 4;
	private static final int NET_ERROR = 5;
	/**
	 * The only message code the handler acts on; every other code falls to the default branch and
	 * is ignored.
	 */
	private static final int EXIT = 17;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT:
				BaseApp.exitActivity(TAG);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	

	private void initBase(){
		// The same TAG is used as the key when exiting, so registration and exit refer to the same
		// entry.
		BaseApp.actManager.putActivity(TAG, this);
	}
	
	
	private void initUI(){
		
	}
	
	private void initData(){
		
	}

	private void initListen(){
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private void startPost(){
		// Stops when validate fails; since validate always returns true, the method returns with
		// nothing further done.
		if (!validate())
			return;
	}

	private boolean validate(){
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Exits on the key-down of back, then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
