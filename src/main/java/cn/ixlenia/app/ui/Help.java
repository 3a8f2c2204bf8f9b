/*
 * Shows a help page in a WebView, loading a remote page when NetUtil reports a connection and a
 * bundled error page otherwise, with in-page back, forward and refresh buttons and a dialog that
 * offers to dial callNum. Every load or navigation first posts PROGRESS_SHOW, which hides the web
 * view behind a progress bar. MyWebChromeClient posts PROGRESS_GONE when progress reaches 100, and
 * at that point it also sets the back and forward buttons from the WebView history.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;

@SuppressWarnings("deprecation")
public class Help extends Activity implements View.OnClickListener{
	
	private static final String TAG = "Help";
	
	private WebView webView;
	private ImageButton backButton;
	private Button callButton;
	private TextView headTextView;
	private ImageButton backImageButton;
	private ImageButton forwardImageButton;
	private ImageButton refreshImageButton;
	private ProgressBar progressBar2;
	
	/**
	 * Number dialed by callDialog's positive button, prefixed with "tel:".
	 */
	private String callNum = "400-00-00000";
	
	private final int PROGRESS_SHOW = 1;
	private final int PROGRESS_GONE = 2;
	
	/**
	 * The two what values switch between the loading view and the page view; callButton is hidden
	 * in both states.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()){
				switch(msg.what){
				case PROGRESS_SHOW:
					progressBar2.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					callButton.setVisibility(View.GONE);
					refreshImageButton.setVisibility(View.GONE);
					break;
				case PROGRESS_GONE:
					progressBar2.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					callButton.setVisibility(View.GONE);
					refreshImageButton.setVisibility(View.VISIBLE);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_v);
		initBase();
		initUi();
		initData();
		initListen();
	}
	
	private void initUi(){
		backButton = (ImageButton) findViewById(R.id.help_back_btn);
		callButton = (Button) findViewById(R.id.help_call_btn);
		headTextView = (TextView) findViewById(R.id.help_title_tv);
		progressBar2 = (ProgressBar) findViewById(R.id.help_progress);
		webView = (WebView) findViewById(R.id.help_view);
		backImageButton = (ImageButton) findViewById(R.id.help_web_back_btn);
		forwardImageButton = (ImageButton) findViewById(R.id.help_forward_btn);
		refreshImageButton = (ImageButton) findViewById(R.id.help_refresh_btn);
	}
	
	private void initBase(){
		BaseApp.actManager.putActivity(TAG, Help.this);
	}
	
	private void initData(){
		headTextView.setText(R.string.help_title_txt);
		
		// These stay disabled until the first page reaches 100 percent, when onProgressChanged
		// sets them from the history.
		backImageButton.setEnabled(false);
		forwardImageButton.setEnabled(false);
		
		initWebView();
	}
	
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		//设置为可执行JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);  
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		 
		// Chooses the remote help page when connected, and the error page bundled in assets when
		// not.
		if(NetUtil.isConnected(this)){
			loadurl(webView ,"http://www.helpsite.example:81/t/down/help/help.html");
		}else{
			loadurl(webView,"file:///android_asset/error_page/error.htm");
		}
	   }
	
	private void loadurl(final WebView view,final String url){
		// The spinner is shown before loading, so the page stays hidden until onProgressChanged
		// reports 100.
		handler.sendEmptyMessage(PROGRESS_SHOW);
		view.loadUrl(url);
	}
	
	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true marks the URL as
			// handled, so no other app is started for it.
			view.loadUrl(url);
			Log.d(TAG, "走没走这儿111111111"+webView.canGoBack()+"-------"+webView.canGoForward());
			return true;
		}
	}
	final class MyWebChromeClient extends WebChromeClient {
	       @Override
	       public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	       {
	        // Confirms each JavaScript alert at once; returning true means the WebView shows no
	        // dialog of its own and the script continues.
	        result.confirm();
	        return true;
	       }
	       @Override
	      public void onProgressChanged(WebView view, int newProgress) {
	              // Intermediate progress values are only passed on to super; buttons and views
	              // change only at completion.
	              if(newProgress == 100){
	            	  Log.d(TAG, "到这儿了22222222222："+webView.canGoBack()+"----------"+webView.canGoForward());
	            	  if(webView.canGoBack())
	            		  backImageButton.setEnabled(true);
	            	  else
	            		  backImageButton.setEnabled(false);
	            	  if(webView.canGoForward())
	            		  forwardImageButton.setEnabled(true);
	            	  else
	            		  forwardImageButton.setEnabled(false);
	                    handler.sendEmptyMessage(PROGRESS_GONE);
	              }
	              super.onProgressChanged(view, newProgress);
	       }
	 }
	
	private void initListen(){
		backButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		backImageButton.setOnClickListener(this);
		forwardImageButton.setOnClickListener(this);
		refreshImageButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.help_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.help_call_btn:
			callDialog();
			break;
		case R.id.help_web_back_btn:
			// Back, forward and refresh each show the spinner first and rely on the progress-100
			// callback to show the page again.
			handler.sendEmptyMessage(PROGRESS_SHOW);
			webView.goBack();
			break;
		case R.id.help_forward_btn:
			handler.sendEmptyMessage(PROGRESS_SHOW);
			webView.goForward();
			break;
		case R.id.help_refresh_btn:
			handler.sendEmptyMessage(PROGRESS_SHOW);
			webView.reload();
			Log.d(TAG, "判断一下下：" + webView.canGoBack() + "-------" + webView.canGoForward());
			break;
		}
	}
	
	private void callDialog(){
		Dialog alertDialog = new AlertDialog.Builder(this).
	        setMessage(R.string.home_dialog_call_message).
	        setTitle("人工客服").
	        setPositiveButton(R.string.home_dialog_call_ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("tel:" + callNum);
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
	        }).
	        setNegativeButton(R.string.spl_cancel_btn, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
	        }).
	        create();
		alertDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press exits through BaseApp, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode,event);
	}

}
