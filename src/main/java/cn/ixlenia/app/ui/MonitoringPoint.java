/*
 * Shows the details of one traffic-violation monitoring point and lets the user share them.
 * onCreate reads the intent extras and starts the detail request in initBase, then binds views,
 * fills the static header and wires listeners. A pooled GetPointInfoThread posts to the server,
 * stores the parsed MonitorDetail in a field and signals the main-thread handler, which fills the
 * description, the level stars and the count. The share button splits the comma-separated
 * "content" extra into fields and combines them with the server description in a formatted text
 * sent to Weibo, SMS or the system chooser. The request URL lives in a static field that
 * initMonitorData sets before each request.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MonitorDetail;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 违章点详细信息
 */
public class MonitoringPoint extends Activity implements View.OnClickListener {
    private static final String TAG = "MonitoringPoint";
    private String mTime;
    private String mPosition;
    private String mReason;
    private String mPunish;
    private TextView titleTv;
    private ImageButton backBtn;
    private ImageButton homeBtn;
    private ProgressBar myProgressBar;

    private RatingBar illegalLevelRb;
    private TextView nameTv;
    private TextView descriptTv;
    private TextView countTv;
    private Button shareBtn;

    /**
     * Each instance builds its own pool from MyThreadPool; the detail request is the only task
     * this class submits to it.
     */
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    private HttpConnectionUtil hcUtil;

    /**
     * Message codes for the handler; they must stay distinct from NET_ERROR, EXIT and
     * DATA_PARSE_ERROR because all of them share one switch.
     */
    private final int DATA_GET_SUCCESS = 1;
    private final int DATA_GET_FAILED = 2;

	private String[] monitContents;
	/**
	 * Holds the description used as the last share argument: the first 50 characters of the
	 * server's wfxw once it arrives, otherwise the third field of the content extra.
	 */
	private String mMonitDetail;
	//标记判断属于哪个页面下的请求
	private static int ACTIVITY_FROM_NEWS = 3;

    // 网络错误
    private static final int NET_ERROR = 16;
    // 退出
    private static final int EXIT = 17;
    // 数据解析异常
    private static final int DATA_PARSE_ERROR = 0;

