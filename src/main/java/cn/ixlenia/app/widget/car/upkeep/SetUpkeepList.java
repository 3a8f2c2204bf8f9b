/*
 * Lists the user's upkeep items and opens the editor for a tapped item. Each onResume, if online
 * and a user id is set, a pool thread fetches the user's interval list from the server, Gson
 * parses it into mUpkeepArgs, and handler is signalled. On SUCCESS the handler pairs each parsed
 * entry, by position, with the local name and description string arrays into listItem, then
 * installs a new SetUpkeepListAdapter. A row tap passes that row's values to
 * SetProjectCircleEditor as Intent extras. Because onResume refetches, coming back from the editor
 * reloads the list with the saved values.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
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
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class SetUpkeepList extends Activity{

    private final static String TAG = "SetUpkeepList";
    /**
     * Message codes posted by the fetch callback and switched on in handler.
     */
    private final static int SUCCESS = 0X01;
    private final static int FAILED = 0X02;

    private MobileUser mobileUser = MobileUser.getInstance();
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    private HttpConnectionUtil hcUtil;
    private ImageButton backBtn, homeBtn;
    private ProgressBar myPrBar;
    private TextView titleTv;
    private ListView listView;

    /**
     * Stays null until the first SUCCESS. Each map holds pName, pDes, pDistanceArg, pTimeArg and
     * pArgIndex, the keys read by the adapter and by the row click handler.
     */
    public ArrayList<HashMap<String, Object>> listItem; // 存放用于设置保养项目的数据
    /**
     * Assigned in the fetch callback and read by initListData only after handler receives SUCCESS.
     */
    public List<HashMap<String, String>> mUpkeepArgs;// 存放用于保养项目列表数据
    public SetUpkeepListAdapter adapter;// listview适配器

    /**
     * Indexed by the same position as the server list, so the server entries must arrive in the
     * same order as these resource arrays.
     */
    private String[] projectTitle, projectDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_project_list);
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
        // 请求保养参数
        if (NetUtil.isConnected(SetUpkeepList.this)
                && !TextUtils.isEmpty(mobileUser.id)) {
            // The request carries only the user id, and it is sent on every resume, including the
            // return from the editor.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", mobileUser.id);
            Log.d(TAG, "request--params is :" + params.toString());
            // 开启线程池,执行线程任务
            mThreadPool.execute(new GetMyUpkeepArgsThread(params));
        } else {
            // 无网络连接
            if (!NetUtil.isConnected(SetUpkeepList.this)) {
                myPrBar.setVisibility(View.GONE);
                ToastFactory.toast(SetUpkeepList.this, R.string.net_error, "info",false);
            } else {
                myPrBar.setVisibility(View.GONE);
                ToastFactory.toast(SetUpkeepList.this, R.string.no_login, "info",false);
            }
        }
        super.onResume();
    }

    /**
     * 初始化基本变量
     */
    private void initBase() {
        // 添加到全局工作栈
        BaseApp.actManager.putActivity("SetUpkeepList", this);
        hcUtil = new HttpConnectionUtil();
        // The resource arrays supply the row labels; the server supplies only the interval numbers
        // and the type id.
        projectTitle = getResources().getStringArray(R.array.upkeep_names);
        projectDes = getResources().getStringArray(R.array.upkeep_description);
    }

    // 初始化UI
    private void initUI() {
        // 页头
        titleTv = (TextView) findViewById(R.id.nav_title_tv);
        backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
        homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
        myPrBar = (ProgressBar) findViewById(R.id.nav_progress_pb);
        listView = (ListView) findViewById(R.id.stp_list_lv);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        titleTv.setText("保养项目");
        // 隐藏home按钮,显示进度条
        homeBtn.setVisibility(View.GONE);
        myPrBar.setVisibility(View.VISIBLE);

    }

    // 初始化点击事件
    private void initListen() {
        // Home单击
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApp.backToHome(SetUpkeepList.this);
            }
        });

        // 后退按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApp.exitActivity("SetUpkeepList");
            }
        });

        // 列表点击事件，点击跳转到编辑页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions past the end of listItem are ignored. Rows only exist once the adapter
                // is set, and by then listItem has been built.
                if (position < listItem.size()) {
                    String pArgIndex = (String) listItem.get(position).get(
                            "pArgIndex");
                    String pDistanceArg = (String) listItem.get(position).get(
                            "pDistanceArg");
                    String pTimeArg = (String) listItem.get(position).get(
                            "pTimeArg");
                    Intent intent = new Intent(SetUpkeepList.this,
                            SetProjectCircleEditor.class);
                    // These extra keys are the ones SetProjectCircleEditor reads in initBase.
                    // pArgIndex, the server's "type", becomes the editor's typesNum.
                    intent.putExtra("pName", (String) listItem.get(position)
                            .get("pName"));
                    intent.putExtra("pDes", (String) listItem.get(position)
                            .get("pDes"));
                    intent.putExtra("pTime", pTimeArg);
                    intent.putExtra("pDistance", pDistanceArg);
                    intent.putExtra("pIndex", pArgIndex);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * 获取保养项列表的数据
     */
    private void initListData() {

        listItem = new ArrayList<HashMap<String, Object>>();
        // Rows stop at the shorter of the two lists; for example, 10 titles and 12 server entries
        // give 10 rows, and the last two entries are dropped.
        int len = Math.min(projectTitle.length, mUpkeepArgs.size());
        for (int i = 0; i < len; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // An exception stops the remaining puts for that row, for example when projectDes is
            // shorter than projectTitle, but the partly filled map is still added.
            try {
                map.put("pName", projectTitle[i]);
                map.put("pDes", projectDes[i]);
                map.put("pDistanceArg", mUpkeepArgs.get(i).get("cycleMileage"));
                map.put("pTimeArg", mUpkeepArgs.get(i).get("cycleTime"));
                map.put("pArgIndex", mUpkeepArgs.get(i).get("type"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            listItem.add(map);
        }
        // A fresh adapter is built on each successful load; handler installs it on listView right
        // after this returns.
        adapter = new SetUpkeepListAdapter(SetUpkeepList.this, listItem);
    }

    /**
     * 监听键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity("SetUpkeepList");
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Log.d(TAG, "data ---- ok");
                    myPrBar.setVisibility(View.GONE);
                    // The home button stays hidden until data arrives, and it is only shown again
                    // on SUCCESS.
                    homeBtn.setVisibility(View.VISIBLE);
                    // 填充列表数据
                    initListData();
                    listView.setAdapter(adapter);
                    break;
                case FAILED:
                    Log.d(TAG, "data ---- fail");
                    myPrBar.setVisibility(View.GONE);
                    ToastFactory.toast(SetUpkeepList.this, R.string.net_error, "info", false);
                    break;
                default:
                    myPrBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 获取我的保养项目
     */
    class GetMyUpkeepArgsThread implements Runnable {

        private Map<String, String> params;

        public GetMyUpkeepArgsThread(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public void run() {
            hcUtil.connect(
                    "http://www.upkeep.example:81/app/CarMaintenance/typelist",
                    params, HttpConnectionUtil.HttpMethod.POST,
                    new HttpConnectionUtil.HttpConnectionCallback() {
                        @Override
                        public void execute(String response) {
                            Log.d(TAG, "my--upkeep--args--response：" + response);
                            // An empty response, or a body that json2List returns as null, is
                            // reported as FAILED. Otherwise the body is parsed as a list of string
                            // maps keyed cycleMileage, cycleTime and type.
                            if (!StringUtil.empty(response)) {
                                // json2arraylist
                                Type type = new TypeToken<List<HashMap<String, String>>>() {
                                }.getType();
                                mUpkeepArgs = (List<HashMap<String, String>>) GsonUtil.json2List(response, type);
                                if (mUpkeepArgs == null) {
                                    handler.sendEmptyMessage(FAILED);
                                } else {
                                    handler.sendEmptyMessage(SUCCESS);
                                }
                            } else {
                                handler.sendEmptyMessage(FAILED);
                            }
                        }
                    });
        }
    }

}
