/*
 * Collects a phone number, asks the server whether it can be bound to the current user's
 * membership, and routes according to the returned state. The next button validates the input,
 * then doOpenMember posts the number and user id; a loading dialog shows and the button stays
 * unclickable until the request succeeds or fails. On success the JSON reply is parsed into
 * mapResponse, and openMemberSuccessAction reads state, gid and stbid to start BindingSuccess,
 * OpenBusiness or EnterCaptcha, or to show a toast or one of three dialogs. The back button and
 * the back key both leave through BaseApp.exitActivity.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**************************************************
 *                 绑定会员
**************************************************/
public class OpenMember extends Activity implements View.OnClickListener{

    private static final String TAG = "OpenMember";

    // 请求返回值
    private static final int OPEN_SUCCESS = 0;
    private static final int OPEN_FAILED = 1;
    
    // 顶部
    private ImageButton backButton;  // 返回
    private TextView headTextView;   // 标题
    private ImageButton homeButton;  // 首页
    
    private EditText phoneText;      // 手机号输入
    private Button nextButton;       // 下一步
    
    private TextView tagView;        // 提示
    
    private FinalHttp fh;            // 网络请求框架
    
    /**
     * Supplies the id sent with each request and vipState, which decides whether the hint is
     * shown.
     */
    private MobileUser mobileUser = MobileUser.getInstance();   // 用户信息单例
    
    private LoadingDialog loadingDialog;
    
    private Intent intent;           // Intent
    
    private String phoneString;      // 手机号
    /**
     * Dialled by the negative button of all three dialogs; ACTION_DIAL only opens the dialer with
     * the number filled in and does not place the call.
     */
    private String telNumberString = "400-000-0000";  // 电话号码
    
    /**
     * Replaced by the parsed reply on each non-empty successful response, then read by
     * openMemberSuccessAction.
     */
    private Map<String,String> mapResponse;
    
    /**
     * state, gid and stbid are overwritten from each reply; gid and stbid are only forwarded as
     * extras to the next activity.
     */
    private String state;       // 状态
    private String gid;         // 运营商id
    private String stbid;       // 业务id
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initBase must come before any click so loadingDialog and mapResponse exist; initUi must
        // come before initData and initListen, which use the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_member_v);
        
