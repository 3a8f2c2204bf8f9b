/*
 * Shows the traffic violations for the user's current car number as a list, split into unprocessed
 * and processed sets, and lets each entry be shared. On creation it queues two background POST
 * requests on a thread pool. One fetches the violation records, which Gson parses into MyIllegals;
 * the other fetches the date the data runs to. Both callbacks report through message codes to a
 * Handler, which stamps the date onto the records and rebuilds the list, in whichever order the
 * replies arrive. The toggle button switches between the two sets, and createOrUpdateAdapter
 * flattens the chosen set into the row list that item clicks read from.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.ToggleButton;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.IllegalMonitItemNewAdapter;
import cn.ixlenia.app.entities.IllegalData;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.MyIllegals;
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
 * 违章信息
 */
public class CopyOfMyIllegalPoints extends Activity implements
        View.OnClickListener {

    /**
     * Also the key under which this activity is registered with, and later removed from,
     * BaseApp.actManager.
     */
    public static final String TAG = "MyIllegalPoints";

    private MobileUser mobileUser ;
    private ToggleButton selButton;
    private ImageButton backBtn, homeBtn;

    private TextView titleTv, tagInfoTv, upDataTime;
    private ProgressBar loadingProBar;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private ListView listView; // 数据表
    private IllegalMonitItemNewAdapter newAdapter; // 新适配器


    /**
     * Format string that takes the data cutoff time; shown when the unprocessed set is empty.
     */
    private String noPeccancyTag; // 暂无违章
    /**
     * Format string that takes the cutoff time; shown when the processed set is empty.
     */
    private String noSolvedTag; //暂无已处理违章
    /**
     * Formatted with the unprocessed count: 0 from initData, then the real count after a
     * successful load.
     */
    private String noSolveTagStr; //未处理数
    private String solvedTagStr;  //已处理数

    /**
     * Raw response of the lastUpdateTime request. It is written on the request callback and read
     * by the handler; it stays null until that reply arrives.
     */
    private String illegalDate; // 违章更新截止时间

    /**
     * Parsed response of the peccancy request, assigned in the request callback. It stays null
     * until a parse succeeds, so every UI path checks it before use.
     */
    private MyIllegals myIllegals;

    /**
     * Format string with four placeholders: location, behaviour, fine and detail, in that order,
     * as filled in showShareDialog.
     */
    private static String shareTxt;

    /**
     * Message codes for the handler: SUCCESS and FAILED come from the records request, GET_SUCCESS
     * and NET_FAILED from the cutoff-date request.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int NET_FAILED = 3;
    private static final int GET_SUCCESS = 4;

    private ThreadPoolExecutor mThreadPool;

    private HttpConnectionUtil hcUtil;

    /**
     * Rows currently given to the adapter, so a ListView position indexes straight into it;
     * createOrUpdateAdapter replaces it on each rebuild.
     */
    private ArrayList<HashMap<String, Object>> list;

    /**
     * The set last chosen, as up to four sublists of rows, taken from either leave or solve.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> curDataList;

    //现在标签,
    private int peccancyState;

    /**
     * Starts on tab 1 (unprocessed), which matches the handler loading myIllegals.leave on
     * success.
     */
    public CopyOfMyIllegalPoints() {
        mobileUser = MobileUser.getInstance();
        peccancyState = 1;
        mThreadPool = MyThreadPool.createThreadPool();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_illegal_new_points_v);
        // initBase must run first: it creates hcUtil and loads the empty-state strings before the
        // records request can use them. Handler messages it posts are only handled after onCreate
        // returns, so the views that initUI looks up are ready by then.
        initBase();
        initUI();
        initData();
        initListen();
    }

    // 设置违章数量
    private void setTaPpeccancyCount() {
        // Counts both sets even though only one is shown, so the two labels stay correct whichever
        // tab is active.
        int noSolveCount = getBigListSize(myIllegals.leave);
        int solvedCount = getBigListSize(myIllegals.solve);
        Log.e(TAG,"current tab count is :" +noSolveCount +solvedCount);
        noSolveTagStr = getResources().getString(R.string.mlg_no_solve);
        noSolveTagStr = String.format(noSolveTagStr,noSolveCount);
        solvedTagStr = getResources().getString(R.string.mlg_yes_solve);
        solvedTagStr = String.format(solvedTagStr,solvedCount);

    }

    //动态计算集合大小
    private int getBigListSize(IllegalData data){
        // Adds the sizes of the month, tmonth and year lists and treats null as 0. For example,
        // month with 2 rows, tmonth null and year with 3 rows gives 5; a null data object gives 0.
        int IllegalCount = 0;

        if (data != null){
            IllegalCount += data.month != null?data.month.size():0;
            IllegalCount += data.tmonth != null?data.tmonth.size():0;
            IllegalCount += data.year != null?data.year.size():0;
        }

        return IllegalCount;
    }


    // 初始化Base
    private void initBase() {
        // Registers under TAG so that myBackEvent can later close this screen through
        // BaseApp.exitActivity(TAG).
        BaseApp.actManager.putActivity(TAG, this);
        hcUtil = new HttpConnectionUtil();
        // Private preferences file that saveIllegalData writes the raw records JSON into.
        sharedPreferences = getSharedPreferences("czfw_nav",
                Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        noPeccancyTag = getString(R.string.mgl_tag_no_peccancy);
        noSolvedTag = getString(R.string.mgl_tag_no_peccancy_two);

        // Starts the records load before list exists. The handler runs it later on the UI thread,
        // so list is set by the time any reply is processed.
        initPeccancyData();

        list = new ArrayList<>();

    }

    private void initUI() {
        titleTv = (TextView) findViewById(R.id.dml_title_tv);
        backBtn = (ImageButton) findViewById(R.id.dml_back_btn);
        homeBtn = (ImageButton) findViewById(R.id.dml_home_btn);
        listView = (ListView) findViewById(R.id.mlg_new_list_el);
        loadingProBar = (ProgressBar) findViewById(R.id.mlg_new_loading_pb);
        tagInfoTv = (TextView) findViewById(R.id.mlg_tag_tv);
        upDataTime = (TextView) findViewById(R.id.mlg_new_time_text02);
        selButton = (ToggleButton) findViewById(R.id.mlg_new_but);

    }

    private void initData() {
        homeBtn.setVisibility(View.GONE);
        shareTxt = getString(R.string.mtp_share_text);

        // Labels start at a count of 0 and are overwritten by setTaPpeccancyCount once the records
        // load.
        noSolveTagStr = getResources().getString(R.string.mlg_no_solve);
        noSolveTagStr = String.format(noSolveTagStr,0);
        solvedTagStr = getResources().getString(R.string.mlg_yes_solve);
        solvedTagStr = String.format(solvedTagStr,0);

        // 截止日期
        mThreadPool.execute(new UpdateIllegalDate());

    }

    @Override
    protected void onResume() {
        // A car without a number, or a vipState of 4, gets the plain title with no arrow and no
        // click, so the car switcher can't be opened. Otherwise the car number is shown with an
        // arrow and opens SwitchCarNum. This runs on every resume, so the title follows changes
        // made in that screen.
        if (StringUtil.emptyAll(mobileUser.carNo)|| mobileUser.vipState == 4) {
            titleTv.setClickable(false);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleTv.setText(R.string.mlg_title);
        } else {
            titleTv.setClickable(true);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.doc_title_n, 0);
            titleTv.setText(mobileUser.carNo);
        }
        super.onResume();
    }

    private void initListen() {
        backBtn.setOnClickListener(this);
        // The listener is attached only when a car number exists at creation time; onResume still
        // controls whether the title takes clicks.
        if (!StringUtil.emptyAll(mobileUser.carNo)) {
            titleTv.setOnClickListener(this);
        }
        homeBtn.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent,
                                                                    View view, int position, long id) {
                                                Log.d(TAG, "点击了" + position);
                                                // A position equal to list.size() lies past the last
                                                // data row and is ignored. Other rows supply the
                                                // location (WFDZ), behaviour (WFMS) and maximum fine
                                                // (FKJE_MAX) for the share text, with an empty
                                                // detail.
                                                if (position != list.size()) {
                                                    Log.e(TAG, "current item " + list.get(position).toString());
                                                    String curItemName = list.get(position).get("WFDZ").toString();
                                                    String curItemBehavior = list.get(position).get("WFMS").toString();
                                                    String curItemFine = list.get(position).get("FKJE_MAX").toString();
                                                    showShareDialog(curItemName, curItemBehavior, curItemFine, "");
                                                }
                                            }
                                        }

        );

        selButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked means the unprocessed tab (state 1, myIllegals.leave); unchecked means
                // the processed tab (state 2, myIllegals.solve). The list is hidden first and
                // shown again only when createOrUpdateAdapter finds rows. If no records have
                // loaded yet, it stays hidden.
                if (selButton.isChecked()) {
                    selButton.setBackgroundResource(R.drawable.weizhang_no); //未选中
                    peccancyState = 1;

                    listView.setVisibility(View.GONE);
                    if (myIllegals != null && myIllegals.leave != null){
                        curDataList = myIllegals.leave.getAllData();
                        Log.e(TAG,curDataList.toString());
                        createOrUpdateAdapter(curDataList);
                    }
                } else {
                    selButton.setBackgroundResource(R.drawable.weizhang_yes);
                    peccancyState = 2;
                    listView.setVisibility(View.GONE);

                    if (myIllegals != null && myIllegals.solve != null){
                        curDataList = myIllegals.solve.getAllData();
                        Log.e(TAG,curDataList.toString());
                        createOrUpdateAdapter(curDataList);
                    }
                }
            }
        });
    }


    private void showShareDialog(final String mPosition, final String mReason,
                                 final String mPunish, final String mMonitDetail) {

        CharSequence[] items = {"微博分享","短信分享","更多"};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("分享违章点")
                .setIcon(R.drawable.shar_icon)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Log.d(TAG, "shareText before :" + shareTxt);

                        // Fills shareTxt's four placeholders in order: location, behaviour, fine
                        // and detail.
                        String shareStr = String.format(shareTxt,
                                mPosition, mReason, mPunish,
                                mMonitDetail);
                        Log.d(TAG, "shareText after:" + shareStr);
                        switch (item) {
                            case 0:
                                // Opens the Weibo app's send scheme with the URL-encoded text as
                                // its content parameter. Any exception, including no app handling
                                // the scheme, ends in a toast instead of a crash.
                                try {

                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri
                                            .parse("sinaweibo://sendweibo?content="
                                                    + URLEncoder.encode(shareStr)));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastFactory
                                            .toast(CopyOfMyIllegalPoints.this,
                                                    "你没没有安装微博客户端","info",false);
                                }
                                break;
                            case 1:
                                // An empty smsto: address opens the SMS composer with no recipient
                                // and only the body prefilled.
                                Uri smsToUri = Uri.parse("smsto:");
                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_SENDTO,
                                        smsToUri);
                                intent.putExtra("sms_body", shareStr);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastFactory.toast(CopyOfMyIllegalPoints.this, "没有可用的短信应用",
                                            "info", false);
                                }
                                break;
                            case 2:
                                showShareMore(CopyOfMyIllegalPoints.this, shareStr);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    public static void showShareMore(Activity context, String title) {
        // Plain-text ACTION_SEND wrapped in a chooser, so the user picks any app that accepts
        // shared text. The subject gets a prefix and the body is the bare text.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        context.startActivity(Intent.createChooser(intent, "选择分享"));
    }

    // 创建或者更新适配器
    @SuppressWarnings("unchecked")
    private void createOrUpdateAdapter(ArrayList<ArrayList<HashMap<String, Object>>> data) {

        // The set counts as empty only when its first three sublists are all null; index 3 is not
        // part of this test. Data is read at indices 0 to 3, so the caller must pass at least four
        // slots.
        boolean isDataEmpty = false;
        // A new list object on every call, so the adapter and the item click listener both read
        // the rows of the latest build.
        list = new ArrayList<HashMap<String, Object>>() {
        };
        if (data.get(0) == null &&
                data.get(1) == null &&
                data.get(2) == null) {
            isDataEmpty = true;
        }
        if (!isDataEmpty) {

            Log.d(TAG, "------- has data--------");
            tagInfoTv.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Sublists are added in index order, so rows appear grouped in that order; null
            // sublists are skipped.
            if (data.get(0) != null) {
                list.addAll(data.get(0));
            }
            if (data.get(1) != null) {
                list.addAll(data.get(1));
            }
            if (data.get(2) != null) {
                list.addAll(data.get(2));
            }
            if (data.get(3) != null) {
                list.addAll(data.get(3));
            }
            Log.d(TAG, "所有未处理违章" + list.toString());
            // Drops exactly one row from the end of the joined list. At least one row must be
            // present, or remove(-1) throws; from the SUCCESS handler, that throw is caught and
            // turned into FAILED.
            list.remove(list.size() - 1);

            // A new adapter with the current tab state, so rows are drawn for the set being shown.
            newAdapter = new IllegalMonitItemNewAdapter(this, list,
                    peccancyState);
            listView.setAdapter(newAdapter);
            Log.d(TAG, "--------list.size()---------" + list.size());

        } else {
            Log.d(TAG, "------- no data--------");
            listView.setVisibility(View.GONE);
            tagInfoTv.setVisibility(View.VISIBLE);

            String mTagText = noPeccancyTag;
            String curTag ;
            // With a known cutoff time, the empty message names it and depends on the tab, using
            // noPeccancyTag for state 1 and noSolvedTag for state 2. Otherwise a fixed "no recent
            // records" text is shown.
            if (myIllegals.lasttime != null){

                if (peccancyState == 1) {
                    curTag = noPeccancyTag;
                    curTag = String.format(curTag,myIllegals.lasttime);
                } else {
                    curTag = noSolvedTag;
                    curTag = String.format(curTag,myIllegals.lasttime);
                }
            }else {

                curTag = "近期内没有违章记录";
            }

            tagInfoTv.setText(curTag);

        }

    }

    // 返回操作
    private void myBackEvent() {

        // If Main is still registered, closing this screen returns to it. Otherwise Main is
        // started first, so that going back never leaves the app with no home screen.
        if (BaseApp.actManager.containsName("Main")){

            BaseApp.exitActivity(TAG); // 返回的同时 移除该页面

        }else {
            // 关闭当前页面
            Intent it = new Intent(CopyOfMyIllegalPoints.this, Main.class);
            startActivity(it);
            BaseApp.exitActivity(TAG); // 返回的同时 移除该页面
        }
    }

    // 点击非头部按钮
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dml_back_btn:
                myBackEvent();
                break;
            case R.id.dml_title_tv:

                // The extra "from" = 2 tells SwitchCarNum where it was opened from; the screen
                // slides in from the left.
                Intent it = new Intent(CopyOfMyIllegalPoints.this,
                        SwitchCarNum.class);
                it.putExtra("from", 2);
                startActivity(it);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:

                break;
        }

    }

    // 初始化违章数据
    private void initPeccancyData() {

        // isCurrentNumHaveCacheData returns false, so each load takes the network branch below.
        boolean hasData = isCurrentNumHaveCacheData();

        if (!hasData) { // 缓存里没有数据
            Log.d(TAG, "-------Http获取违章数据 -------");
            HashMap<String, String> params = new HashMap<String, String>();
            // The request is keyed by car number, plate colour and city code, all taken from the
            // shared MobileUser.
            params.put("carNo", mobileUser.carNo);
            params.put("carColor", mobileUser.carColor);
            params.put("citycode", mobileUser.cityCode);

            Log.d(TAG,"request params" +params.toString());

            if (NetUtil.isConnected(CopyOfMyIllegalPoints.this)){
                mThreadPool.execute(new MyIllegalThread(params));
            }else {
                ToastFactory.toast(CopyOfMyIllegalPoints.this,
                        R.string.net_error,"error",false);
                // Without a connection, FAILED is posted at once, so the spinner is hidden and the
                // empty text is shown instead of loading forever.
                handler.sendEmptyMessage(FAILED);
            }
        } else {
            Log.d(TAG, "-------从缓存中读取违章数据 -------");
            handler.sendEmptyMessage(SUCCESS);
        }
    }

    /**
     * Created during construction on the UI thread, so it handles every message there, including
     * those posted from request callbacks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    loadingProBar.setVisibility(View.GONE);
                    try {

                        // The two requests can finish in either order. If the cutoff date arrived
                        // first, it is copied onto both sets and the top-level record here. The
                        // GET_SUCCESS branch covers the opposite order.
                        if (illegalDate != null) {
                            myIllegals.leave.lasttime = illegalDate;
                            if (myIllegals.solve != null) {
                                myIllegals.solve.lasttime = illegalDate;
                            }
                            myIllegals.lasttime = illegalDate;
                        }
                        // Always rebuilds from the unprocessed set, matching the starting tab
                        // state of 1.
                        curDataList = myIllegals.leave.getAllData();
                        createOrUpdateAdapter(curDataList);
                        setTaPpeccancyCount();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while building, such as a null leave set, falls back to the
                        // FAILED display.
                        sendEmptyMessage(FAILED);
                    }

                    break;
                case FAILED:
                    loadingProBar.setVisibility(View.GONE);
                    tagInfoTv.setText("近期内没有违章记录");
                    break;
                case NET_FAILED:
                    ToastFactory.toast(CopyOfMyIllegalPoints.this,
                            R.string.net_error,"error");
                    break;
                case GET_SUCCESS:
                    Log.d(TAG, "更新截止日期------------" + illegalDate);
                    // The date text is shown even before the records load; the records are only
                    // updated if they have already arrived.
                    upDataTime.setText(illegalDate);
                    try {
                        if (myIllegals != null) {
                            // Sets both sets and the top-level record, then rebuilds the
                            // unprocessed list so the empty message shows the new time. Errors,
                            // such as a null solve set, are caught and ignored, so the date label
                            // stays set.
                            myIllegals.leave.lasttime = illegalDate;
                            myIllegals.solve.lasttime = illegalDate;
                            myIllegals.lasttime = illegalDate;
                            curDataList = myIllegals.leave.getAllData();
                            createOrUpdateAdapter(curDataList);
                        }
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

    /**
     * Sends the car parameters as a POST to the peccancy endpoint. The callback checks the
     * response in three steps: an empty response posts FAILED; JSON that parses to null posts
     * FAILED; a parsed object is cached and then posts SUCCESS.
     */
    class MyIllegalThread implements Runnable {
        private Map<String, String> params;

        public MyIllegalThread(final HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public void run() {
            hcUtil.connect("http://www.traffic-service.example:81/cheyouhui/VersionFour/peccancy",
                    params, HttpConnectionUtil.HttpMethod.POST,
                    new HttpConnectionUtil.HttpConnectionCallback() {

                        @Override
                        public void execute(String response) {
                            Log.d(TAG, "illegal response：" + response);

                            if (!StringUtil.empty(response)) {
                                // Assigned before any message is posted, so the handler sees the
                                // new object when it runs.
                                myIllegals = (MyIllegals) GsonUtil
                                        .json2Object(response,
                                                MyIllegals.class);

                                if (myIllegals != null) {

                                    // Cached before SUCCESS is posted, under a key chosen from the
                                    // user's default1 value.
                                    saveIllegalData(response);
                                    handler.sendEmptyMessage(SUCCESS);

                                } else {
                                    Log.d(TAG,"mobile json -- error");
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
     * Posts only the city code. The whole response body is taken as the cutoff-date text; an empty
     * reply posts NET_FAILED, which only shows a toast.
     */
    private class UpdateIllegalDate implements Runnable {

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            Log.d(TAG, "用户的城市代码:" + mobileUser.cityCode);
            map.put("citycode", mobileUser.cityCode);
            hcUtil.connect("http://www.traffic-service.example:81/cheyouhui/VersionFour/lastUpdateTime", map,
                    HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
                        @Override
                        public void execute(String response) {
                            Log.d(TAG, "更新违章信息截止时间 ：" + response);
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

    // 缓存从接口获取的数据
    private void saveIllegalData(String illegalJsonData) {

        Log.d(TAG, "-------缓存违章数据 -------");
        editor = sharedPreferences.edit();
        // A default1 of "2" stores under the second key; any other value, null included, stores
        // under the first. commit writes synchronously on the callback's thread.
        if ("2".equals(mobileUser.default1)) {
            editor.putString("my_illegal_two_str",

                    illegalJsonData);
        } else {
            editor.putString("my_illegal_one_str",

                    illegalJsonData);
        }
        editor.commit();

    }

    // 检测当前车牌的历史数据（缓存已关闭，始终返回 false）
    private boolean isCurrentNumHaveCacheData() {

        // As a result, initPeccancyData never reads stored JSON back and always requests fresh
        // records.
        Log.d(TAG, "关闭缓存");
        return false;

    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            myBackEvent(); // 回到主界面

        }

        return super.onKeyDown(keyCode, keyEvent);
    }
}
