/*
 * Lets the user subscribe to a carrier-specific service by composing an SMS, then checks whether a
 * message was sent and, if so, reports the binding to the server. onCreate runs initBase, initUI,
 * initData and initListen in that order. initBase reads gid and phone_num from the intent, builds
 * the texts, registers the SMS content observer and records the current count of sent messages.
 * Tapping order opens the SMS composer and sets BaseApp.isToSendActivity. On the next resume, a
 * changed count (delivered through handler) triggers the success dialog and a bindVipThread on the
 * pool. A preference flag records observer registration across instances and is cleared in
 * onDestroy.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.SMSContentObserver;
import cn.ixlenia.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**************************************************
 *                 开通增值业务
**************************************************/
public class OpenBusiness extends Activity implements View.OnClickListener {

    private static final String TAG = "OpenBusiness";
    
    private ImageButton backImageButton ;   // 返回
    private ImageButton homeImageView ;     // 首页
    
    private TextView titleTextView ;        // 头部标题
    private TextView nameLableTextView ;    // 名称字样
    private TextView descriptionTextView ;  // 介绍字样
    private TextView businessName;          // 业务名称
    private TextView descriptionContent;    // 业务描述
    private TextView ratesFeatureTextView;  // 费率与特点
    
    private Button orderButton ;            // 定制按钮
    
    private String businessNameStr ;        // 服务名
    private String descriptionContentStr ;  // 服务信息描述
    private String onQuotationMarksStr;     // 引号
    private String downQuotationMarksStr;   // 引号
    private String iStr;                    // 是
    private String operatorsStr;            // 运营商
    private String contentStr;              // 描述内容信息
    
    /**
     * Carrier id string from the intent: "2", "10" and "9" pick the texts in initBase and the SMS
     * target in openBusiness, "10" picks the rate text in initData, and the value is sent
     * unchanged in the bind request.
     */
    private String gid;                     // 获取到的运营商
    /**
     * msgNum is the sent-message count taken once in initBase; msgNumSend starts equal and is
     * overwritten by counts arriving through handler, so onResume reads any difference as a
     * message sent in between.
     */
    private int msgNumSend ;                // 短信发送数量
    private int msgNum ;                    // 短信发送数量
    
    /**
     * Private preferences file whose isRegisterObserver key outlives this activity, so a later
     * instance can see whether an observer is still registered.
     */
    private SharedPreferences preferences;  // 偏好设置
    private SharedPreferences.Editor editor; // 编辑
    
    private SMSContentObserver smsContentObserver;

    /**
     * Runs bindVipThread off the UI thread.
     */
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    
    private HttpConnectionUtil hcUtil;          // 网络链接处理类
    
    /**
     * Shared user singleton; supplies the id for the bind request and carNo, carEengine and
     * carColor for the SMS body.
     */
    private MobileUser mobileUser = MobileUser.getInstance();
    
    /**
     * Number entered on the previous screen, passed as phone_num; used only as the mobile
     * parameter of the bind request.
     */
    private String phoneNum;
    
    // 请求返回值
    private final int SUCCESS = 1;
    private final int FAILED = 2;
    
