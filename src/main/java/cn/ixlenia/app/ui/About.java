/*
 * Shows a page with a title and two buttons that open the phone dialer with a service number or a
 * cooperation number already filled in. onCreate first registers the activity with BaseApp's
 * activity manager under "About". It then looks up the views, sets the title and makes this
 * activity the click listener for every button, in that order because the listeners need the views
 * to exist. Back, home and the hardware back key all close the page through BaseApp.exitActivity,
 * using the same "About" key it was registered under.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.widget.HomePageHorizontalScrollView;

public class About extends Activity implements View.OnClickListener {

	private static final String TAG = "About";
	private ImageButton backButton;
	private ImageButton homeButton;
	private HomePageHorizontalScrollView scrollView;
	private TextView headTextView;
	private Button teamworkButton;
	private Button serviceButton;
	private String serviceTel = "400-000-0000";
	private String teamworkTel = "0000-00000000";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_v);
		initBase();
		initUi();
		initData();
		initListen();
	}
	private void initUi(){
		backButton = (ImageButton) findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
		headTextView = (TextView) findViewById(R.id.nav_title_tv);
		serviceButton = (Button) findViewById(R.id.about_service_tel_btn);
		teamworkButton = (Button) findViewById(R.id.about_teamwork_tel_btn);
		scrollView = new HomePageHorizontalScrollView(this);
	}
	private void initBase(){
		// This key must match the one passed to BaseApp.exitActivity in onClick and onKeyDown, or
		// those calls cannot find this activity.
		BaseApp.actManager.putActivity("About", this);
	}
	private void initData(){
		headTextView.setText(R.string.about_titlt_txt);
	}
	private void initListen() {
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		teamworkButton.setOnClickListener(this);
	}
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Both phone buttons use ACTION_DIAL, which opens the dialer with the number filled in and
		// leaves placing the call to the user. Home differs from back only by setting
		// BaseApp.isCloseSideslip first.
		switch (v.getId()) {
		case R.id.about_service_tel_btn:
			Uri uri = Uri.parse("tel:" + serviceTel);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			break;
		case R.id.about_teamwork_tel_btn:
			//启动拨打电话的intent。
			uri = Uri.parse("tel:" + teamworkTel);
			it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			break;
		case R.id.nav_back_btn:
			BaseApp.exitActivity("About");
			break;
		case R.id.nav_home_btn:
			BaseApp.isCloseSideslip = true;
			BaseApp.exitActivity("About");
			break;
		}
	}
	/**
	 * 返回事件监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down action of the back key closes the page, and the event is still passed
		// to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按下返回键时关闭当前页面
			BaseApp.exitActivity("About");
		}
		return super.onKeyDown(keyCode, event);
	}
}
