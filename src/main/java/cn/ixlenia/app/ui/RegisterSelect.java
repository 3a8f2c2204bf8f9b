/*
 * Entry screen that offers three paths: plain registration (Register), VIP registration
 * (VipRegister) and login (Login). Each path starts the chosen activity and then removes this one
 * through BaseApp under the key "RegisterSelect". Back, whether from the toolbar button or the
 * hardware key, also exits through BaseApp.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;

public class RegisterSelect extends Activity implements View.OnClickListener {
	/**
	 * Widget,
	 */
	private TextView headTextView;
	private ImageButton backButton;
	private ImageButton homeButton;
	private Button regBtn;
	private Button vipRegBtn;
	private TextView loginView;
	
	private static final String TAG = "RegisterSelect";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_select_v);
		initBase();
		initUi();
		initData();
		initListen();

	
	}

	private void initUi()
	{
		backButton=(ImageButton)findViewById(R.id.nav_back_btn);
		homeButton=(ImageButton)findViewById(R.id.nav_home_btn);
		headTextView=(TextView)findViewById(R.id.nav_title_tv);
		// Home is hidden here, and initListen attaches no listener to it.
		homeButton.setVisibility(View.GONE);
		regBtn=(Button)findViewById(R.id.rs_register_btn);
		vipRegBtn=(Button)findViewById(R.id.rs_vip_register_btn);
		loginView=(TextView)findViewById(R.id.rs_already_have_account);
	}
	private void initBase()
	{
		// This key must match the string passed to exitActivity in onClick and onKeyDown.
		BaseApp.actManager.putActivity("RegisterSelect",this);
	}
    private void initData()
    {
    	headTextView.setText(R.string.rs_title_txt);
    	// Underlines the already-have-account text so it reads as a link.
    	loginView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    	loginView.getPaint().setAntiAlias(true);
    }
    private void initListen()
    {
    	backButton.setOnClickListener(this);
    	regBtn.setOnClickListener(this);
    	vipRegBtn.setOnClickListener(this);
    	loginView.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_back_btn:
				BaseApp.exitActivity("RegisterSelect");
				break;
			case R.id.rs_vip_register_btn:
				// The intent variable declared in this first case is reused by the later cases,
				// since all switch cases share one scope.
				Intent intent=new Intent(this,VipRegister.class);
				startActivity(intent);
				BaseApp.exitActivity("RegisterSelect");
				break;
			case R.id.rs_register_btn:
				intent=new Intent(this,Register.class);
				startActivity(intent);
				BaseApp.exitActivity("RegisterSelect");

				break;
			case R.id.rs_already_have_account:
				intent=new Intent(this,Login.class);
				startActivity(intent);
				BaseApp.exitActivity("RegisterSelect");

				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removes the screen through BaseApp, then lets the default key handling run as well.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity("RegisterSelect");
		}
		return super.onKeyDown(keyCode, event);
	}
}
