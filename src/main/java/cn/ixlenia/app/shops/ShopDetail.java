/*
 * Shows one shop's detail page: the Shop passed in the launching intent fills the title, addresses
 * and logo at once, then a POST to the detail endpoint fills the service text, an optional
 * promotion and the latest comment. Clicks on bound views go through btnClick, which sends them by
 * view identity to dialing, the comment screen or the map screen. A scroll listener swaps a fixed
 * bar for a floating bar as the content section passes the top of the scroll view. The onCreate
 * steps must run in their order, because later steps use state the earlier ones set.
 */
package cn.ixlenia.app.shops;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.Comment;
import cn.ixlenia.app.ui.ShopComment;
import cn.ixlenia.app.ui.ShopNav;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.IntentFactory;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.DPScrollView;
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

/**
 * The activity is its own scroll listener, so onScrollChanged receives every scroll of the detail
 * view once initListen registers it.
 */
public class ShopDetail extends FinalActivity implements DPScrollView.ScrollViewListener {

	public final static String TAG = "ShopDetail";
	//悬浮栏
	@ViewInject(id = R.id.sd_float_bar_ll)
	RelativeLayout spFloatBar;
	
	@ViewInject(id = R.id.sd_content_ll)
	LinearLayout spContentLayout;
	
	@ViewInject(id = R.id.sd_fixed_bar_ll)
	RelativeLayout spFixedBar;
	
	//头部栏
	@ViewInject(click = "btnClick", id = R.id.nav_back_btn)
	ImageButton backBtn;
	@ViewInject(click = "btnClick", id = R.id.nav_title_tv)
	TextView titleTv;
	@ViewInject(click = "btnClick", id = R.id.nav_home_btn)
	ImageButton saveBtn;
	
	//头像 
	@ViewInject(click = "btnClick", id = R.id.sd_shop_avatar_iv)
	ImageView shopAvatarImg;
	private DisplayImageOptions shopCoverOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	//服务内容
	@ViewInject(id = R.id.sd_content_tv)
	TextView serviceBodyTv;
	
	
	//优惠信息
	@ViewInject(click = "btnClick", id = R.id.sdv_favor_activity_tv)
	TextView favorContentTv;
	@ViewInject(click = "btnClick", id = R.id.sd_favor_time_tv)
	TextView favorTimeTv;
	
	//网点电话
	@ViewInject(click = "btnClick", id = R.id.sd_fixed_phone_tv)
	ImageButton businessTelBtn;
	
	@ViewInject(click = "btnClick", id = R.id.sd_float_phone_tv)
	ImageButton fixedPhoneBtn;
	//业务详细地址
	@ViewInject(click = "btnClick", id = R.id.sd_fixed_address_tv)
	TextView businessAddressTv;
	
	@ViewInject(click = "btnClick", id = R.id.sd_float_address_tv)
	TextView fixedAddressTv;
	
	@ViewInject(click = "btnClick", id = R.id.sd_address_two_tv)
	TextView businessAddressTwoTv;
	
	//用户最新评论
	@ViewInject(id = R.id.sdv_face_iv)
	ImageView commentFace;
	
	@ViewInject(id = R.id.sdv_des_iv)
	TextView commentCommentTv;
	
	@ViewInject(id = R.id.sdv_name_iv)
	TextView commentNameTv;
	
	@ViewInject(id = R.id.sdv_year_iv)
	TextView commentTimeTv;
	
	/**
	 * Read from the launching intent; when the extra is missing it stays null and initData skips
	 * the logo, texts and request.
	 */
	private Shop mShop;
	
	@ViewInject(click = "btnClick", id = R.id.sdv_comment_v_ll)
	LinearLayout commentViewBtn;
	/**
	 * Created on the first request and reused for later ones.
	 */
	private FinalHttp fh;
	private KV kv;
	
	@ViewInject(id = R.id.sdv_comment_item_v_rl)
	RelativeLayout commentItemContainerRl;
	
	@ViewInject(id = R.id.sdv_no_comment_tv)
	TextView noCommentTagTv;
	
	/**
	 * Comment avatars are cached in memory and on disc, while the shop logo options only cache in
	 * memory.
	 */
	private DisplayImageOptions userFaceOptions;
	
	/**
	 * Set true in onResume and false in onPause.
	 */
	private boolean isVisibile = true;//界面状态
	
	@ViewInject(id = R.id.sdv_progress_pb)
	ProgressBar bodyLoadBar;
	
	//信息展示
	@ViewInject(id = R.id.sdv_favor_container_ll)
	LinearLayout favorContainerLl;
	
