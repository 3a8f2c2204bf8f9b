/*
 * Lists motor-vehicle insurance documents fetched from the server and opens the chosen one in
 * MotorInsurance. onCreate registers the screen, binds views, sets the title and, when the device
 * is online, queues GetDocumentTitlesThread on a per-instance pool. The thread posts without
 * parameters, parses the body into a list of string maps stored in mDocDatas, and reports through
 * a main-thread handler that builds the list adapter or shows a failure toast. Each row's "title"
 * and "zzfg" values go to the next screen as intent extras.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.MotorVehicleListAdapter;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 机动车保险权威查询
 */
public class MotorDocumentList extends Activity implements View.OnClickListener{
    
    public static final String TAG = "MotorDocumentList";
    
    private TextView titleTv;
    private ImageButton backBtn;
    private ImageButton homeBtn;
    private ProgressBar myPrBar;
    
    private ListView listView;
    private MotorVehicleListAdapter adapter;
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    private HttpConnectionUtil hcUtil;
    
    /**
     * Null until a response parses; it is set in the worker callback and read on the main thread
     * after GET_SUCCESS, which is also when the list first gets an adapter.
     */
    public List<HashMap<String, String>> mDocDatas;
    public ArrayList<HashMap<String, Object>> listItem;
    
    /**
     * These message codes share one handler switch, so they must stay distinct; codes without
     * their own case fall to default, which only hides the progress bar.
     */
    private static final int DATA_PARSE_ERROR = 0;
    private static final int NET_ERROR = 5;

    private static final int GET_FAILED = 2;
    private static final int GET_SUCCESS = 1;
    
    /**
     * 请求超时
     */
    private static final int REQUEST_TIMEOUT = 18;
    /**
     * 退出
     */
    private static final int EXIT = 17;
    
    private static final int TOP_SHOW_COUNT=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motor_document_list_v);
        
        initBase();
        initUI();
        initData();
        initListen();
    }
    
    /**
     * 初始化基本信息
     */
    private void initBase() {
        BaseApp.actManager.putActivity("MotorDocumentList", this);
        hcUtil = new HttpConnectionUtil();
    }
    
    /**
     * 初始化UI
     */
    private void initUI() {
        titleTv = (TextView) findViewById(R.id.nav_title_tv);
        backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
        homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
        myPrBar = (ProgressBar)findViewById(R.id.mdml_progress_pb);
        listView = (ListView) findViewById(R.id.mdml_list_lv);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        titleTv.setText(R.string.mi_title_txt);
        
        updateData();
    }
    
    /**
     * 网络获取数据
     */
    private void updateData() {
        // When offline, nothing is requested and only a toast appears.
        if (NetUtil.isConnected(MotorDocumentList.this)) {
            mThreadPool.execute(new GetDocumentTitlesThread());
        } else {
            ToastFactory.toast(MotorDocumentList.this,
                    R.string.net_error, "info", false);
        }
    }

    /**
     * 初始化监听
     */
    private void initListen() {
        homeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows exist only after GET_SUCCESS has set the adapter, so mDocDatas is non-null
                // here; the bound check skips any position the adapter shows beyond the loaded
                // list.
                Log.d(TAG, "--------------------------" + position + "  || size:" + 
                        mDocDatas.size() + "  || " + mDocDatas.toString());
                if(position < mDocDatas.size()) {
                    String curTitle = mDocDatas.get(position).get("title");
                    String curUrl = mDocDatas.get(position).get("zzfg");
                    Intent intent = new Intent(MotorDocumentList.this, MotorInsurance.class);
                    // MotorInsurance receives the row's zzfg value and title; a row missing either
                    // key passes null.
                    intent.putExtra("zzfg", curUrl);
                    intent.putExtra("doc_title", curTitle);
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_btn : // 返回
                BaseApp.exitActivity(TAG);
                break;

            case R.id.nav_home_btn :
                BaseApp.backToHome(this);
                break;

            default :
                break;
        }
    }
    
    protected void onStart() {
        super.onStart();
    };
    
    protected void onResume() {
        super.onResume();
    };
    
    /**
     * 返回数据
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back triggers exitActivity; super still applies the default
        // Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                BaseApp.exitActivity(TAG);
            }
        }
        return super.onKeyDown(keyCode, event);
    };

    
    /**
     * UI handler
     * 
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper because the handler is created during construction; every
            // branch hides the progress bar.
            switch (msg.what) {
                case GET_SUCCESS : // 数据获取成功
                    Log.d(TAG, "data ---- ok");
                    myPrBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    
                    // A new adapter wraps the list stored by the worker callback and replaces any
                    // earlier one.
                    adapter = new MotorVehicleListAdapter(
                            MotorDocumentList.this, mDocDatas, 2);
                    
                    listView.setAdapter(adapter);

                    break;
                case GET_FAILED : // 数据获取失败
                    Log.d(TAG, "data ---- fail");
                    myPrBar.setVisibility(View.GONE);
                    ToastFactory.toast(MotorDocumentList.this,
                            R.string.data_error, "info", false);
                    
                    break;

                case REQUEST_TIMEOUT :
                    myPrBar.setVisibility(View.GONE);
                    ToastFactory.toast(MotorDocumentList.this,
                            R.string.request_out_time, "info",
                            false);
                    break;

                default : // 默认
                    myPrBar.setVisibility(View.GONE);
                    break;
            }
        };
    };
    
    /**
     * 获取机动车保险资料列表
     * 
     */
    class GetDocumentTitlesThread implements Runnable {

        @Override
        public void run() {
            
            // Fixed endpoint, called with no request parameters.
            String url = "http://api.example:81/cheyouhui/Index/baoxian";
            hcUtil.connect(url, null, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

                @Override
                public void execute(String response) {
                    Log.d(TAG,"机动车保险返回数据"+response);
                    // A body that fails StringUtil.isNetResponse is reported as REQUEST_TIMEOUT,
                    // while a body that passes but does not parse as a list becomes GET_FAILED.
                    if(StringUtil.isNetResponse(response)){
                        // The TypeToken captures the generic list-of-maps type, which a plain
                        // Class cannot express, so Gson builds a HashMap of strings for each
                        // element.
                        Type type = new TypeToken<List<HashMap<String, String>>>() {}.getType();
                        mDocDatas = (List<HashMap<String, String>>) GsonUtil.json2List(response, type);
                        if(mDocDatas == null) {
                            handler.sendEmptyMessage(GET_FAILED);
                        } else {
                            handler.sendEmptyMessage(GET_SUCCESS);
                        }
                    }else{
                        handler.sendEmptyMessage(REQUEST_TIMEOUT);
                    }
                }
            });
        }
    }
}
