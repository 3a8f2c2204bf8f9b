/*
 * Shows the detail screen of one shop. The shop passed in the launching intent under "cur_shop"
 * sets the title, address and cover image at once. A GET request keyed by its shop_id then fetches
 * JSON, which Gson turns into a JsonHolder, and doRender spreads it over the price, parking,
 * agent, promotion, facility and description views. onCreate must call initBase first, because the
 * mShop and image options it sets are read later, and initUi before initListen, because the
 * listener is attached to the scrollView that initUi finds. The parsed holder and the agent phone
 * are kept in fields so that btnClick can pass them on, and onScrollChanged swaps a fixed bar and
 * a floating bar as the content scrolls past the top.
 */
package cn.ixlenia.app.shops;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.IntentFactory;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.DPScrollView;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MkShopDetail extends FinalActivity implements DPScrollView.ScrollViewListener{
	public static final String TAG = "ShopDetail";
	
	@ViewInject(id=R.id.msd_shop_avatar_iv,click="btnClick")
	ImageView shopAvatarImg;
	@ViewInject(id=R.id.msd_content_tv)
	TextView shopInfoV;
	@ViewInject(id = R.id.msdv_see_view_tv)
	TextView isSeeViewV;
	@ViewInject(id = R.id.msdv_visitor_tv)
	TextView isSeeVistorV;
	@ViewInject(id = R.id.msdv_zk_tv)
	TextView isOrderFavV;
	@ViewInject(id = R.id.msdv_wine_tv)
	TextView isTakeWineV;
	@ViewInject(id = R.id.msdv_low_cost_tv)
	TextView isLowCostV;
	@ViewInject(id = R.id.msdv_wc_tv)
	TextView isSingleWcV;
	@ViewInject(id=R.id.msdv_surplus_romm_tv)
	TextView navLastRoomV;
	@ViewInject(id=R.id.msdv_arg_tv)
	TextView navArgCostV;
	@ViewInject(id=R.id.msdv_mark_tv)
	TextView navMkParkV;
	@ViewInject(click = "btnClick",id = R.id.msd_fixed_address_tv)
	TextView businessAddressTv;
	@ViewInject(click = "btnClick",id = R.id.msd_float_address_tv)
	TextView fixedAddressTv;
	
	@ViewInject(click = "btnClick",id = R.id.msd_fixed_phone_tv)
	ImageButton businessTelBtn;
	@ViewInject(click = "btnClick",id = R.id.msd_float_phone_tv)
	ImageButton fixedPhoneBtn;
	@ViewInject(click="btnClick",id = R.id.nav_title_tv)
	TextView titleTv;
	@ViewInject(click="btnClick",id = R.id.nav_back_btn)
	ImageButton backBtn;
	@ViewInject(click="btnClick",id = R.id.nav_home_btn)
	ImageButton saveBtn;
	@ViewInject(id = R.id.msd_fixed_bar_ll)
	RelativeLayout spFixedBar;
	@ViewInject(id = R.id.msd_float_bar_ll)
	RelativeLayout spFloatBar;
	@ViewInject(id = R.id.msd_content_ll)
	LinearLayout spContentLayout;
	@ViewInject(id=R.id.msdv_th_c)
	RelativeLayout thInfoV;
	@ViewInject(id=R.id.msdv_zs_c)
	RelativeLayout zsInfoV;
	@ViewInject(id=R.id.msdv_dz_c)
	RelativeLayout dzInfoV;
	@ViewInject(id=R.id.msdv_tj_c)
	RelativeLayout tjInfoV;
	@ViewInject(id=R.id.msdv_mf_c)
	RelativeLayout mfInfoV;
	@ViewInject(id=R.id.msdv_fq_c)
	RelativeLayout fqInfoV;
	@ViewInject(id=R.id.msdv_mf_tv)
	TextView mfInfoContent;
	@ViewInject(id=R.id.msdv_fq_tv)
	TextView fqInfoContent;
	@ViewInject(id=R.id.msdv_th_tv)
	TextView thInfoContent;
	@ViewInject(id=R.id.msdv_zs_tv)
	TextView zsInfoContent;
	@ViewInject(id=R.id.msdv_dz_tv)
	TextView dzInfoContent;
	@ViewInject(id=R.id.msdv_tj_tv)
	TextView tjInfoContent;
	@ViewInject(id=R.id.msdv_nav_sname_tv)
	TextView navMkShopNameV;
	@ViewInject(id=R.id.msdv_agent_icon_iv)
	ImageView agentFaceIv;
	@ViewInject(id=R.id.msdv_agent_back_tv)
	TextView backReplayTv;
	@ViewInject(id=R.id.msdv_agent_deal_tv)
	TextView okDealTv;
	@ViewInject(id=R.id.msdv_agent_title_tv)
	TextView agentNameTv;
	@ViewInject(id=R.id.msdv_devices_cv)
	LinearLayout devicesCv;
	@ViewInject(id=R.id.msdv_agent_cv)
	LinearLayout agentCv;
	@ViewInject(id=R.id.msdv_body_container_ll)
	LinearLayout bodyContainerLl;
	@ViewInject(id=R.id.msdv_progress_pb)
	ProgressBar bodyLoadBar;
	@ViewInject(id=R.id.msdv_shop_info_cv)
	LinearLayout shopInfoCv;
	@ViewInject(id=R.id.msdv_favor_container_ll)
	LinearLayout fabvv;
	@ViewInject(id=R.id.msdv_mk_shop_tel_iv,click="btnClick")
	ImageButton agentTelBtn;
	
	//缓存
	private KV kv;
	/**
	 * Set only in doRender when agent_name is non-empty; while it stays empty, taps on agentTelBtn
	 * do nothing.
	 */
	private String agentTelNum;
	

	/**
	 * Null when the intent has no "cur_shop" extra; initData then sets no shop text and sends no
	 * request.
	 */
	private MKShop mShop;
	private DPScrollView scrollView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions shopCoverOptions;
	private DisplayImageOptions userFaceOptions;
	/**
	 * Stays null until a response parses; until then btnClick sends empty strings for the agent
	 * avatar and name.
	 */
	private JsonHolder mkShopDetail;
	private FinalHttp fh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mk_shop_detal_v);

		initBase();
		initUi();
		initListen();
		initData();
	}

	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		kv = new KV(this);
		mShop = (MKShop) getIntent().getSerializableExtra("cur_shop");
		initImgLoading();
	}

	private void initUi() {
		scrollView =(DPScrollView) findViewById(R.id.details_scroll);
        scrollView.setInsideScrollViewId(R.id.photo_container);
	}

	private void initData() {
		titleTv.setText("商家详情");
		saveBtn.setVisibility(View.GONE);
		if(mShop!=null){
			loadShopCoverImg();
			businessAddressTv.setText(""+mShop.shop_address);
			fixedAddressTv.setText(""+mShop.shop_address);
			titleTv.setText(""+mShop.shop_name);
		}
		// The request is made only when a shop arrived, since its shop_id is the only query key.
		if(mShop!=null) doGetData();
	}

	/**
	 * 填充商家头像
	 */
	private void loadShopCoverImg() {
		// An empty URL is skipped, so the view keeps whatever image the layout gives it.
		if(!StringUtil.empty(mShop.roompic)){
			imageLoader.displayImage(mShop.roompic,  shopAvatarImg,  shopCoverOptions, new AnimateFirstDisplayListener());
		}
	}

	/**
	 * 初始化图片加载配置
	 */
	private void initImgLoading() {
		// Cover images are cached in memory only and have no placeholder, so a failed load leaves
		// the view as it was.
		shopCoverOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().build();
		
		// Agent faces show mk_agent_default while loading, for an empty URI and on failure, and
		// are cached both in memory and on disc.
		userFaceOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.mk_agent_default)
		.showImageForEmptyUri(R.drawable.mk_agent_default)
		.showImageOnFail(R.drawable.mk_agent_default)
		.cacheInMemory().cacheOnDisc().build();
	}

	private void initListen() {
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
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}

	public void btnClick(View v) {
		if (v == backBtn) {
			BaseApp.exitActivity(TAG);
		} else if (v == businessTelBtn || v == fixedPhoneBtn) {
			// Both phone buttons open the same order screen; the agent fields are read from
			// mkShopDetail and fall back to empty strings before data arrives.
			Intent it = new Intent(this,MkOrderShop.class);
			it.putExtra("shop_id", ""+mShop.shop_id);
			it.putExtra("shop_name", ""+mShop.shop_name);
			it.putExtra("agent_avast", ""+(mkShopDetail==null?"":mkShopDetail.avatar));
			it.putExtra("agent_name", ""+(mkShopDetail==null?"":mkShopDetail.agent_name));
			startActivity(it);
		} else if(v == agentTelBtn){
			if(!StringUtil.empty(agentTelNum)){
				Intent it = IntentFactory.getDialIntent(agentTelNum);
				startActivity(it);
			}
		}
	}

	/**
	 * 请求商家详情数据
	 */
	private void doGetData() {
		// The query carries the shop id as a string plus a fixed code parameter.
		AjaxParams params = new AjaxParams();
		params.put("shop_id", mShop.shop_id+"");
		params.put("code", "55d2f4r1PeGTEj27K0lpCHcXu47UAxaJH%2BIjB%2FlzMn5RKx8SvkjS80ixHZEihwiw%2B9YE1SA74ug9Pok7zMeU1Hz5FBlbECJU");
		Log.d(TAG,"http 请求参数 "+params.toString());
		doHttpAction(params);
	}
	
	
	
	/**
	 * http请求
	 * @param params
	 */
	private void doHttpAction(AjaxParams params) {
		// With no connection nothing is requested and no toast is shown, so the body keeps the
		// visibility the layout gives it.
		if (NetUtil.isConnected(this, null)) {
			// Created on first use and reused for later requests from this activity.
			if(fh==null){
				fh = new FinalHttp();
			}
			fh.get("http://www.app-server.example/api/shop/shopshow", params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							bodyLoadBar.setVisibility(View.VISIBLE);
							super.onStart();
						}
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							bodyLoadBar.setVisibility(View.GONE);
							Log.d(TAG,"http 返回MK数据："+t);
							// A null parse result leaves mkShopDetail and the hidden body
							// unchanged and only shows an error toast; on success the body is
							// shown before doRender fills it.
							JsonHolder tmpResult = (JsonHolder) GsonUtil.json2Object(t, JsonHolder.class);
							if (tmpResult != null) {
								mkShopDetail = tmpResult;
								bodyContainerLl.setVisibility(View.VISIBLE);
								Log.e(TAG, "map is " + tmpResult.toString());
								doRender(tmpResult);
							} else {
								ToastFactory.toast(MkShopDetail.this,"数据加载失败，稍后再试", "error");
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							// The progress bar is hidden on failure as well, so it never stays
							// spinning after a finished request.
							bodyLoadBar.setVisibility(View.GONE);
							ToastFactory.toast(MkShopDetail.this,R.string.net_busy, "error");
							super.onFailure(t, strMsg);
						}

					});
		}
	}
	
	
	/**
	 * Each field is written only when non-empty, so missing values keep the layout's default text;
	 * the room count comes from the intent's shop, not from the response.
	 */
	private void doRender(JsonHolder tmpResult) {
		navMkShopNameV.setText(""+mShop.shop_name);//店名标题
		
		if(!StringUtil.empty(mShop.room_count))
		{
			navLastRoomV.setText("剩余包间:"+mShop.room_count);//空包间
		}
		if(!StringUtil.empty(tmpResult.price))
		{
			navArgCostV.setText("人均:¥"+tmpResult.price);//人均
		}
		if(!StringUtil.empty(tmpResult.shop_parking))
		{
			navMkParkV.setText("停车位:"+tmpResult.shop_parking);//停车位
		}
		
		// The agent card appears only with a name; the avatar is loaded only if non-empty, and the
		// reply and deal rates pass through formatStr, so "87.56" shows as "87.6%".
		if(!StringUtil.empty(tmpResult.agent_name)){
			agentCv.setVisibility(View.VISIBLE);
			if(!StringUtil.empty(tmpResult.avatar))
				imageLoader.displayImage(tmpResult.avatar, agentFaceIv, userFaceOptions, new AnimateFirstDisplayListener());
			agentNameTv.setText(tmpResult.agent_name+"");
			backReplayTv.setText(formatStr(tmpResult.process)+"%");
			okDealTv.setText(formatStr(tmpResult.success)+"%");
			agentTelBtn.setClickable(true);
			agentTelNum = tmpResult.phone;
		}
		
		List<MkYkActivityModel> mkYkList = tmpResult.promotions;
		
		if(mkYkList!=null&&mkYkList.size()>0){
			initYhView(mkYkList);
		}
		
		// Facility names must match exactly; each match swaps the left drawable to
		// mk_shop_have_icon, and absent items keep the layout's drawable.
		if(tmpResult.fac!=null&&tmpResult.fac.size()>0){
			if(tmpResult.fac.contains("自带酒水"))
			{
				isTakeWineV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mk_shop_have_icon, 0, 0, 0);
			}
			if(tmpResult.fac.contains("包间最低消费"))
			{
				isLowCostV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mk_shop_have_icon, 0, 0, 0);
			}
			if(tmpResult.fac.contains("观景窗"))
			{
				isSeeViewV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mk_shop_have_icon, 0, 0, 0);
			}
			if(tmpResult.fac.contains("独立卫生间"))
			{
				isSingleWcV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mk_shop_have_icon, 0, 0, 0);
			}
			if(tmpResult.fac.contains("预定有折扣"))
			{
				isOrderFavV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mk_shop_have_icon, 0, 0, 0);
			}
			if(tmpResult.fac.contains("会客区"))
			{
				isSeeVistorV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mk_shop_have_icon, 0, 0, 0);
			}
		}
		
		if(!StringUtil.empty(tmpResult.content)){
			shopInfoCv.setVisibility(View.VISIBLE);
			shopInfoCv.setVisibility(View.VISIBLE);
			shopInfoV.setText(""+tmpResult.content);
		}
		
	}
	/**
	 * Trims and parses the text as a float, then formats it with at least one integer digit and
	 * exactly one decimal, so " 5" gives "5.0". A null or non-numeric input throws inside the try,
	 * and "0" is returned.
	 */
	private String formatStr(String originStr) {
		String afterStr = "0";
		try {
			float lenMeter_float = (Float.valueOf(originStr.trim()).floatValue());
			DecimalFormat fnum = new DecimalFormat("##0.0");
			afterStr = fnum.format(lenMeter_float);
		} catch (Exception e) {
		}
		return afterStr;
	}
	
	/**
	 * 填充优惠活动，按 cat 显示对应的优惠栏
	 * @param mkYkList
	 */
	private void initYhView(List<MkYkActivityModel> mkYkList) {
		// The container is shown for any non-empty list, even if no item matches a known category.
		fabvv.setVisibility(View.VISIBLE);
		for(MkYkActivityModel item:mkYkList)
		{
			if(item!=null&&!StringUtil.empty(item.cat)){
				// An empty content falls back to a fixed placeholder text.
				String content = StringUtil.empty(item.content)?"无优惠活动":item.content;
				View holdV  = null;
				TextView contentV = null;
				// Each cat value matches at most one branch; an unknown cat leaves holdV null, so
				// that item is skipped. A later item with the same cat overwrites the earlier
				// item's text.
				if("特惠".equals(item.cat)){
					holdV = thInfoV;
					contentV = thInfoContent;
				}
				if("赠送".equals(item.cat)){
					holdV = zsInfoV;
					contentV = zsInfoContent;
				}
				if("打折".equals(item.cat)){
					holdV = dzInfoV;
					contentV = dzInfoContent;
				}
				if("特价".equals(item.cat)){
					holdV = tjInfoV;
					contentV = tjInfoContent;
				}
				if("返券".equals(item.cat)){
					holdV = fqInfoV;
					contentV = fqInfoContent;
				}
				if("免费".equals(item.cat)){
					holdV = mfInfoV;
					contentV = mfInfoContent;
				}
				if(holdV!=null&&contentV!=null){
					holdV.setVisibility(View.VISIBLE);
					contentV.setText(""+content);
				}
			}
		}
	}
	
	/**
	 * Holds the parsed response; GsonUtil fills it by field name, so each field name must match
	 * its JSON key.
	 */
	class JsonHolder{
		/*
		 * promotions 折扣信息
		 * 专属经纪人信息
		 */
		@Expose
		public int shop_id;
		@Expose
		public String agent_name;
		@Expose
		public String phone;
		@Expose
		public String price;
		@Expose
		public String avatar;
		@Expose
		public String process;
		@Expose
		public String success;
		@Expose
		public String shop_parking;
		@Expose
		public List<MkYkActivityModel> promotions;
		@Expose
		public ArrayList<String> fac;
		@Expose
		public String content;
		@Override
		public String toString() {
			return "JsonHolder [shop_id=" + shop_id + ", agent_name="
					+ agent_name + "]";
		}
	}
	
	
	/**
	 * One promotion entry: cat selects the row, content fills it, and title is not read here.
	 */
	class MkYkActivityModel{
		@Expose
		public String title;
		@Expose
		public String content;
		@Expose
		public String cat;
	}
	/**
	 * contentTop is the content layout's top relative to the visible area. With the content top at
	 * 600 and the scroll at 650 it is -50, so scrolling down shows the floating bar and hides the
	 * fixed one. Scrolling up restores the fixed bar once contentTop is back at 0 or above.
	 * fixedBottom gives a second trigger when scrolling down: with the fixed bar bottom at 120,
	 * the content top at 600, the float bar bottom at 120 and the scroll at 600, it reaches 0 and
	 * also switches the bars.
	 */
	@Override
	public void onScrollChanged(View paramView, int l, int t, int oldl, int oldt) {
		   int contentTop = spContentLayout.getTop() - scrollView.getScrollY();
           int fixedBottom = spFixedBar.getBottom() + spContentLayout.getTop() - spFloatBar.getBottom() - scrollView.getScrollY();
           if (t > oldt) {
               if (contentTop <= 0) {
                   spFixedBar.setVisibility(View.INVISIBLE);
                   spFloatBar.setVisibility(View.VISIBLE);
               }
               if (fixedBottom <= 0) {
                   spFixedBar.setVisibility(View.INVISIBLE);
                   spFloatBar.setVisibility(View.VISIBLE);
               }
           }else {
               if (contentTop >= 0) {
                   spFixedBar.setVisibility(View.VISIBLE);
                   spFloatBar.setVisibility(View.INVISIBLE);
               }
           }
	}
	
	private boolean isVisibile = true;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After exitActivity the event still goes to super, so the default back handling runs too.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载图片显示监听
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so all listener instances share it: each URI fades in only on its first display
		 * in the process, and later displays appear without animation.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the animation; otherwise the first display fades in over 500 ms.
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
}
