/*
 * Shows the current plate's unresolved traffic violations as a list, or a "no records" message
 * when there are none. onCreate queues two background POST requests: the violation query from
 * initPeccancyData and the handling-deadline query from UpdateIllegalDate. Each request's callback
 * only writes a shared field (myIllegals or illegalDate) and posts a message code. The main-thread
 * handler then reads those fields and updates the views. A successful violation response is also
 * stored raw in SharedPreferences, under a key chosen by the user's default1 flag.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.IllegalMonitItemNewOutAdapter;
import cn.ixlenia.app.entities.IllegalData;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.MyIllInfo;
import cn.ixlenia.app.entities.MyIllegalsOut;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 新版本违章view，如果有违章记录就显示违章列表，
 * 没有就显示文字描述。
 */
public class MyIllegalNewPoints extends Activity implements View.OnClickListener {

    public static final String TAG = "MyIllegalNewPoints";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private HttpConnectionUtil hcUtil;
    private TextView titleTv;
    private ImageButton backBtn;
    private ImageButton homeBtn;
    private ListView listView;
    private ProgressBar loadingProBar;
    private TextView downbutton;
    private TextView nodate;
    private String solvedTagStr;
    private String noSolveTagStr;

    /**
     * Format string with four %s slots (position, reason, penalty, monitor detail), read in
     * initData and filled when a share item is picked.
     */
    private static String shareTxt;
    /**
     * Backing list for the adapter; createOrUpdateAdapter replaces it with a fresh list on every
     * rebuild rather than mutating it.
     */
    private ArrayList<MyIllInfo> list;
    private String noPeccancyTag;
    private String noSolvedTag;
    /**
     * Parsed violation response, written by the request callback and read by the handler, so it is
     * null until a response has parsed successfully.
     */
    private MyIllegalsOut myIllegals;
    /**
     * Chooses the empty-state wording in createOrUpdateAdapter: 1 uses noPeccancyTag, any other
     * value uses noSolvedTag.
     */
    private int peccancyState = 1;
    private ArrayList<MyIllInfo> curDataList;
    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Message codes sent to handler by the background requests; they exist only to pick a branch
     * in handleMessage.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int NET_FAILED = 3;
    private static final int GET_SUCCESS = 4;

    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    private IllegalMonitItemNewOutAdapter newAdapter;
    /**
     * Raw deadline text from the lastUpdateTime request, set before GET_SUCCESS is posted.
     */
    private String illegalDate;

    //创建一个Handler
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SUCCESS:
                    loadingProBar.setVisibility(View.GONE);
                    // The cast and size calls throw if myIllegals is still null, for example when
                    // SUCCESS arrives without a parsed response; the catch turns that into FAILED,
                    // which only hides the progress bar.
                    try {
                        curDataList = (ArrayList<MyIllInfo>) myIllegals.info;
                        // A response with no info list shows the fixed message without touching
                        // the list view or the counts.
                        if (curDataList == null) {
                            nodate.setVisibility(View.VISIBLE);
                            nodate.setText("无任何违章记录！继续保持，安全驾驶");
                            break;
                        }
                        createOrUpdateAdapter(curDataList);
                        setTaPpeccancyCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendEmptyMessage(FAILED);
                    }
                    break;
                case NET_FAILED:
                    ToastFactory.toast(MyIllegalNewPoints.this, R.string.net_error, "error");
                    break;
                case FAILED:
                    loadingProBar.setVisibility(View.GONE);
                    break;
                case GET_SUCCESS:
                    Log.d(TAG, "更新截止日期------------" + illegalDate);
                    // Only refreshes curDataList from the latest parsed response; the deadline
                    // itself is logged and not displayed here.
                    try {
                        curDataList = (ArrayList<MyIllInfo>) myIllegals.info;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    loadingProBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_illegal_new_out_points_v);

