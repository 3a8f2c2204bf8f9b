/*
 * Static screen that shows the website statement under a title bar and handles navigation.
 * onCreate registers the screen under TAG, binds the title and both nav buttons, sets the title
 * text and attaches this class as their click listener. Back, from either the button or the key,
 * calls BaseApp.exitActivity(TAG), and home calls BaseApp.backToHome.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;

/**
 * 网站声明界面
 */
public class WebsiteStatement extends Activity implements View.OnClickListener {

	private static final String TAG = "WebsiteStatement";

	private ImageButton backButton;
	private ImageButton homeButton;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_statement_v);
		// Registered under TAG, the key that both back paths pass to BaseApp.exitActivity.
		BaseApp.actManager.putActivity(TAG, this);

		initUi();
		initData();
		initListener();
	}

	/**
	 * 绑定UI组件
	 */
	private void initUi() {
		titleTextView = (TextView) findViewById(R.id.nav_title_tv);
		backButton = (ImageButton) findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		titleTextView.setText(R.string.mleft_website_statement);
	}

	/**
	 * 初始化事件监听
	 */
	private void initListener() {
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key exits the same way as the back button, then the default handler still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