	@ViewInject(id = R.id.sdv_body_container_ll)
	LinearLayout bodyContainerLl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detal_v);
		
		// initBase must come first because it reads mShop and builds the image options initData
		// uses; initListen must follow initUi because it registers on scrollView, which initUi
		// assigns.
		initBase();
		initUi();
		initListen();
		initData();
	}
	
	private void initBase(){
		// Registered under the key "ShopDetail", the same key btnClick and onKeyDown pass to
		// BaseApp.exitActivity.
		BaseApp.actManager.putActivity("ShopDetail", this);
		kv = new KV(this);
		
		mShop = (Shop)getIntent().getSerializableExtra("cur_shop");
		
		
		initImgLoading();
	}
	
	private void initUi(){
		scrollView = (DPScrollView) findViewById(R.id.details_scroll);
		scrollView.setInsideScrollViewId(R.id.photo_container);
	}
	
	private void initData(){
		titleTv.setText("商家详情");
		saveBtn.setVisibility(View.GONE);
		// Without a shop the title keeps the generic text set above and no request is sent.
		if(mShop != null){
			loadShopCoverImg();
			// Concatenating with "" turns the field into a String, so a null field shows the text
			// null.
			businessAddressTwoTv.setText(mShop.Business_dress+"");
			businessAddressTv.setText(mShop.Business_dress + "");
			fixedAddressTv.setText(mShop.Business_dress + "");
			titleTv.setText(mShop.Business_name + "");
		}
		
		if(mShop != null) doGetData();
	}
	
	private void loadShopCoverImg(){
		//加载商户图标
		String tmpPic = "http://www.app-host.example/public/upload/"+mShop.Business_logo_url + "/" + 
						ScreenUtil.getPicType(BaseApp.screenTypes) + "/" + mShop.Business_logo_name;
		//通过类型为商户图片设置相应的大小
		imageLoader.displayImage(tmpPic, shopAvatarImg, shopCoverOptions,new AnimateFirstDisplayListener());
		
	}
	
	
	private void initImgLoading(){
		shopCoverOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.build();
		userFaceOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	}
	
	private void initListen(){
		scrollView.setScrollViewListener(this);
	}
	
	@Override
	protected void onResume() {
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isVisibile = false;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**
	 * Matches the clicked view by reference; bound views with no branch here, such as the title,
	 * avatar and promotion texts, do nothing.
	 */
	public void btnClick(View v){
		
		
		if(v == backBtn){
			BaseApp.exitActivity("ShopDetail");
		}else if(v == businessTelBtn || v == fixedPhoneBtn){
			// Both phone buttons dial Business_tele through the intent IntentFactory builds.
			Intent it = IntentFactory.getDialIntent(mShop.Business_tele+"");
			startActivity(it);
		}else if(v == commentViewBtn){
			Log.d(TAG, "shop_detail is :  " + mShop.toString());
			//进入评论页面
			Intent intent = IntentFactory.getDialIntent(mShop.Business_tele + "");
			intent.putExtra("shop_id", mShop.Business_id + "");
			intent.putExtra("shop_name", mShop.Business_app);
			intent.putExtra("shop_type", mShop.Business_type_code);
			intent.putExtra("shop_lon", mShop.Business_Longitude_new);
			intent.putExtra("shop_lat", mShop.Business_Latitude_new);
			intent.setClass(this, ShopComment.class);
			startActivity(intent);
		}else if(v == businessAddressTv || v == fixedAddressTv){
			//进入地图模式
			Intent intent = new Intent(this,ShopNav.class);
			intent.putExtra("business_name", mShop.Business_app);
			intent.putExtra("business_address", mShop.Business_dress);
			intent.putExtra("business_tel", mShop.Business_tele);
			intent.putExtra("business_lat", mShop.Business_Latitude_new);
			intent.putExtra("business_lon", mShop.Business_Longitude_new);
			startActivity(intent);
		}
		
	}
	
	private void doGetData(){
		AjaxParams params = new AjaxParams();
		// Sends the shop id and a fixed type of "a" as form parameters.
		params.put("id", mShop.Business_id + "");
		params.put("type","a");
		Log.d(TAG, "http 请求参数 "+ params.toString());
		doHttpAction(params);
	}
	
	private void doHttpAction(AjaxParams params){
		//有网络连接
		if(NetUtil.isConnected(this, null)){
			//初始化重复调用
			if(fh == null){
				fh = new FinalHttp();
			}
			fh.post("http://www.app-host.example:81/cheyouhui/BusinessUser/androidDetails", params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					bodyLoadBar.setVisibility(View.VISIBLE);
					super.onStart();
				}
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					bodyLoadBar.setVisibility(View.GONE);
					Log.d(TAG, "http 返回数据：" + t);
					// A null parse result or a missing info object counts as failure and shows the
					// error toast; the body container becomes visible only on success.
					JsonHolder tmpHolder = GsonUtil.json2Object(t, JsonHolder.class);
					if(tmpHolder != null && tmpHolder.info != null){
						bodyContainerLl.setVisibility(View.VISIBLE);
						
						serviceBodyTv.setText(tmpHolder.info.Business_content+"");
						//优惠活动
						if(!StringUtil.empty(tmpHolder.info.Business_activity_content)){
							favorContainerLl.setVisibility(View.VISIBLE);
							favorContentTv.setText(tmpHolder.info.Business_activity_content+"");
							favorTimeTv.setText("优惠截止时间：" + tmpHolder.info.endtime);
						}else{
							favorContainerLl.setVisibility(View.GONE);
						}
						
						// Without a comment object the comment item and the no-comment label keep
						// the visibility they had.
						if(tmpHolder.comment != null){
							commentItemContainerRl.setVisibility(View.VISIBLE);
							noCommentTagTv.setVisibility(View.GONE);
							initCommentBody(tmpHolder.comment);
						}
						
					}else{
						ToastFactory.toast(ShopDetail.this, "数据加载失败，稍后再试", "error");
					}
					
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// The spinner is hidden on failure as well, so it never stays on after a
					// finished request.
					bodyLoadBar.setVisibility(View.GONE);
					ToastFactory.toast(ShopDetail.this, R.string.net_busy, "error");
					super.onFailure(t, strMsg);
				}
			});
		}
	}
	
	
	private void initCommentBody(Comment curComment){
		/**
		 * 加载头像
		 * 加载名字
		 * 加载评论时间
		 * 加载评论内容
		 */
		if(!StringUtil.empty(curComment.source_avatar)){
			imageLoader.displayImage(curComment.source_avatar, commentFace, userFaceOptions,new AnimateFirstDisplayListener());
		}else{
			commentFace.setImageResource(R.drawable.car_default);
		}
		
		// Any other value, null included, gets the female icon, since "1".equals never throws on
		// null.
		if("1".equals(curComment.source_sex)){//1表示男性
			commentNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0); 
		}else{
			commentNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0); 
		}
		
		commentTimeTv.setText(curComment.createtime);
		commentNameTv.setText(curComment.source_pet_name);
		String content = curComment.Business_comment_content;
		//添加@用户，并将前缀单独变色
		if(!StringUtil.emptyAll(curComment.purpose_pet_name)){
			// The span covers "对@", the name and "说", three characters plus the name: for the name
			// "Tom" length is 6, coloring "对@Tom说" and leaving the colon and the comment
			// uncolored.
			int length = (curComment.purpose_pet_name.length()+3);
			Log.d("ShopDetail", "pet_name length: "+length);
			content = "对@"+curComment.purpose_pet_name+"说:"+content;
			Log.d("ShopDetail", "content: "+content);
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			style.setSpan(new ForegroundColorSpan(0xff6fa5d6),  0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  
			commentCommentTv.setText(style);    
		}else{
			commentCommentTv.setText(content);    
		}

	}
	

	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of already shown URIs is shared by every listener
		 * instance and every load callback for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so the next successful load of that
			// URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Parsing target for the detail response: info holds the shop fields, comment the latest
	 * comment, and either may be absent.
	 */
	class JsonHolder{
		@Expose
		public ShopDetailAll info;
		@Expose
		public Comment comment;
		@Override
		public String toString() {
			return "JsonHolder [info=" + info + ", comment=" + comment + "]";
		}
	}
	
	
	/*----------------------------滚动监听--start-------------------------*/
	private DPScrollView scrollView;
	
	@Override
	public void onScrollChanged(View paramView, int scrollX, int scrollY,int oldScrollX, int oldScrollY) {
		// Distance from the top of the visible area to the content section; zero or less means the
		// section has reached or passed the top, e.g. top 400 and scroll 420 give -20.
		int second = spContentLayout.getTop() - scrollView.getScrollY();
		// Same distance shifted by the fixed bar's bottom minus the floating bar's bottom, so the
		// swap can also trigger when the bars line up.
		int third = spFixedBar.getBottom() + spContentLayout.getTop() - spFloatBar.getBottom() - scrollView.getScrollY();
		
		// While scrolling down, either threshold hides the fixed bar and shows the floating one.
		if(scrollY > oldScrollY){
			//若未使用该规则进行判断，若滚动到底部后，下划显示悬浮框，再向上滑，会在下次向上滑的时候显示悬浮框
			//现在用该规则随即隐藏
			if(second <= 0){
				spFixedBar.setVisibility(View.INVISIBLE);
				spFloatBar.setVisibility(View.VISIBLE);
			}
			if(third <= 0){
				spFixedBar.setVisibility(View.INVISIBLE);
				spFloatBar.setVisibility(View.VISIBLE);
			}
		}else{
			// While scrolling up, the fixed bar returns once the content section is back at or
			// below the top.
			if(second >= 0){
				//第二个布局刚刚消失
				spFixedBar.setVisibility(View.VISIBLE);
				spFloatBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removes the registered activity on back before the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity("ShopDetail");
		}
		return super.onKeyDown(keyCode, event);
	}
	/*----------------------------滚动监听--end-------------------------*/
}
