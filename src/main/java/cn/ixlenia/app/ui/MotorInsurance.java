/*
 * Shows a single web page in a WebView, taking its title and address from the launching Intent's
 * "doc_title" and "zzfg" extras. When NetUtil reports no connection, it loads a bundled error page
 * instead. onCreate runs setup in a fixed order: register the activity, bind views, fill in the
 * title and configure the WebView, then attach listeners. A Handler created with the activity
 * drives the progress bar: loadurl posts PROGRESS_SHOW before loading, and the chrome client posts
 * PROGRESS_GONE once progress reaches 100. The back key steps through WebView history, while the
 * navigation buttons and options menu leave the page.
 */
package cn.ixlenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;

@SuppressLint("SetJavaScriptEnabled")
public class MotorInsurance extends Activity implements View.OnClickListener {
	private final  static String TAG = "MotorInsurance";
	private final int MENU_ITEM1 = 1;		//刷新
	private final int MENU_ITEM2 = 2;		//主页
	@SuppressWarnings("unused")
	private final int MENU_GROUP = 0;
	
	/**
	 * Message codes for the handler's what field; they only need to differ from each other.
	 */
	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;
	
	private WebView mWebView;
	private ProgressBar progressBar;
	private TextView titleTv;
	private ImageButton backBtn;
	private ImageButton homeBtn;
	
	private String titleStr;
	private String mUrl;
	private Handler handler;
	{
		// Built in an instance initializer with the no-argument constructor, so it is bound to the
		// Looper of the thread constructing the activity, and its progress-bar changes run there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch (msg.what) {
					case PROGRESS_GONE :
						progressBar.setVisibility(View.GONE);
						break;
					case PROGRESS_SHOW :
						progressBar.setVisibility(View.VISIBLE);
						break;
	
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motor_insurance_v);
		// Order matters: initBase reads titleStr and mUrl, and initUI binds the views that
		// initData and initListen dereference.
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

	private void initBase() {
		// Registered under TAG, the same key the back button later hands to BaseApp.exitActivity.
		BaseApp.actManager.putActivity(TAG, this);
		titleStr = getIntent().getStringExtra("doc_title");
		mUrl = getIntent().getStringExtra("zzfg");
		Log.d(TAG, "头部标题："+titleStr+"--------链接："+mUrl);
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		
		mWebView = (WebView) findViewById(R.id.mi_webview_wb);
		progressBar = (ProgressBar) findViewById(R.id.mi_progress);
	}

	private void initData() {
		titleTv.setText(titleStr);
		initWebView();
	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        //如果返回键按下,且当前Webview可以返回
		        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
		        	mWebView.goBack();//返回上一页面
		            return true;
		        }
		        // Returning false lets back presses with no history, and every other key, fall
		        // through to the activity's default handling.
		        return false;
		    }
		});
	}
	
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
	    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    mWebView.setVerticalScrollBarEnabled(false);
	    // The chrome client both hides the progress bar on completion and swallows JavaScript
	    // alerts.
	    mWebView.setWebChromeClient(new MyWebChromeClient());
	    if(NetUtil.isConnected(this)){
	    	loadurl(mWebView, mUrl);
	    }else{
	    	loadurl(mWebView, "file:///android_asset/error_page/error.htm");
	    }
	}

	private void loadurl(final WebView view,final String url) {
		// Posted before loadUrl, so the bar is queued visible before any progress callback can
		// queue PROGRESS_GONE; both go through the same handler in order.
		handler.sendEmptyMessage(PROGRESS_SHOW);
		view.loadUrl(url);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem aboutMenu = menu.add(Menu.NONE, MENU_ITEM1, 1, "刷新");
		aboutMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Reloads mUrl directly rather than through loadurl, so no PROGRESS_SHOW is
				// posted.
				mWebView.loadUrl(mUrl);
				return true;
			}
		});
		MenuItem exitMenu = menu.add(Menu.NONE, MENU_ITEM2, 2, "主页");
		exitMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				BaseApp.backToHome(MotorInsurance.this);
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			// The back button leaves through BaseApp.exitActivity with the TAG registered in
			// initBase; the home button instead calls backToHome and then finishes this activity
			// itself.
			BaseApp.exitActivity(TAG);
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			finish();
			break;

		default:
			break;
		}
	}
	
	final class MyWebChromeClient extends WebChromeClient{
		/**
		 * 拦截页面上的动态对话框
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
	            // Confirming releases the script waiting on the alert, and returning true tells
	            // the WebView that no dialog of its own is needed.
	            result.confirm(); //js弹出框不显示
	            return true;
		}
		
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the final value 100 hides the bar; intermediate values leave it visible.
            if(newProgress==100){
            	handler.sendEmptyMessage(PROGRESS_GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
	}
}
