/*
 * Activity for booking a shop: it reads the shop id, shop name, agent avatar URL and agent name
 * from the launching intent, then fills the title, greeting and avatar. The save button checks the
 * input and posts name, phone, shop id and a code as a form. The JSON reply is read into
 * JsonHolder, and an empty msg counts as success. The screen registers itself under TAG so that
 * close, back and success can each leave through BaseApp.exitActivity(TAG). onCreate must run
 * initBase before initData, since initData reads the extras and image options that initBase sets.
 */
package cn.ixlenia.app.shops;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.util.ViewUtils;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class  MkOrderShop extends FinalActivity{

	public static final String TAG = "MkOrderShop";
	
	private String  shopId;
	private String  shopName;
	private String  agentAvast;
	private String  agentName;
	private String uName;
	private String tel;
	
	@ViewInject(id = R.id.mosv_name_v) EditText	uNameEt;
	@ViewInject(id = R.id.mosv_tel_v) EditText telNumEt;
	@ViewInject(id = R.id.mosv_avast_v)	ImageView avastIv;
	@ViewInject(id = R.id.mosv_tag_v) TextView orderTagV;
	@ViewInject(id = R.id.mosv_title_tv) TextView titleTv;
	/**
	 * The click attribute makes FinalActivity route taps on both buttons to btnClick.
	 */
	@ViewInject(click = "btnClick", id = R.id.mosv_save_v)	Button   saveBtn;
	@ViewInject(click = "btnClick", id = R.id.mosv_close_btn)	Button closeBtn;
	
	private DisplayImageOptions agentFaceOptions;
	private MobileUser mobileUser = MobileUser.getInstance();
	private boolean isVisibile = true;
	private LoadingDialog mProgressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created on the first connected submission and reused after that.
	 */
	private FinalHttp fh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mk_order_shop_v);
		initBase();
		initData();
		initListen();
	}
	
	@Override
	protected void onResume() {
		// Re-enabled each time the screen comes back, since a submission leaves it disabled.
		saveBtn.setEnabled(true);
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}
	
	private void initBase(){
		// Registering under TAG lets BaseApp.exitActivity(TAG) find and close this screen.
		BaseApp.actManager.putActivity(TAG, this);
		// Any missing extra stays null; initData and validate check each one with StringUtil.empty
		// before use.
		shopId = getIntent().getStringExtra("shop_id");
		shopName = getIntent().getStringExtra("shop_name");
		agentAvast = getIntent().getStringExtra("agent_avast");
		agentName = getIntent().getStringExtra("agent_name");
		initImgLoading();
	}
	
	private void initImgLoading(){
		// Only memory caching is set, so the avatar is not refetched while it stays in that cache.
		agentFaceOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.build();
	}
	
	private void initData(){
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText("正在保存");
		// The greeting is shown only when an agent name was passed, with surrounding spaces
		// trimmed off.
		if(!StringUtil.empty(agentName)){
			String orderTagStr = "HI~ 我是小当家" +agentName.trim()+"请填好手机号码，等我一分钟哦亲，马上联系您！";
			orderTagV.setText( orderTagStr +"");
		}
		if(!StringUtil.empty(agentAvast)){
			// The listener fades the avatar in the first time its URL appears.
			imageLoader.displayImage(agentAvast, avastIv, agentFaceOptions, new AnimateFirstDisplayListener());
		}
		if(!StringUtil.empty(shopName)){
			titleTv.setText(shopName);
		}
	}
	
	private void initListen(){
		
	}

	private boolean validate() {
    	boolean isValid = false;
    	// The shop id is checked first, so a missing id shows the data error even when the phone
    	// field is also empty. The phone is only checked for being empty, not for its format.
    	if(StringUtil.empty(shopId) ){
    		ToastFactory.toast(this, "数据异常", "error");
    	}else if(TextUtils.isEmpty(telNumEt.getText())){
    			 ToastFactory.toast(this, "手机号不能为空", "error");
    		  }else{
    		    isValid = true;
    		  }
    	return isValid;
    }

	public void doOrderAction(){
		if(validate()){
			// Disabling before the request blocks a second tap from sending a duplicate order.
			// Success, failure, the offline branch and onResume re-enable it.
			saveBtn.setEnabled(false);
			ViewUtils.setKeyboardVisible(telNumEt, false);
			AjaxParams params = new AjaxParams();
			// Appending "" turns the Editable into a String.
			params.put("name", uNameEt.getText()+"");
			params.put("tel", telNumEt.getText()+"");
			params.put("shop_id", shopId+"");
			params.put("code", "YOUR_API_CODE");
			// the access code and phone number stay out of the log
			Log.i(TAG, "shop_id=" + shopId);
			doOrder(params);
		}
	}
	
	public void btnClick(View v){
		if(v == saveBtn){
			doOrderAction();
		}else if(v == closeBtn){
			BaseApp.exitActivity(TAG);
		}
	}
	
	private void doOrder(AjaxParams ajaxParams) {
		// When offline, no request is made and this method only dismisses the dialog and
		// re-enables the button.
		if (NetUtil.isConnected(this, null)) {
			if (fh == null) {
				fh = new FinalHttp();
			}
			fh.post("https://www.orders.example/api/order/add_order", ajaxParams,
					new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							saveBtn.setEnabled(false);
							mProgressDialog.show();
							Log.e(TAG,"all is :"+BaseApp.actManager.toString() +"  || size"+BaseApp.actManager.size());
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d(TAG, "返回str:" + t);
							mProgressDialog.dismiss();
							saveBtn.setEnabled(true);
							// Only msg decides the outcome and status is not read. For example,
							// {"msg":"","status":0} counts as success and closes the screen, while
							// {"msg":"full"} shows "full" and keeps the form open. A null holder
							// means the reply could not be parsed.
							JsonHolder tmpHolder = (JsonHolder) GsonUtil.json2Object(t,JsonHolder.class);
							if(tmpHolder != null){
								if(StringUtil.empty(tmpHolder.msg)){
									ToastFactory.toast(MkOrderShop.this,"预定成功", "success",true);
									BaseApp.exitActivity(TAG);
								}else{
									ToastFactory.toast(MkOrderShop.this,tmpHolder.msg, "error");
								} 
							}else{
								ToastFactory.toast(MkOrderShop.this,R.string.data_error, "error");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// Any transport or HTTP failure gets the same generic busy message.
							ToastFactory.toast(MkOrderShop.this,R.string.net_busy,"error");
							mProgressDialog.dismiss();
							saveBtn.setEnabled(true);
							super.onFailure(t, strMsg);
						}
					});
		} else {
			mProgressDialog.dismiss();
			saveBtn.setEnabled(true);
		}
	}
	
	// Fades an image in only the first time its URI is displayed
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so a URI that has already faded in is not animated again by later
		 * instances of this screen while the process lives.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first load of a URI fades in over 500 ms and records the URI; a
				// later load of the same URI just appears.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press first exits through the activity manager, and then the default key handling
		// still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only msg and status are mapped from the reply.
	 */
	class JsonHolder {
		@Expose  public String msg;
	    @Expose  public int status;
	}
}
