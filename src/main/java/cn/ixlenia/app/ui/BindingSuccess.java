/*
 * Shows the confirmation screen after a binding, with a set title, a hidden home button and blank
 * business-name text. onCreate registers the screen with BaseApp's activity manager as
 * "BindingSuccess". The nav back button and the hardware back key close it through
 * BaseApp.exitActivity with that key. The confirm button instead returns to home through
 * BaseApp.backToHome, then sets BaseApp.isLogin to false.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;

/**
 * 绑定成功页面
 */
public class BindingSuccess extends Activity implements View.OnClickListener {

	private static final String TAG = "BindingSuccess";

	private ImageButton backButton;
	private ImageButton homeButton;
	private TextView headTextView;
	private Button sureButton;
	private TextView businessView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_member_success);

		initBase();
		initUi();
		initData();
		initListen();
	}

	private void initUi() {
		backButton = (ImageButton) findViewById(R.id.nav_back_btn);
		homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
		headTextView = (TextView) findViewById(R.id.nav_title_tv);
		sureButton = (Button) findViewById(R.id.defined_button);
		businessView = (TextView) findViewById(R.id.binding_business_name_txt);
	}

	private void initBase() {
		// The key must match the one passed to BaseApp.exitActivity below, or closing would not
		// find this activity.
		BaseApp.actManager.putActivity("BindingSuccess", this);
	}

	private void initData() {
		headTextView.setText(R.string.binding_success_title_txt);
		homeButton.setVisibility(View.GONE);
		// 显示商户信息的文字
		businessView.setText("");
	}

	private void initListen() {
		backButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("BindingSuccess");
			break;
		case R.id.defined_button:
			BaseApp.backToHome(this);
			// Set after backToHome, so the login flag is reset only on the confirm path and not on
			// either back path.
			BaseApp.isLogin = false;
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("BindingSuccess");
		}
		return super.onKeyDown(keyCode, event);
	}
}