    private String monitorName;
    private String monitorId;
    private MonitorDetail monitorDetail;
	/**
	 * Format template loaded from R.string.mtp_share_text in initBase; it is static, so every
	 * instance reads and overwrites the same value.
	 */
	private static String shareTxt;
	private String monitStr;
	//存放请求地址
	private static String  CUR_URL="http://api.example:81/cheyouhui/MobileCarDriving/myPeccancy";
	/**
	 * Caller-supplied page type, 2 when the extra is absent; only a value equal to
	 * ACTIVITY_FROM_NEWS switches to the name-based request.
	 */
	private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order works because initBase can dispatch the request before any view is bound:
        // handler messages are processed on the main looper only after onCreate returns, by which
        // time initUI has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitoring_point_v);
        //初始化基类
        initBase();
        //初始化控件
        initUI();
        //初始化数据
        initData();
        // 初始化事件
        initListen();
    }

    /**
     * Maps the server's level text to stars by exact string match: the four known level phrases
     * give 1 through 4, and anything else, even with an extra space or a different colon, gives 0.
     * Called only after total was checked non-empty.
     */
    private void refreshRatingBar() {
        if ("违章级别：极少发生".equals(monitorDetail.total)) {
            illegalLevelRb.setRating(1f);
        } else if ("违章级别：偶尔发生".equals(monitorDetail.total)) {
            illegalLevelRb.setRating(2f);
        } else if ("违章级别：容易发生".equals(monitorDetail.total)) {
            illegalLevelRb.setRating(3f);
        } else if ("违章级别：极易发生".equals(monitorDetail.total)) {
            illegalLevelRb.setRating(4f);
        } else {
            illegalLevelRb.setRating(0f);
        }
    }

    protected void onStart() {
        super.onStart();
    };

    protected void onResume() {
        super.onResume();
    };

    /**
     * 初始化基本信息
     */
    private void initBase(){
        // Registered under the same string as TAG, which is the key later passed to
        // BaseApp.exitActivity.
        BaseApp.actManager.putActivity("MonitoringPoint", this);
        hcUtil = new HttpConnectionUtil();
		type = getIntent().getIntExtra("type", 2);
        // 监控点Id
       monitorId = getIntent().getStringExtra("WFID");

        monitorName = getIntent().getStringExtra("WFDZ");
        // A null or empty name falls back to a placeholder, so both the name view and the
        // name-based request get a value.
        if (monitorName==null|| StringUtil.empty(monitorName)) {
            monitorName = "未知违章路段";
		}
        // Comma-separated share source that filterShareItem splits later; it may be absent from
        // the intent.
        monitStr = getIntent().getStringExtra("content");
          
        shareTxt = getString(R.string.mtp_share_text);
        //初始化监控点的具体信息
        initMonitorData();
    }
    /**
     * 初始化控件
     */
    private void initUI() {
        titleTv = (TextView) findViewById(R.id.nav_title_tv);
        backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
        homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
        myProgressBar = (ProgressBar) findViewById(R.id.nav_progress_pb);

        // 中间内容
        illegalLevelRb = (RatingBar) findViewById(R.id.mtp_illegal_level_rb);
        nameTv = (TextView) findViewById(R.id.mtp_name_tv);
        descriptTv = (TextView) findViewById(R.id.mtp_descript_tv);
        countTv = (TextView) findViewById(R.id.mtp_count_tv);

        shareBtn = (Button) findViewById(R.id.mtp_share_btn);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        titleTv.setText(R.string.mtp_title);
        // The home button stays hidden and the progress bar spins until the handler reports a
        // result; every handler branch except DATA_PARSE_ERROR and EXIT reverses both.
        homeBtn.setVisibility(View.GONE);
        myProgressBar.setVisibility(View.VISIBLE);

        nameTv.setText(monitorName);
    }
    /**
     * 初始化监听
     */
    private void initListen() {
        backBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		   switch (v.getId()) {
           case R.id.nav_back_btn :
               // 返回
               BaseApp.exitActivity(TAG);
               // finish closes this screen after the app-level bookkeeping for TAG has run.
               finish();
               break;

           case R.id.nav_home_btn :
               // 主页
               BaseApp.backToHome(this);
               break;

           case R.id.mtp_share_btn :
        	   //用户点击分享按钮
               if (filterShareItem()) {
                showShareDialog();
			}else {
				ToastFactory.toast(this,R.string.mmd_share_failed_tag,
	                    "info",true);
				shareBtn.setClickable(false);
			}
               break;
       }
	}


	/**
	 * 过滤需要分享的内容
	 * @return true 正常过滤
	 */
	private boolean filterShareItem() {
		// Splits on commas and fills the fields in order: time, position, reason, punishment.
		// Missing trailing parts leave those fields untouched, and String.split drops trailing
		// empty strings, so "t,p,," gives length 2 and sets only mTime and mPosition. Any
		// non-empty string counts as success, even one without a comma.
		boolean result = false;
		if (!StringUtil.emptyAll(monitStr)) {
			monitContents = monitStr.split(",");
			
			if(monitContents != null){
				if (monitContents.length > 0) {
					//时间
					mTime = monitContents[0];
				}
				if (monitContents.length > 1) {
					//位置
					mPosition = monitContents[1];
				}
				if (monitContents.length > 2) {
					//record
					mReason = monitContents[2];
					// The content's reason fills the description only if the server's wfxw has not
					// already set it, so the server text wins when it arrived first.
					if (StringUtil.emptyAll(mMonitDetail)) {
						mMonitDetail = monitContents[2];
					}
				}
				if (monitContents.length > 3) {
					//punish
					mPunish = monitContents[3];
				}
				result = true;
			}
		}
		return result;
	}

	 private void showShareDialog() {
	        String[] items = {"微博分享", "短信分享", "更多"};
	        AlertDialog dialog = new AlertDialog.Builder(this)
	                .setTitle("分享违章点")
	                .setIcon(R.drawable.shar_icon)
	                .setItems(items, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int item) {
	                    	Log.d(TAG, "shareText before :" + shareTxt);
	                    	
	                        // The four values fill the template in this order; fields the content
	                        // did not supply are passed as null.
	                        String shareStr = String.format(shareTxt, mPosition, mReason, mPunish,mMonitDetail);
	                        Log.d(TAG, "shareText after:" + shareStr);
	                        switch (item) {
	                            case 0 : // 微博分享
	                                try {
	                                       Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											// The text is URL-encoded so commas, spaces and
											// Chinese characters survive as one content query
											// parameter; any failure, such as no app handling the
											// scheme, ends in the toast.
											intent.setData(Uri.parse("sinaweibo://sendweibo?content="+URLEncoder.encode(shareStr)));
											startActivity(intent);
										} catch (Exception e) {
	                                	ToastFactory.toast(MonitoringPoint.this,"你没没有安装微博客户端", 
	        	                                "info", false);
	                                } 
	                                break;

	                            case 1 : // 短信分享
	                                // An empty smsto: address opens the messaging app's compose
	                                // screen with only the body filled in.
	                                Uri smsToUri = Uri.parse("smsto:");
	                                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
	                                mIntent.putExtra("sms_body", shareStr);
	                                try {
	                                    startActivity(mIntent);
	                                } catch (ActivityNotFoundException e) {
	                                    ToastFactory.toast(MonitoringPoint.this, "没有可用的短信应用",
	                                            "info", false);
	                                }
	                                break;

	                            case 2 : // 更多
	                                showShareMore(MonitoringPoint.this, shareStr);
	                                break;
	                        }
	                    }
	                }).create();
	        dialog.show();
	    }

	    /**
	     * Sends plain text through the system chooser, so apps that accept ACTION_SEND of
	     * text/plain are offered; the subject gets a prefix while the body is the text alone.
	     */
	    public static void showShareMore(Activity context, String title) {
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
	        intent.putExtra(Intent.EXTRA_TEXT, title);
	        context.startActivity(Intent.createChooser(intent, "选择分享"));
	    }

    private void initMonitorData() {
         HashMap<String, String> params = new HashMap<String, String>();
         // The news page (type 3) queries by monitor name against a different endpoint; every
         // other type sends the point id and the type value.
         if (type!=ACTIVITY_FROM_NEWS) {
        	 CUR_URL="http://api.example:81/cheyouhui/MobileCarDriving/myPeccancy";
        	 // 监控点ID,根据这个Id请求服务端
         params.put("WFID", monitorId);
         params.put("type", String.valueOf(type));

         Log.d(TAG, "request params" + params.toString());
		} else {
	    // 监控点名称
		 params.put("Monitoring_point_name", monitorName);
		 CUR_URL="http://api.example:81/cheyouhui/TrafficAdvisory/myPeccancy";
		}
        

        // When offline, NET_ERROR shows a toast and stops the progress bar started in initData.
        if (NetUtil.isConnected(this)) {
            // The request runs off the main thread, and results come back only as handler
            // messages.
            mThreadPool.execute(new GetPointInfoThread(params));
        } else {
            handler.sendEmptyMessage(NET_ERROR);
        }
    }

    /**
     * 返回数据
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back triggers exitActivity; returning super's result keeps
        // the default Back handling that closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 返回上一个页面
                BaseApp.exitActivity(TAG);
            }
        }
        return super.onKeyDown(keyCode, event);
    };

    /**
     * Created while the Activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_GET_SUCCESS :
                	// The description is cut to 50 characters for sharing: a 120-character wfxw
                	// yields substring(0, 50), which is characters 0 to 49, while descriptTv still
                	// shows the full text.
                	if(!StringUtil.empty(monitorDetail.wfxw)){
                		Log.d(TAG, "监控点类型：" + monitorDetail.wfxw);
                		descriptTv.setText(monitorDetail.wfxw);
                		// 分享内容最多取前50个字符
                		if (monitorDetail.wfxw.length()>50) {
                			 mMonitDetail=monitorDetail.wfxw.substring(0, 50);
						}else {
							mMonitDetail=monitorDetail.wfxw;
						}
                	}else {
                		descriptTv.setText(getString(R.string.mtp_no_wfxw));
					}
                  
                    // An empty total leaves the stars at their layout default and the count view
                    // unchanged.
                    if (!StringUtil.emptyAll(monitorDetail.total)) {
                        refreshRatingBar();
                        countTv.setText(monitorDetail.total);
                    }
                   
                    myProgressBar.setVisibility(View.GONE);
                    homeBtn.setVisibility(View.VISIBLE);
                	break;
                case DATA_GET_FAILED :
                    ToastFactory.toast(MonitoringPoint.this, R.string.net_error,
                            "info", false);
                    myProgressBar.setVisibility(View.GONE);
                    homeBtn.setVisibility(View.VISIBLE);
                	break;

                case NET_ERROR :
                    ToastFactory.toast(MonitoringPoint.this, R.string.net_error,
                            "info", false);
                    myProgressBar.setVisibility(View.GONE);
                    homeBtn.setVisibility(View.VISIBLE);
                    break;

                case EXIT :
                    BaseApp.exitActivity(TAG);
                    break;

                // Only shows a toast; the progress bar and home button keep their current state.
                case DATA_PARSE_ERROR :
                    ToastFactory.toast(MonitoringPoint.this,
                            R.string.data_error, "error", false);
                    break;

                default : // 默认
                    myProgressBar.setVisibility(View.GONE);
                    homeBtn.setVisibility(View.VISIBLE);
                    break;
            }
        };
    };

    /**
     * 异步获取监控点详细信息
     */
    class GetPointInfoThread implements Runnable {
    	private Map<String, String> params;
        public GetPointInfoThread(HashMap<String, String> params) {
        	// The URL is only logged here; run reads CUR_URL again, so the static value at
        	// execution time is the one requested.
        	Log.d(TAG, "cur-url is :"+CUR_URL);
            this.params=params;
        }
        @Override
        public void run() {
        	hcUtil.connect(CUR_URL,params,
        			HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
						public void execute(String response) {
							Log.d(TAG, "monitor-http -response："+response);
							// An empty body is reported as a network error rather than a parse
							// failure.
							if (StringUtil
									.empty(response)) {
								handler.sendEmptyMessage(NET_ERROR);
								return;
							}
							// Stored before the message is sent, so the handler reads the parsed
							// object when it handles DATA_GET_SUCCESS.
							monitorDetail = (MonitorDetail) GsonUtil
									.json2Object(
											response,
											MonitorDetail.class);
							Log.d(TAG, "monitor-data-response："	+ monitorDetail);
							if (monitorDetail != null) {
								handler.sendEmptyMessage(DATA_GET_SUCCESS);
							}else {
								handler.sendEmptyMessage(DATA_GET_FAILED);
							}
						}
					});
        }
    }
}
