/*
 * Edits the service interval of one upkeep item. It reads the item's name, description, interval
 * time, interval distance and index from the launching Intent and fills the edit fields with them.
 * On save it validates the time and distance fields, posts them with the user id to the server on
 * a pool thread, and reports the outcome to the UI through handler. The save button is disabled
 * while a request runs and is re-enabled on each failure branch. Success closes the screen through
 * BaseApp.exitActivity under the key registered in initBase. Only time and distance are sent; the
 * name and description fields are display only.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 编辑车辆保养项目
 */

public class SetProjectCircleEditor extends Activity implements View.OnClickListener{

    private final static String TAG = "UpkeepProjectEditor";


    /**
     * Timeout code 0x12 (18) is kept apart from the 1, 2 and 3 codes below, so the handler switch
     * can tell the four outcomes apart.
     */
    private final static int REQUEST_TIME_OUT = 0X12;//网络连接超时
    private MobileUser mobileUser = MobileUser.getInstance();
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    private LoadingDialog mProgressDialog;
    /**
     * Message codes the request callback posts to handler; each must stay distinct, or one switch
     * branch would swallow another.
     */
    private final int UPDATE_SUCCESS = 1;
    private final int UPDATE_FAILED = 2;
    private final int NET_FAILED = 3;

    private HttpConnectionUtil hcUtil;

    private EditText pDistanceEt;// 保养间隔公里数
    private EditText pTimeEt;// 保养间隔时间
    private EditText pNameEt, pDescEt;// 保养项目，保养描述
    private ImageButton homeBtn, backBtn;
    private TextView titleTv;
    private String originPtime;// 源保养间隔时间
    private String originPDistance;// 源保养间隔公里数
    private String originPname;// 源保养项目
    private String originPdesc;// 源保养描述
    /**
     * Item id sent as typesNum; SetUpkeepList fills the "pIndex" extra from the server's "type"
     * field for the tapped row.
     */
    private String pIndex;// 保养项目的下标
    /**
     * Written by validate() and read right after it when the request parameters are built, so
     * validate must run first.
     */
    private String pTime, pDistance;// 编辑后的保养间隔时间和公里数
    private Button updateBtn;// 保存编辑的保养项目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_upkeep_v);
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

    /**
     * 初始化基本变量
     */
    private void initBase() {
        // The key "UpkeepProjectEditor" must match every exitActivity call in this class (back
        // button, back key, update success), or those calls would not close this screen.
        BaseApp.actManager.putActivity("UpkeepProjectEditor", this);
        hcUtil = new HttpConnectionUtil();
        // Extra keys must match the ones SetUpkeepList puts on its Intent; a missing extra yields
        // null, and the matching field is filled with null.
        originPtime = getIntent().getStringExtra("pTime");
        pIndex = getIntent().getStringExtra("pIndex");
        originPDistance = getIntent().getStringExtra("pDistance");
        originPname = getIntent().getStringExtra("pName");
        originPdesc = getIntent().getStringExtra("pDes");
    }

    // 初始化UI
    private void initUI() {

        titleTv = (TextView) findViewById(R.id.euk_title_tv);
        backBtn = (ImageButton) findViewById(R.id.euk_back_btn);

        pDistanceEt = (EditText) findViewById(R.id.euk_distance_et);
        pTimeEt = (EditText) findViewById(R.id.euk_time_et);
        pNameEt = (EditText) findViewById(R.id.euk_name_et);
        pDescEt = (EditText) findViewById(R.id.euk_desc_et);
        updateBtn = (Button) findViewById(R.id.euk_save_btn);

    }

    private void initData() {

        titleTv.setText("编辑保养项目");
        pDistanceEt.setText(originPDistance);
        pTimeEt.setText(originPtime);
        pNameEt.setText(originPname);
        pDescEt.setText(originPdesc);
        // Created once here, shown when a request is queued, and dismissed by every handler
        // branch.
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setLoadText("正在提交请稍后...");

    }

    private void initListen() {
        backBtn.setOnClickListener(this);
        // The save button gets its own listener, while the back button goes through this
        // activity's onClick switch.
        updateBtn.setOnClickListener(new UpkeepProjectEditorClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.euk_back_btn:
                BaseApp.exitActivity("UpkeepProjectEditor");
                break;
            default:
                break;
        }
    }

    /**
     * 监听键按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key closes the screen through the shared activity manager and still passes
            // the event on to the default handling.
            BaseApp.exitActivity("UpkeepProjectEditor");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 修改保养间隔数据，请求参数包括：userId 当前用户id，typesNum 当前保养项id，
     * cycleTime 修改后的保养间隔时间，cycleMileage 修改后的保养间隔公里数；
     * 返回结果为 1 时修改成功，其他为修改失败
     */
    class UpkeepProjectEditorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // validate() fails without disabling anything, so the user can correct the fields and
            // tap again.
            if (!validate())
                return;

