/*
 * Looks up, for the user's city code, a web page for violations outside the province and shows it
 * in a WebView. Creation starts a background POST whose response becomes url only if it is a
 * non-empty http or https address; otherwise url is set to a bundled error page. The handler then
 * configures the WebView on the main thread and loads url, or loads the error page if the device
 * is offline at that moment. The progress bar is shown when a load starts and hidden when the page
 * reports 100 percent.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import cn.ixlenia.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 新版本 城市省外违章查询
 */
public class MyIllegalPointsOutside extends Activity implements View.OnClickListener {

    private static final String TAG = "MyIllegalPointsOutside";
    private TextView titleTv;
    private ImageButton backBtn;
    private ImageButton homeBtn;
    private WebView webView;
    private ProgressBar progressBar;
    private HttpConnectionUtil hcUtil;
    /**
     * Copied from the shared user once in initBase, so a city change made while this screen is
     * open is not picked up.
     */
    private String cityCode;
    /**
     * Written by the request callback before it posts SUCCESS or FAILED, so the handler always
     * reads the final value.
     */
    private String url;
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Handler message codes: the first two toggle the progress bar, and both SUCCESS and FAILED
     * end in initWebView, differing only by a log line.
     */
    private static final int PROGRESS_GONE = 1;
    private static final int PROGRESS_SHOW = 2;
    private static final int SUCCESS = 3;
    private static final int FAILED = 4;


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_GONE:
                    progressBar.setVisibility(View.GONE);
                    break;
                case PROGRESS_SHOW:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    initWebView();
                    break;
                case FAILED:  //失败时加载错误页
                    Log.d(TAG, "失败地址：" + url);
                    initWebView();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_illegal_points_outside_v);

        initBase();
        initUI();
        initData();
        initListen();
    }


    /**
     * 基础数据初始化
     */
    private void initBase() {
        BaseApp.actManager.putActivity("MyIllegalPointsOutside", this);
        hcUtil = new HttpConnectionUtil();
        cityCode = mobileUser.cityCode;
        Log.d(TAG, "城市代码：" + cityCode);
        // Queued before initUI runs; this works because the reply reaches the views only through
        // the handler, which cannot handle it until onCreate has returned.
        mThreadPool.execute(new MyIllegalThread());
    }

    private void initUI() {
        titleTv = (TextView) findViewById(R.id.nav_title_tv);
        backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
        homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
        homeBtn.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.point_webview_wb);
        progressBar = (ProgressBar) findViewById(R.id.point_progress);
    }

    private void initData() {
        titleTv.setText(R.string.mlg_title);
    }

    private void initListen() {
        backBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {

        // Runs each time a result arrives, reapplying the settings and chrome client before
        // loading.
        WebSettings webSettings = webView.getSettings();
        // 设置js代码自动加载
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebChromeClient(new MyWebChromeClient());

        // Connectivity is checked again here, so a valid url is still replaced by the error page
        // when the device is offline.
        if (NetUtil.isConnected(this)) {
            loadurl(webView, url);
        } else {
            loadurl(webView, "file:///android_asset/error_page/error.htm");
        }

    }

    /**
     * 加载页面内容
     *
     * @param view
     * @param url  地址
     */
    private void loadurl(final WebView view, final String url) {
        // A throwaway thread posts PROGRESS_SHOW to the handler and then queues the load on the
        // view, so the bar appears before the page starts loading.
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "走没走这个");
                handler.sendEmptyMessage(PROGRESS_SHOW); // 加载进度
                // WebView 只能在主线程中调用
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(url);
                    }
                });
            }
        }.start();
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the 100 percent callback hides the bar; intermediate progress values leave it
            // visible.
            if (newProgress == 100) {
                handler.sendEmptyMessage(PROGRESS_GONE); // 加载进度
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onClick(View v) {
        // Only back is handled; the home button is hidden in initUI.
        switch (v.getId()) {
            case R.id.nav_back_btn:
                BaseApp.exitActivity("MyIllegalPointsOutside");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity("MyIllegalPointsOutside");
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * HTTP请求，获取省外违章查询地址
     */
    class MyIllegalThread implements Runnable {

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("citycode", cityCode);
            Log.d(TAG, "城市代码：" + cityCode);
            hcUtil.connect("http://www.appserver.example:81/cheyouhui/MobileCarDriving/otherpeccancy",
                    params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
                        @Override
                        public void execute(String response) {

                            Log.d(TAG, "省外违章查询网址：" + response);
                            // StringUtil.empty is checked first so isWebUrl is never given an
                            // empty body; anything rejected falls back to the asset error page.
                            if (!StringUtil.empty(response) && isWebUrl(response)) {
                                url = response;
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                url = "file:///android_asset/error_page/error.htm";
                                handler.sendEmptyMessage(FAILED);
                            }
                        }
                    });
        }
    }

}