    //Handler
    private static final int MSG_OUTBOXCONTENT = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initData writes into views looked up by initUI and strings
        // built by initBase, and initListen needs the buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_business_v);
        initBase();
        initUI();
        initData();
        initListen();
    }
    
    /**
     * 初始化
     */
    private void initBase(){
        BaseApp.actManager.putActivity(TAG,this);
        hcUtil = new HttpConnectionUtil();
        preferences = getSharedPreferences("czfw_nav",MODE_PRIVATE);
        editor = preferences.edit();
        Intent i = getIntent();
        gid = i.getStringExtra("gid");
        phoneNum = i.getStringExtra("phone_num");
        // Read from preferences, so a registration still held (onDestroy clears it) or left by an earlier run
        // makes this one skip registering.
        BaseApp.isRegisterObserver = preferences.getBoolean("isRegisterObserver", false);
        // These pieces form descriptionContentStr below: open quote + business name + close quote
        // + the "is" word + carrier name + the fixed content text.
        onQuotationMarksStr = getString(R.string.open_business_on_quotation_marks_txt);
        downQuotationMarksStr = getString(R.string.open_business_down_quotation_marks_txt);
        iStr = getString(R.string.open_business_is_txt);
        contentStr = getString(R.string.open_business_description_content_txt);
        Log.d(TAG, "获取到的运营商："+gid);
        // 根据运营商设置相应的业务名称和运营商名称
        if("2".equals(gid)){
            businessNameStr = getString(R.string.open_business_name_unicom);
            operatorsStr = getString(R.string.open_business_operators_two);
        }else if ("10".equals(gid)) {
            businessNameStr = getString(R.string.open_business_name_telecom);
            operatorsStr = getString(R.string.open_business_operators_three);
        }else if ("9".equals(gid)) {
            businessNameStr = getString(R.string.open_business_name_mobile);
            operatorsStr = getString(R.string.open_business_operators_one);
        }
        // 业务描述内容拼接
        descriptionContentStr = onQuotationMarksStr + businessNameStr
                + downQuotationMarksStr + iStr + operatorsStr + contentStr;
        // The observer is built with this activity's handler, which is what updates msgNumSend.
        smsContentObserver = new SMSContentObserver(this,handler);
        Log.d(TAG, "是否注册了观察者："+BaseApp.isRegisterObserver);
        if(!BaseApp.isRegisterObserver){    // 注册观察者
            Log.d(TAG, "没有注册过观察者");
            registerContentObservers();  
        }else{
            Log.d(TAG, "有注册过观察者");
        }
        // 获取信息
        Uri outSMSUri = Uri.parse("content://sms/sent");
        // Only the row count of the sent-message provider is used; the sort order does not change
        // it, and both counters start at this value so onResume sees no change until a new count
        // arrives.
        Cursor c = getContentResolver().query(outSMSUri, null, null, null, "date desc");
        msgNum = c.getCount();
        msgNumSend = msgNum;
        Log.d(TAG, "短信数量1："+c.getCount());
        // Closed at once because no rows are read.
        c.close();
    }
    
    /**
     * 注册监听者
     */
    private void registerContentObservers(){
        Log.d(TAG, "注册了");
        Uri smsUri = Uri.parse("content://sms");
        // notifyForDescendants is true, so changes under any sms sub-path, such as sent, reach the
        // observer.
        getContentResolver().registerContentObserver(smsUri, true, smsContentObserver);
        // commit writes the flag immediately, so later instances skip registering until onDestroy
        // resets it.
        editor.putBoolean("isRegisterObserver", true);
        editor.commit();
    }
    
    /**
     * 取消注册
     */
    private void unregisterContentObserver(){
        // Called from onDestroy so the observer, constructed with this activity and its handler,
        // stops receiving changes once the activity ends.
        getContentResolver().unregisterContentObserver(smsContentObserver);
    }
    
    /**
     * 初始化UI
     */
    private void initUI(){
        titleTextView = (TextView) findViewById(R.id.nav_title_tv);
        backImageButton = (ImageButton) findViewById(R.id.nav_back_btn);
        homeImageView = (ImageButton) findViewById(R.id.nav_home_btn);
        homeImageView.setVisibility(View.GONE);
        nameLableTextView = (TextView) findViewById(R.id.open_business_name_lable);
        descriptionTextView = (TextView) findViewById(R.id.open_business_description);
        ratesFeatureTextView = (TextView) findViewById(R.id.open_business_rates_feature);
        orderButton = (Button) findViewById(R.id.open_business_order_btn);
        businessName = (TextView) findViewById(R.id.open_business_name);
        descriptionContent = (TextView) findViewById(R.id.open_business_description_content);
        ratesFeatureTextView = (TextView) findViewById(R.id.open_business_rates);
    }
    
    /**
     * 设置数据
     */
    private void initData(){
        titleTextView.setText(R.string.open_business_title_txt);
        businessName.setText(businessNameStr);
        descriptionContent.setText(descriptionContentStr);
        // Only gid "10" gets the alternative rate text; every other value, including null, gets
        // the default.
        if("10".equals(gid)){
            ratesFeatureTextView.setText(getString(R.string.open_business_rates_txt_two));
        }else{
            ratesFeatureTextView.setText(getString(R.string.open_business_rates_txt));
        }
    }
    
    /**
     * 初始化监听器
     */
    private void initListen(){
        backImageButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back and order buttons get this listener in initListen; the home button is
        // hidden.
        switch(v.getId()){
        case R.id.nav_back_btn:
            BaseApp.exitActivity(TAG);
            break ;
        case R.id.open_business_order_btn:
            openBusiness();
            break ;
        }
    }
    
    /**
     * 开通业务
     */
    private void openBusiness(){
        Uri uri = null;
        String sms_mobile = null;
        StringBuffer sms = new StringBuffer();
        // parseInt throws NumberFormatException when gid is null or not numeric; a number other
        // than 9, 2 and 10 leaves sms_mobile null and the buffer empty.
        switch (Integer.parseInt(gid)) {
            case 9:         // 移动
                sms_mobile = "1065866699";
                sms.append("DZCZFW");
                break;
            case 2:         // 联通
                sms_mobile = "106558666";
                sms.append("DZCM");
                break;
            case 10:       // 电信
                sms_mobile = "106597879";
                sms.append("A");
                break;
        }
        // 拼接短信内容
        sms.append(mobileUser.carNo); // 车牌号
        // A non-empty carEengine is appended after "#"; otherwise a colour word is appended,
        // chosen by carColor: "02" and "01" each map to one colour, and anything else, including
        // null, maps to the third. Example: for gid 2, an empty carEengine and carColor "01", the
        // body is the gid-2 prefix + carNo + 黄色.
        if (!StringUtil.empty(mobileUser.carEengine)) { // 车架号
            sms.append("#");
            sms.append(mobileUser.carEengine);
        } else { // 车型、颜色
            if ("02".equals(mobileUser.carColor)) {
                sms.append("蓝色");
            } else if ("01".equals(mobileUser.carColor)) {
                sms.append("黄色");
            } else {
                sms.append("黑色");
            }
        }
        Log.d(TAG, "sms content:" + sms.toString());
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient and sms_body
        // filled in; sending is left to the user.
        uri = Uri.parse("smsto:" + sms_mobile);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", sms.toString());
        startActivity(intent);
        // Set after launching the composer so the next onResume knows it is returning from it and
        // compares counts.
        BaseApp.isToSendActivity = true;
    }
    
    /**
     * 开通成功
     */
    private void dialog(){
        // Success dialog opened from onResume; it cannot be cancelled, so OK, which returns to the
        // home screen through BaseApp.backToHome, is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.open_business_dialog_content)
        .setTitle(R.string.open_business_dialog_title)
        .setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳回到主界面
                        BaseApp.backToHome(OpenBusiness.this);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false); // 返回键无效
        dialog.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On key press, back leaves through BaseApp.exitActivity with this TAG, and the event is
        // still passed to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            BaseApp.exitActivity(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        // Unregistering and resetting the flag lets the next instance register a fresh observer
        // tied to its own handler.
        unregisterContentObserver();
        editor.putBoolean("isRegisterObserver", false).commit();
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // isToSendActivity is true only after openBusiness launched the composer, and it is
        // cleared either way so other resumes skip the check. Example: msgNum is 5 at creation; if
        // handler has since received 6, the counts differ, so the dialog shows, binding starts and
        // BaseApp.isOpenBusiness is set; if the user left without sending, msgNumSend stays 5 and
        // nothing happens.
        if(BaseApp.isToSendActivity){
            if(msgNumSend != msgNum){
                dialog();
                mThreadPool.execute(new bindVipThread());
                BaseApp.isOpenBusiness = true;
            }
            BaseApp.isToSendActivity = false;
        }
    }
    
    /**
     * 获取短信返回后的动作
     */
    private Handler handler = new Handler(){
        // The handler is created while the activity is constructed on the main thread, so its
        // messages run there; for MSG_OUTBOXCONTENT, msg.obj must be an Integer or the cast
        // throws.
        public void handleMessage(Message msg){
            switch(msg.what){
            case MSG_OUTBOXCONTENT:
                msgNumSend = (Integer) msg.obj;
                Log.d(TAG, "短信数量2："+msgNumSend);
                break;
            }
        };
    };
    
    /**
     * 将手机号码与业务相绑定
     */
    private class bindVipThread implements Runnable{

        @Override
        public void run() {
            // Posts the user id, the phone_num number and gid; a reply of "1" or "0" is only
            // logged, and nothing on screen changes.
            Map<String,String> map = new HashMap<String,String>();
            map.put("id", mobileUser.id);
            map.put("mobile", phoneNum);
            map.put("gid", gid);
            hcUtil.connect("http://app-server.example:81/cheyouhui/VipNew/openvip", map,
                    HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
                
                @Override
                public void execute(String response) {
                    Log.d(TAG, "绑定返回值："+response);
                    if(!StringUtil.empty(response)){
                        if("1".equals(response)){
                            Log.d(TAG, "提交成功");
                        }else if("0".equals(response)){
                            Log.d(TAG, "提交失败");
                        }
                    }
                }
            });
        }
    }
}