        // initBase runs before initUI even though it may post SUCCESS, because the handler cannot
        // process that message until onCreate returns and the views have been looked up.
        initBase();
        initUI();
        initData();
        initListen();

    }

    /**
     * Rebuilds the tab caption strings after data arrives: noSolveTagStr gets the size of
     * myIllegals.info, so with three records the %d-style slot becomes 3.
     */
    private void setTaPpeccancyCount() {
        //当前违章条数
        int noSolveCount = myIllegals.info.size();
        Log.e(TAG, "current tab count is :" + noSolveCount);
        noSolveTagStr = getResources().getString(R.string.mlg_no_solve);
        noSolveTagStr = String.format(noSolveTagStr, noSolveCount);
        solvedTagStr = getResources().getString(R.string.mlg_yes_solve);
        solvedTagStr = String.format(solvedTagStr, solvedTagStr);
    }

    /**
     * Counts the combined entries of the month, tmonth and year lists, treating a null list or
     * null curData as 0; for example month 2, tmonth null and year 3 give 5.
     */
    private int getBigListSize(IllegalData curData) {

        int bigDataNum = 0;
        if (curData != null) {
            bigDataNum += curData.month != null ? curData.month.size() : 0;
            bigDataNum += curData.tmonth != null ? curData.tmonth.size() : 0;
            bigDataNum += curData.year != null ? curData.year.size() : 0;
        }
        return bigDataNum;
    }

    /**
     * 基础数据初始化
     */
    private void initBase() {
        BaseApp.actManager.putActivity("MyIllegalNewPoints", this);
        hcUtil = new HttpConnectionUtil();
        //保存数据到本地
        sharedPreferences = this.getSharedPreferences("czfw_nav", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        noPeccancyTag = getString(R.string.mgl_tag_no_peccancy);
        noSolvedTag = getString(R.string.mgl_tag_no_peccancy_two);
        initPeccancyData();
        // Created after initPeccancyData has only queued its work, so list exists before any
        // handler message can reach createOrUpdateAdapter.
        list = new ArrayList<MyIllInfo>();
    }

    private void initUI() {
        titleTv = (TextView) findViewById(R.id.nav_title_tv);
        backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
        homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
        listView = (ListView) findViewById(R.id.mlg_new_list_el);
        loadingProBar = (ProgressBar) findViewById(R.id.mlg_new_loading_pb);

        nodate = (TextView) findViewById(R.id.mlg_new_text_tv01);

    }

    private void initData() {
        homeBtn.setVisibility(View.GONE);

        //设置分享内容
        shareTxt = this.getString(R.string.mtp_share_text);

        //初始化大标题
        noSolveTagStr = getResources().getString(R.string.mlg_no_solve);
        // Captions start at a count of 0 until setTaPpeccancyCount replaces them with the real
        // count.
        noSolveTagStr = String.format(noSolveTagStr, 0);
        solvedTagStr = getResources().getString(R.string.mlg_yes_solve);
        solvedTagStr = String.format(solvedTagStr, 0);

        //查询违章处理截止日期
        mThreadPool.execute(new UpdateIllegalDate());
    }

    /**
     * 根据当前车牌号码设置标题
     */
    @Override
    protected void onResume() {
        // Re-evaluated on every resume, so returning from SwitchCarNum shows the newly chosen
        // plate; vipState 4 falls back to the generic title even when a plate is set.
        if (!StringUtil.emptyAll(mobileUser.carNo) && mobileUser.vipState != 4) {
            titleTv.setClickable(true);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleTv.setText(mobileUser.carNo);
        } else {
            titleTv.setClickable(false);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleTv.setText(R.string.mlg_title);
        }
        super.onResume();
    }

    /**
     * 初始化事件监听
     */
    private void initListen() {
        backBtn.setOnClickListener(this);

        // The title only becomes a tap target for switching plates if a plate was set when the
        // activity was created.
        if (!StringUtil.emptyAll(mobileUser.carNo)) {
            titleTv.setOnClickListener(this);
        }
        homeBtn.setOnClickListener(this);
    }


    /**
     * Builds a three-item chooser and fills shareTxt with the four arguments when an item is
     * tapped; item 0 opens the Weibo send URI, item 1 opens an SMS composer, item 2 opens the
     * system share sheet.
     */
    private void showShareDialog(final String mPosition, final String mReason,
                                 final String mPunish, final String mMonitDetail) {
        String[] items = {"微博分享", "短信分享", "更多"};
        AlertDialog dialog = new AlertDialog.Builder(MyIllegalNewPoints.this).
                setTitle("分享违章点").setIcon(R.drawable.shar_icon).
                setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        Log.d(TAG, "shareText before :" + shareTxt);
                        String shareStr = String.format(shareTxt, mPosition, mReason, mPunish,
                                mMonitDetail);
                        Log.d(TAG, "shareText after:" + shareStr);
                        switch (item) {
                            case 0:
                                // Any failure to start the Weibo URI, including no app handling
                                // that scheme, is reported as a toast instead of crashing.
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri = Uri.parse("sinaweibo://sendweibo?content="
                                            + URLEncoder.encode(shareStr));
                                    intent.setData(uri);
                                    MyIllegalNewPoints.this.startActivity(intent);
                                } catch (Exception e) {
                                    ToastFactory.toast(MyIllegalNewPoints.this, "你没没有安装微博客户端",
                                            "info", false);
                                }
                                break;
                            case 1:
                                Uri uri = Uri.parse("smsto:");
                                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                it.putExtra("sms_body", shareStr);
                                try {
                                    MyIllegalNewPoints.this.startActivity(it);
                                } catch (ActivityNotFoundException e) {
                                    ToastFactory.toast(MyIllegalNewPoints.this, "没有可用的短信应用",
                                            "info", false);
                                }

                                break;
                            case 2:
                                showShareMore(MyIllegalNewPoints.this, shareStr);
                                break;
                        }
                    }

                }).create();
        dialog.show();
    }

    /**
     * 获取所有的分享方式
     *
     * @param context
     * @param title
     */
    public static void showShareMore(Activity context, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        context.startActivity(Intent.createChooser(shareIntent, "选择分享"));
    }

    /**
     * 创建或者更新适配器
     *
     * @param data
     */
    private void createOrUpdateAdapter(ArrayList<MyIllInfo> data) {
        list = new ArrayList<MyIllInfo>() {
        };
        // 不足三条时，不存在的位置按空处理
        boolean isDataEmpty = (data.size() < 1 || data.get(0) == null)
                && (data.size() < 2 || data.get(1) == null)
                && (data.size() < 3 || data.get(2) == null);
        if (!isDataEmpty) {
            Log.d(TAG, "------- has data--------");
            listView.setVisibility(View.VISIBLE);
            // The whole input list is copied only when its first element is present.
            if (data.get(0) != null) {
                list.addAll(data);
            }
            Log.d(TAG, "所有未处理违章" + list.toString());
            newAdapter = new IllegalMonitItemNewOutAdapter(this, list);
            listView.setAdapter(newAdapter);
            Log.d(TAG, "--------list.size()---------" + list.size());
        } else {
            Log.d(TAG, "------- no data--------");
            listView.setVisibility(View.GONE);
            String tag = noPeccancyTag;
            // Without an updatetime the empty-state text is left unchanged, since the tag strings
            // need that time as their format argument.
            if (myIllegals.updatetime != null) {

                if (peccancyState == 1) {
                    tag = noPeccancyTag;
                    tag = String.format(tag, myIllegals.updatetime);
                } else {
                    tag = noSolvedTag;
                    tag = String.format(tag, myIllegals.updatetime);
                }
                nodate.setVisibility(View.VISIBLE);
                nodate.setText(tag);
            }
        }
    }

    /**
     * 物理返回键事件
     */
    private void myBackEvent() {
        // If Main is already registered with the activity manager this page simply closes;
        // otherwise Main is started first so back lands on the home screen.
        if (BaseApp.actManager.containsName("Main")) {
            BaseApp.exitActivity("MyIllegalNewPoints");
        } else {
            Intent it = new Intent(this, Main.class);
            startActivity(it);
            BaseApp.exitActivity("MyIllegalNewPoints");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_btn:
                myBackEvent();
                break;
            case R.id.nav_title_tv:
                // "from" = 2 tells SwitchCarNum which screen opened it.
                Intent it = new Intent(this, SwitchCarNum.class);
                it.putExtra("from", 2);
                startActivity(it);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
    }


    /**
     * 判断是否用缓存中取违章数据还是实时查询
     */
    private void initPeccancyData() {
        // The helper below always returns true, so the live query is the path taken; the else
        // branch just posts SUCCESS against whatever myIllegals holds.
        if (isCurrentNumHaveCacheData()) {
            Log.d(TAG, "-------Http获取违章数据 -------");
            HashMap<String, String> packageMap = new HashMap<String, String>();

            packageMap.put("city_code", mobileUser.cityCode);//城市代码
            packageMap.put("plateNumber", mobileUser.carNo);//车牌号码
            packageMap.put("carNo2", mobileUser.carEengine);
            packageMap.put("userId", mobileUser.id);//userId
            packageMap.put("type", mobileUser.carColor);//车牌颜色 type
            packageMap.put("is_update", "2");
            packageMap.put("is_register", "1");
            packageMap.put("inputcode", "");
            Log.d(TAG, "////////////" + mobileUser.cityCode + ":" + mobileUser.carNo + ":" +
                    mobileUser.carEengine + ":" + mobileUser.id + ":" + mobileUser.carColor + ":");

            // Offline, the query is skipped and FAILED is posted so the progress bar does not spin
            // forever.
            if (NetUtil.isConnected(this)) {
                mThreadPool.execute(new MyIllegalThread(packageMap));
            } else {
                ToastFactory.toast(MyIllegalNewPoints.this, R.string.net_error, "error", false);
                handler.sendEmptyMessage(FAILED);
            }

        } else {
            Log.d(TAG, "-------从缓存中读取违章数据 -------");
            //尝试从内存缓存取数据
            handler.sendEmptyMessage(SUCCESS);
        }
    }

    /**
     * 缓存违章数据到本地
     */
    private void saveIllegalData(String illegalJsonData) {
        Log.d(TAG, "-------缓存违章数据 -------");
        // A fresh editor is taken on each save; default1 equal to "2" selects the second slot, and
        // any other value, null included, selects the first.
        editor = sharedPreferences.edit();

        if ("2".equals(mobileUser.default1)) {
            editor.putString("my_illegal_two_str", illegalJsonData);
        } else {
            editor.putString("my_illegal_one_str", illegalJsonData);
        }
        editor.commit();
    }

    /**
     * 用户是否有缓存记录，目前总是返回 true
     */
    private boolean isCurrentNumHaveCacheData() {
        //先查询当前用户状态
        Log.d(TAG, "缓存用户状态判定 UserInfo---->>" + mobileUser.toString());
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back itself and still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            myBackEvent();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 未处理违章线程
     */
    class MyIllegalThread implements Runnable {

        private Map<String, String> params;

        public MyIllegalThread(HashMap<String, String> packageMap) {
            params = packageMap;
        }

        @Override
        public void run() {

            hcUtil.connect("http://www.appserver.example:81/cheyouhui/Weizhang/Chaxun", params,
                    HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

                        @Override
                        public void execute(String response) {

                            Log.d(TAG, "illegal response：" + response);
                            // An empty body, or a body that does not parse into a model, ends as
                            // FAILED; only a parsed model is cached and reported as SUCCESS.
                            if (!StringUtil.empty(response)) {
                                myIllegals = (MyIllegalsOut) GsonUtil.json2Object(response,
                                        MyIllegalsOut.class);
                                Log.d(TAG, "response model is :" + myIllegals);
                                if (myIllegals != null) {
                                    // The raw JSON is stored rather than the model, and only after
                                    // parsing succeeded, so unparseable text is never cached.
                                    saveIllegalData(response);
                                    handler.sendEmptyMessage(SUCCESS);
                                } else {
                                    Log.d(TAG, "mobile json -- error");
                                    handler.sendEmptyMessage(FAILED);
                                }
                            } else {
                                handler.sendEmptyMessage(FAILED);
                            }
                        }
                    });
        }
    }

    /**
     * 获取违章处理截止日期
     */
    private class UpdateIllegalDate implements Runnable {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            Log.d(TAG, "用户的城市代码:" + mobileUser.cityCode);
            map.put("citycode", mobileUser.cityCode);
            hcUtil.connect("http://www.appserver.example:81/cheyouhui/VersionFour/lastUpdateTime", map,
                    HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

                        @Override
                        public void execute(String response) {
                            Log.d(TAG, "更新违章信息截止时间 ：" + response);
                            // A non-empty body is kept as the deadline text; an empty one shows
                            // the network-error toast via NET_FAILED.
                            if (!StringUtil.empty(response)) {
                                illegalDate = response;
                                handler.sendEmptyMessage(GET_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(NET_FAILED);
                            }
                        }
                    });

        }

    }

}