            // 请求服务器
            updateBtn.setEnabled(false);
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // 构造请求参数
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", mobileUser.id);
            params.put("typesNum", pIndex);
            params.put("cycleTime", pTime);
            params.put("cycleMileage", pDistance);
            Log.e(TAG, "editor-upkeep-project request params :"
                    + params.toString());
            // When offline, no thread is started and no dialog is shown, so the button is
            // re-enabled right here instead of in handler.
            if (NetUtil.isConnected(SetProjectCircleEditor.this)) {
                // 开启线程池,执行线程任务
                mThreadPool.execute(new MyUpkeepProjectEditorThread(params));
                // The dialog is shown after the task is queued, but the task's result is only
                // handled on this thread after this click returns, so show always runs before
                // dismiss.
                mProgressDialog.show();
            } else {
                // 断开网络
                ToastFactory.toast(SetProjectCircleEditor.this,
                        R.string.net_error, "info",false);
                updateBtn.setEnabled(true);
            }
        }

        private boolean validate() {
            boolean valid = false;
            pTime = pTimeEt.getText().toString();
            pDistance = pDistanceEt.getText().toString();

            // Only emptiness is checked; any non-empty text, for example "0" or "abc", passes and
            // is sent as typed.
            if (pTime.length() <= 0) {
                ToastFactory.toast(SetProjectCircleEditor.this, "请输入正确的保养时间间隔",
                        "error");
                pTimeEt.requestFocus();
            } else if (pDistance.length() <= 0) {
                ToastFactory.toast(SetProjectCircleEditor.this, "请输入正确的保养里程间隔",
                        "error");
                pDistanceEt.requestFocus();
            } else {
                valid = true;
            }

            return valid;
        }

    }

    /**
     * 更新保养项目异步线程
     */
    class MyUpkeepProjectEditorThread implements Runnable {

        private Map<String, String> params;

        public MyUpkeepProjectEditorThread(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public void run() {
            // The callback touches no views; it only posts message codes to handler, which does
            // the UI work on the thread that created it.
            hcUtil.connect(
                    "http://www.upkeep.example:81/app/CarMaintenance/modifytype",
                    params, HttpConnectionUtil.HttpMethod.POST,
                    new HttpConnectionUtil.HttpConnectionCallback() {

                        @Override
                        public void execute(String response) {
                            Log.d(TAG,
                                    "editor-upkeep-project   response ："
                                            + response);
                            // A response rejected by isNetResponse counts as a timeout; of the
                            // accepted responses, only the exact string "1" is success, so "0" or
                            // "1 " both become UPDATE_FAILED.
                            if (StringUtil.isNetResponse(response)) {
                                if ("1".equals(response)) {
                                    handler.sendEmptyMessage(UPDATE_SUCCESS);
                                } else {
                                    // 修改失败
                                    handler.sendEmptyMessage(UPDATE_FAILED);
                                }
                            } else {
                                // 超时
                                handler.sendEmptyMessage(REQUEST_TIME_OUT);
                            }

                        }
                    });

        }

    }

    /**
     * Created at field initialisation with no Looper argument, so it is bound to the Looper of the
     * thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    Log.d(TAG, mobileUser.toString());
                    mProgressDialog.dismiss();
                    // Dismissing before exit keeps the dialog from outliving the screen; the
                    // button is left disabled because the screen closes.
                    BaseApp.exitActivity("UpkeepProjectEditor");
                    break;
                case NET_FAILED:
                    ToastFactory.toast(SetProjectCircleEditor.this, R.string.net_error,
                            "error",false);
                    updateBtn.setEnabled(true);
                    mProgressDialog.dismiss();
                    break;
                case UPDATE_FAILED:
                    ToastFactory.toast(SetProjectCircleEditor.this, "修改失败请您稍后在试",
                            "error");
                    updateBtn.setEnabled(true);
                    mProgressDialog.dismiss();
                    break;
                case REQUEST_TIME_OUT:
                    // 请求超时
                    ToastFactory.toast(SetProjectCircleEditor.this,
                            R.string.request_out_time, "error",false);
                    // A timeout shows two toasts in a row: the timeout text, then the generic
                    // failure text.
                    ToastFactory.toast(SetProjectCircleEditor.this, "修改失败请您稍后在试",
                            "error");
                    updateBtn.setEnabled(true);
                    mProgressDialog.dismiss();
                    break;
                default:
                    updateBtn.setEnabled(true);
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };

}
