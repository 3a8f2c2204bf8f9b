package cn.ixlenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.widget.ToastFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressLint("SetJavaScriptEnabled")
public class News extends Activity implements View.OnClickListener {

	private static final String TAG = "News";
	
	private TextView titleTv;
	private ImageButton backBtn;
	private ImageButton homeBtn;
	
	private WebView mWebView;
	
	private ProgressBar progressBar;
	private MobileUser mobileUser = MobileUser.getInstance();

	private String mUrl = "http://api.service.example:81/cheyouhui/TrafficAdvisory/news";
	
	private HttpConnectionUtil hcUtil;
	
	private final int MENU_ITEM1 = Menu.FIRST;  
    private final int MENU_ITEM2 = Menu.FIRST + 1; 
    private final int MENU_GROUP = Menu.NONE;
    
    //线程池
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    
    private final int PROGRESS_GONE = 1;
    private final int PROGRESS_SHOW = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch (msg.what) {
				case PROGRESS_GONE:
					progressBar.setVisibility(View.GONE);
					break;
				case PROGRESS_SHOW:
					progressBar.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_list_v);
		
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
		BaseApp.actManager.putActivity("News", this);
		hcUtil = new HttpConnectionUtil();
	}
	
	private void initUI() {
		titleTv = (TextView)findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton)findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton)findViewById(R.id.nav_home_btn);
		mWebView = (WebView)findViewById(R.id.nlt_webview_wb);
		progressBar = (ProgressBar)findViewById(R.id.nlt_progress);
	}
	
	private void initData() {
		titleTv.setText(R.string.new_title);
		if(NetUtil.isConnected(this)){
			updateMyNews();  //更新未读咨询，只更新一次
			initWebView();
		}else{
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}

	}
	
	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		
		//捕获back键事件
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handleResult = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
					mWebView.goBack();
					handleResult = true;
				}
				return handleResult;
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
        
        
        mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		
        mWebView.addJavascriptInterface(new ClientJavaScriptInterface(), "client");
        
        if(NetUtil.isConnected(this)){
	        if(BaseApp.isLogin){
	        	//已登录，带用户城市信息
	        	mUrl += "/qh/"+mobileUser.cityCode;
	        }
	        loadurl(mWebView, mUrl);
        }else{
        	loadurl(mWebView, "file:///android_asset/error_page/error.htm");
        }
	}
	
    private void loadurl(final WebView view,final String url){
    	handler.sendEmptyMessage(PROGRESS_SHOW);
        view.loadUrl(url);//加载数据
    }


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem aboutMenu = menu.add(MENU_GROUP, MENU_ITEM1,1, "刷新");  
		aboutMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				mWebView.loadUrl("http://api.service.example:81/cheyouhui/TrafficAdvisory/news");
				return true;
			}
		});
		
		MenuItem exitMenu = menu.add(MENU_GROUP, MENU_ITEM2,2, "主页"); 
		exitMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				BaseApp.backToHome(News.this);
				return true;
			}
		});
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	final class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) { 
	            result.confirm();
	            return true; 
	        }
	    
	    public void onProgressChanged(WebView view, int newProgress) { 
	            if (newProgress == 100){
	            	handler.sendEmptyMessage(PROGRESS_GONE);
	            }
	            super.onProgressChanged(view, newProgress); 
	        }
	};
	
	
	final class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			Uri home = Uri.parse(mUrl);
			if ("file".equals(uri.getScheme())
					|| (uri.getHost() != null && uri.getHost().equalsIgnoreCase(home.getHost()))) {
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "no activity for " + url);
			}
			return true;
		}
     }
	
	//获取未读信息,更新并获取
	private void updateMyNews(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mobileUser.id);
		params.put("citycode", mobileUser.cityCode);
		Log.e(TAG, params.toString());
		if(!TextUtils.isEmpty(mobileUser.id))
			mThreadPool.execute(new UpdateMyNews(params));
	}
	
	class UpdateMyNews implements Runnable{

		private  Map<String, String> params;

		public UpdateMyNews(HashMap<String, String> map) {
			params = map;
		}

		@Override
		public void run() {
			hcUtil.connect("http://api.service.example:81/cheyouhui/Index/readid", params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "news--update -response："+response);
				}
			});
		}
	}
	
	final class ClientJavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid(String monitorName) {
        	Log.e("arg:", "arg:" + monitorName);
            if (monitorName != null) {
            	Intent intent = new Intent(News.this,MonitoringPoint.class);
            	intent.putExtra("WFDZ", monitorName);
            	intent.putExtra("type", 3);
            	startActivity(intent);
            } else {
            	ToastFactory.toast(News.this, "No ARGs", "info", true);
            }

        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("News");
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			break;
		default:
			break;
		}
	}

}