        initBase();
        initUi();
        initData();
        initListen();
    }
    
    /**
     * 初始化UI
     */
    private void initUi(){
        backButton = (ImageButton) findViewById(R.id.nav_back_btn);
        homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
        headTextView = (TextView) findViewById(R.id.nav_title_tv);
        phoneText = (EditText) findViewById(R.id.om_phone_et);
        nextButton = (Button) findViewById(R.id.om_next_btn);
        tagView = (TextView) findViewById(R.id.om_tag_txt);
    }
    
    /**
     * 初始化基本信息
     */
    private void initBase(){
        BaseApp.actManager.putActivity(TAG,this);
        mapResponse = new HashMap<String,String>();
        // One LoadingDialog is created here and reused for every request.
        loadingDialog = new LoadingDialog(this);
    }
    
    /**
     * 设置数据
     */
    private void initData(){
        headTextView.setText(R.string.om_phone_title_txt);
        homeButton.setVisibility(View.GONE);
        // The hint is hidden only when vipState is exactly 2; every other value shows it.
        if(mobileUser.vipState == 2){
            tagView.setVisibility(View.GONE);
        }else{
            tagView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 初始化监听器
     */
    private void initListen(){
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }
    
    /**
     * 无法绑定
     */
    private void showDialogPoint(){
        // Shown for state "8"; unlike the other two dialogs, its positive button only dismisses,
        // leaving the user here to enter another number.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.om_bind_state_nine)
        .setTitle(R.string.open_business_dialog_title)
        .setPositiveButton(R.string.spl_cancel_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.om_bind_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("tel:"+telNumberString);
                        Intent it = new Intent(Intent.ACTION_DIAL,uri);
                        startActivity(it);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false); // 返回键无效
        dialog.show();
    }
    
    /**
     * 不能重复绑定
     */
    private void showDialog(){
        // Shown for state "4"; OK leaves this screen through BaseApp.exitActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.om_bind_state_four)
        .setTitle(R.string.open_business_dialog_title)
        .setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseApp.exitActivity(TAG);
                    }
                }).setNegativeButton(R.string.om_bind_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("tel:"+telNumberString);
                        Intent it = new Intent(Intent.ACTION_DIAL,uri);
                        startActivity(it);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false); // 返回键无效
        dialog.show();
    }
    
    /**
     * 不支持省外
     */
    private void showDialogOutSide(){
        // Shown for state "5"; OK leaves this screen the same way as the state "4" dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.om_bind_state_five)
        .setTitle(R.string.open_business_dialog_title)
        .setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseApp.exitActivity(TAG);
                    }
                }).setNegativeButton(R.string.om_bind_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("tel:"+telNumberString);
                        Intent it = new Intent(Intent.ACTION_DIAL,uri);
                        startActivity(it);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false); // 返回键无效
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.nav_back_btn:
            BaseApp.exitActivity(TAG);
            break ;
        case R.id.om_next_btn:      // 判断是否是会员
            // The loading text is set before validation so it is in place when the request's
            // onStart shows the dialog.
            loadingDialog.setLoadText(R.string.om_dialog_txt);
            if(validate()){
                doOpenMember();
            }
            break ;
        }
    }
    
    /**
     * 验证
     */
    private boolean validate(){
        // Returns true only for non-empty input of at least 11 characters. There is no upper limit
        // and no digit check, so a 12-character entry passes and a 7-character one gets the error
        // toast.
        boolean isRight = false ;
        phoneString = phoneText.getText().toString();
        if(StringUtil.empty(phoneString)){
            ToastFactory.toast(this,R.string.om_toast_tel_null,"info",false);
            return isRight ;
        }else{
            Log.d(TAG, "长度："+phoneString.length());
            if(phoneString.length() < 11){
                ToastFactory.toast(this,R.string.om_toast_tel_error,"error",false);
                return isRight ;
            } else {
                Log.d(TAG, "电话号码正确");
                isRight = true ;
            }
        }
        return isRight ;
    }
    
    /**
     * 判断是否是会员
     */
    private void doOpenMember(){
        // Nothing is posted unless NetUtil.isConnected returns true.
        if(NetUtil.isConnected(this, nextButton)){
            AjaxParams params = new AjaxParams();
            params.put("mobile", phoneString);
            params.put("id", mobileUser.id);
            // Created on the first request and reused for later ones.
            if(fh == null){
                fh = new FinalHttp();
            }
            fh.post("http://app-server.example:81/cheyouhui/Vip/vip", params, new AjaxCallBack<String>() {
                
                @Override
                public void onStart() {
                    loadingDialog.show();
                    // Disabling the button while the request is running prevents a second
                    // submission; onSuccess and onFailure both re-enable it.
                    nextButton.setClickable(false);
                    super.onStart();
                }
                
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    loadingDialog.dismiss();
                    nextButton.setClickable(true);
                    Log.d(TAG, "开通会员返回值："+t);
                    // An empty reply shows a data-error toast and keeps the previous mapResponse.
                    if(!StringUtil.empty(t)){
                        Type type = new  TypeToken<Map<String,String>>(){}.getType();
                        // The TypeToken asks Gson for a Map<String,String>, which the unchecked
                        // cast assumes.
                        mapResponse = (Map<String,String>) GsonUtil.jsonToMap(t, type);
                        Log.d(TAG, "------"+mapResponse.get("state"));
                        openMemberSuccessAction();
                    }else{
                        ToastFactory.toast(OpenMember.this,R.string.data_error,"error");
                    }
                }
                
                @Override
                public void onFailure(Throwable t, String strMsg) {
                    loadingDialog.dismiss();
                    nextButton.setClickable(true);
                    ToastFactory.toast(OpenMember.this,R.string.net_busy,"error");
                    super.onFailure(t, strMsg);
                }
            });
        }
    }
    
    /**
     * 开通会员成功后的动作
     */
    private void openMemberSuccessAction(){
        // state is compared against "1" to "8" in separate ifs; because it holds one value, at
        // most one branch runs, and any other value, including null from a missing key, does
        // nothing. States 1 to 3 start another activity and finish this one, so back does not
        // return here. States 4, 5 and 8 show dialogs, 7 shows a toast, and 6 is only logged.
        state = mapResponse.get("state");
        gid = mapResponse.get("gid");
        stbid = mapResponse.get("stbid");
        if("1".equals(state)){
            Log.d(TAG, "状态1");
            // 提交成功
            intent = new Intent(this,BindingSuccess.class);
            intent.putExtra("gid", gid);
            startActivity(intent);
            finish();
        }
        if("2".equals(state)){  // 不是vip开通vip
            Log.d(TAG, "开通业务");
            // OpenBusiness needs phone_num for its later bind request as well as gid.
            intent = new Intent(this,OpenBusiness.class);
            intent.putExtra("gid", gid);
            intent.putExtra("phone_num", phoneString);
            Log.d(TAG, "运营商："+gid);
            ToastFactory.toast(this, R.string.om_toast_not_vip, "info",false);
            startActivity(intent);
            finish();
        }
        if("3".equals(state)){  // 验证码：
            Log.d(TAG, "验证码");
            // Unlike the other routes, EnterCaptcha also receives stbid.
            intent = new Intent(this,EnterCaptcha.class);
            intent.putExtra("phone_num", phoneString);
            intent.putExtra("gid", gid);
            intent.putExtra("stbid", stbid);
            startActivity(intent);
            finish();
        }
        if("4".equals(state)){  // 不能重复绑定
            Log.d(TAG, "不能重复绑定");
            showDialog();
        }
        if("5".equals(state)){  // 不支持省外绑定
            Log.d(TAG, "不支持省外绑定");
            showDialogOutSide(); 
        }
        if("6".equals(state)){  // 不支持电信
            Log.d(TAG, "不支持电信");
        }
        if("7".equals(state)){
            Log.d(TAG, "手机号输入错误");
            ToastFactory.toast(this, R.string.om_bind_state_seven, "info", false);
        }
        if("8".equals(state)){
            Log.d(TAG, "无法绑定");
            showDialogPoint();
        }
    }
    
    /* 跳回到前一界面 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On key press, back leaves through BaseApp.exitActivity, and the event still reaches the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            BaseApp.exitActivity(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }
}
