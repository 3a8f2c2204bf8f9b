/*
 * Shows the detail screen for one item named by the "hai_id" extra: a header image, address and
 * phone bars, a synopsis area and the newest comment, and it opens the navigation, dialer or
 * comment screens on tap. onCreate binds the views first, then reads the extras and preferences,
 * then starts three pooled tasks that fetch the detail, fetch comments and report the visit. Their
 * HTTP callbacks store results in shared fields (shopDetail, comment, business_avatar) and post a
 * message code to the handler, which makes the matching view changes on the main thread. The
 * header image comes from local storage when a copy is there; otherwise it is downloaded only on
 * Wi-Fi, with auto-load on, or after the user taps it. Scrolling swaps a fixed address bar for a
 * floating one once the content area reaches the top.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.ShopDetail;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.DPScrollView;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Acts as the click listener for every tappable view and as the scroll listener, so onClick
 * dispatches by view id and onScrollChanged by scroll position.
 */
public class HandleAnnuaIllegalV extends Activity implements View.OnClickListener, DPScrollView.ScrollViewListener {
	private static final String TAG = "HandleAnnuaIllegalV";
	/**
	 * Pool that runs the detail, comment, visit-report and image-download tasks off the main
	 * thread.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();

	private TextView mTextView;
	private ImageButton backBtn, homeBtn;
	private ImageView haiAvatarImg;
	private ImageButton haiTelBtn, haiNoTelBtn, fixedPhoneBtn, fixedNoPhoneBtn;
	private LinearLayout haiContentLayout, haiSiteSynopsisLayout,
			haiRequiredMaterialsLayout;
	private TextView haiSiteSynopsisContentTv, haiWarmTipContentTv; // 场地简介
	private LinearLayout commentLayout; // 评论布局
	private View commentLine; // 评论线条
	private LinearLayout commentContentLayout, commentTipsLayout;
	private ImageView avatarImg, sexImg;
	private TextView fixedAddressTv, sourceTv, purposeTv, timerTv, contentTv,
			contentFromTv;
	// ===========创建浮动导航栏==============
	private RelativeLayout haiFixedBar, haiFloatBar;
	private TextView haiAddressTv;
	private DPScrollView scrollView;
	private ProgressBar contentProgressBar, imgProgressBar;

	private boolean isWifiActive;
	private Drawable business_avatar;
	private HttpConnectionUtil hcUtil;
	private SharedPreferences sharedPreferences;
	private Intent intent;
	/**
	 * haiId and type come from the launching intent; imgType is the picture type chosen from the
	 * screen and sent with the detail request.
	 */
	private String userId, haiId, imgType, type;
	private double lat, lon;
	private ShopDetail shopDetail = null;
	private ArrayList<Comment> commentList;
	private Comment comment;
	/**
	 * isClickLoadImg becomes true on the first tap on the header image and lets initBusiBigImg
	 * download it without Wi-Fi or auto-load; it also stops later taps from starting another load.
	 */
	private boolean isClickLoadImg = false, isAutoLoadImg = false;
	private MobileUser mobileUser = MobileUser.getInstance();
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Page values sent with the comment request; nothing here changes them, so only that one page
	 * is ever requested.
	 */
	private String commentPage = "1";
	private String commentPageNum = "1";

	/**
	 * Message codes posted by the worker tasks; handleMessage switches on them, so each must stay
	 * distinct.
	 */
	private final int SUCCESS = 0, FAILED = 1, GET_COMMENT_SUCCESS = 2,
			GET_COMMENT_FAILED = 3, IMG_PROGRESS_GONE = 4,
			LOAD_BUSI_IMG_SUCCESS = 5, LOAD_BUSI_IMG_FAILED = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handle_annua_illegal_v);
		// initUI must run first because initBase shows contentProgressBar, and initData and
		// initListen read the flags that initBase sets, so this order has to stay.
		initUI();
		initBase();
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

	private void initBase() {
		// Registers under the same key that the back button and the back key pass to
		// BaseApp.exitActivity.
		BaseApp.actManager.putActivity("HandleAnnuaIllegalV", this);
		intent = new Intent();
		hcUtil = new HttpConnectionUtil();
		// A missing extra gives null, which still passes the check below and starts the tasks.
		haiId = getIntent().getStringExtra("hai_id");
		type = getIntent().getStringExtra("type");
		Log.d(TAG, "用户信息：" + mobileUser + "----------" + haiId + "-----------"
				+ type);
		userId = mobileUser.id;
		sharedPreferences = getSharedPreferences("czfw_nav", Context.MODE_PRIVATE);
		// Coordinates are stored as floats and widened to double; both default to 0 when never
		// saved, and only the visit report sends them.
		lat = sharedPreferences.getFloat("lat", 0);
		lon = sharedPreferences.getFloat("lon", 0);
		// Auto-loading images defaults to on when the preference was never written.
		isAutoLoadImg = sharedPreferences.getBoolean("sys_auto_receive_img", true);
		isWifiActive = NetUtil.checkIsWifiActive(this);
		Log.d(TAG, "wifi state:" + isWifiActive);
		asyncImageLoader = new AsyncImageLoader();
		imgType = ScreenUtil.getPicType(BaseApp.screenTypes);
		Log.e(TAG, "imgType-----------11111111----"+imgType);
		// The three tasks run concurrently and in no set order; the detail and comment replies
		// reach the UI only through handler messages.
		if (!"".equals(haiId)) {
			contentProgressBar.setVisibility(View.VISIBLE);
			mThreadPool.execute(new BusinessDetailThread());
			// 开启评论线程
			mThreadPool.execute(new BusinessCommentThread());
			// 上报用户轨迹
			mThreadPool.execute(new accessTrackThread());
		}
	}
	private void initUI() {
		mTextView = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		haiAvatarImg = (ImageView) findViewById(R.id.hai_avatar_iv);
		imgProgressBar = (ProgressBar) findViewById(R.id.hai_img_progress);
		haiContentLayout = (LinearLayout) findViewById(R.id.hai_content_ll);
		// 导航栏绑定
		haiFixedBar = (RelativeLayout) findViewById(R.id.hai_fixed_bar_ll);
		haiAddressTv = (TextView) findViewById(R.id.hai_fixed_address_tv);
		haiTelBtn = (ImageButton) findViewById(R.id.hai_fixed_phone_tv);
		haiNoTelBtn = (ImageButton) findViewById(R.id.hai_fixed_no_phone_tv);
		// ==========================上级单位信息绑定======================
		contentProgressBar = (ProgressBar) findViewById(R.id.hai_content_progress);
		haiSiteSynopsisLayout = (LinearLayout) findViewById(R.id.hai_site_synopsis_layout);
		haiSiteSynopsisContentTv = (TextView) findViewById(R.id.hai_site_synopsis_content);
		haiRequiredMaterialsLayout = (LinearLayout) findViewById(R.id.hai_required_materials_layout);
		haiWarmTipContentTv = (TextView) findViewById(R.id.hai_warm_tip_content);// 温馨提示
		// ========================评论部分绑定==================
		commentLayout = (LinearLayout) findViewById(R.id.hai_comment_layout);
		commentTipsLayout = (LinearLayout) findViewById(R.id.business_comment_tips);
		commentContentLayout = (LinearLayout) findViewById(R.id.business_comment);
		avatarImg = (ImageView) findViewById(R.id.avatar);
		sourceTv = (TextView) findViewById(R.id.source);
		sexImg = (ImageView) findViewById(R.id.business_detail_sex);
		purposeTv = (TextView) findViewById(R.id.purpose);
		timerTv = (TextView) findViewById(R.id.timer);
		contentTv = (TextView) findViewById(R.id.content);
		contentFromTv = (TextView) findViewById(R.id.content_from_tv);
		commentLine = findViewById(R.id.hai_comment_line);
		// ===========绑定浮动导航栏================
		haiFloatBar = (RelativeLayout) findViewById(R.id.hai_float_bar_ll);
		fixedAddressTv = (TextView) findViewById(R.id.hai_float_address_tv);
		fixedPhoneBtn = (ImageButton) findViewById(R.id.hai_float_phone_tv);
		fixedNoPhoneBtn = (ImageButton) findViewById(R.id.hai_float_no_phone_tv);
		scrollView = (DPScrollView) findViewById(R.id.hai_details_scroll);
	}

	private void initData() {
		// The synopsis and required-materials sections stay hidden; only the warm tip text is
		// filled in.
		haiSiteSynopsisLayout.setVisibility(View.GONE);
		haiRequiredMaterialsLayout.setVisibility(View.GONE);
		haiWarmTipContentTv.setText(R.string.hai_warm_tip_content_txt_one);
		// When images may load (Wi-Fi or auto-load), the layout's progress bar stays up until the
		// image task reports; otherwise a tap-to-load placeholder replaces it and the bar is
		// hidden.
		if (isWifiActive || isAutoLoadImg) {
		} else {
			// 初始化图标imageview
			Drawable noWifiTipImg = getResources().getDrawable(
					R.drawable.business_default_pic_tip);
			haiAvatarImg.setBackgroundDrawable(noWifiTipImg);
			imgProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread from the SUCCESS message, after BusinessDetailThread has filled
	 * shopDetail.
	 */
	private void businessSetting() {
		mTextView.setText(shopDetail.Business_app);
		// The fixed bar and the floating bar show the same address, so they stay in step whichever
		// one is visible.
		haiAddressTv.setText(shopDetail.Business_dress + "  ");
		fixedAddressTv.setText(shopDetail.Business_dress + "  ");
		// Exactly one button of each phone/no-phone pair is visible; only the phone buttons have
		// click listeners, so an empty number leaves no dial action.
		if (StringUtil.empty(shopDetail.Business_tele)) {
			haiNoTelBtn.setVisibility(View.VISIBLE);
			fixedNoPhoneBtn.setVisibility(View.VISIBLE);
			haiTelBtn.setVisibility(View.GONE);
			fixedPhoneBtn.setVisibility(View.GONE);
		} else {
			haiTelBtn.setVisibility(View.VISIBLE);
			fixedPhoneBtn.setVisibility(View.VISIBLE);
			haiNoTelBtn.setVisibility(View.GONE);
			fixedNoPhoneBtn.setVisibility(View.GONE);
		}
		contentProgressBar.setVisibility(View.GONE);
		String bigImgUrl = shopDetail.Business_image;
		// A null image URL goes straight to the default picture through the failure message.
		if (bigImgUrl != null) {
			initBusiBigImg(bigImgUrl);
		} else {
			handler.sendEmptyMessage(LOAD_BUSI_IMG_FAILED);
		}
		// The comment area becomes clickable once the detail is known, since its click case reads
		// shopDetail.
		commentLayout.setOnClickListener(HandleAnnuaIllegalV.this);
	}

	/**
	 * Called on the main thread, first from businessSetting and again from a tap on the image.
	 */
	private void initBusiBigImg(String bigImgUrl) {
		Log.d(TAG, "-----start loading img -------");
		// The file name is the part after the last slash, so ".../pics/a12.jpg" gives "a12.jpg";
		// with no slash lastIndexOf returns -1 and the whole URL is used.
		String imgName = bigImgUrl
				.substring(bigImgUrl.lastIndexOf('/') + 1);
		Drawable drawable = asyncImageLoader.readSDPicture(
				"cheyouhui/business", imgName);
		// A stored copy is shown with no network access, and the progress bar is hidden through
		// the handler.
		if (drawable != null) {
			haiAvatarImg.setImageDrawable(drawable);
			handler.sendEmptyMessage(IMG_PROGRESS_GONE);
		} else {
			// If none of the three conditions holds, nothing loads, and the placeholder from
			// initData stays until the user taps the image.
			if (isAutoLoadImg || isWifiActive || isClickLoadImg) {
				imgProgressBar.setVisibility(View.VISIBLE);
				mThreadPool.execute(new loadBusiBigImgThread());
			}
		}
	}

	/**
	 * Fills the single comment row from the first comment returned; when comment is null the row
	 * is left as it was.
	 */
	private void commentSetting() {
		if (comment != null) {
			commentLayout.setVisibility(View.VISIBLE);
			commentLine.setVisibility(View.VISIBLE);
			commentContentLayout.setVisibility(View.VISIBLE);
			String imageUri = comment.source_avatar;
			if (!StringUtil.empty(imageUri)) { // 用户有头像
				initUserImg(imageUri);
			} else { // 用户没有头像
				String commentType = comment.comment_type;
				// Without an avatar URL the default picture depends on comment_type, and "3" gets
				// the partner avatar.
				if (!"3".equals(commentType)) { // 非合作合伙人
					avatarImg
							.setImageResource(R.drawable.comment_default_avatar);
				} else { // 合作合伙人
					avatarImg.setImageResource(R.drawable.t_comment_partner_avatar);
				}
			}
			String petName = comment.source_pet_name;
			sourceTv.setText(petName);
			String sourceSex = comment.source_sex;
			// Only "1" selects the male icon; any other value, including null, shows the female
			// icon.
			if ("1".equals(sourceSex)) {
				sexImg.setImageResource(R.drawable.comment_male);
			} else {
				sexImg.setImageResource(R.drawable.comment_femal);
			}
			String purposePetName = comment.purpose_pet_name;
			// An empty addressee name clears the line, so no "@" prefix is shown.
			if (!StringUtil.empty(purposePetName)) {
				purposeTv.setText("对@" + purposePetName + "说");
			} else {
				purposeTv.setText("");
			}
			String time = comment.createtime;
			timerTv.setText(time);
			String content = comment.Business_comment_content;
			contentTv.setText(content);
			String from = comment.origin;
			contentFromTv.setText(from);
		}
	}

	/**
	 * Shows the commenter's avatar through AsyncImageLoader, using the file name after the last
	 * slash as the stored file name.
	 */
	private void initUserImg(String imageUri) {
		String filename = imageUri
				.substring(imageUri.lastIndexOf("/") + 1);
		// 从缓存中读，并加载头像
		Drawable drawable = asyncImageLoader.loadDrawable(imageUri,
				"cheyouhui/car/brand", filename,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// The callback swaps in the loaded image when it arrives and falls back to
						// the default avatar on a null result.
						if (imageDrawable != null) {
							avatarImg.setImageDrawable(imageDrawable);
						} else {
							avatarImg
									.setImageResource(R.drawable.comment_default_avatar);
						}
					}
				});
		// A drawable returned at once is shown right away; otherwise the default avatar stays
		// until the callback replaces it.
		if (drawable != null) {
			avatarImg.setImageDrawable(drawable);
		} else {
			avatarImg.setImageResource(R.drawable.comment_default_avatar);
		}
	}

	private void initListen() {
		backBtn.setOnClickListener(HandleAnnuaIllegalV.this);
		homeBtn.setOnClickListener(HandleAnnuaIllegalV.this);
		haiTelBtn.setOnClickListener(HandleAnnuaIllegalV.this);
		fixedPhoneBtn.setOnClickListener(HandleAnnuaIllegalV.this);
		// 给滚动条绑定方法
		scrollView.setScrollViewListener(HandleAnnuaIllegalV.this);
		scrollView.setInsideScrollViewId(R.id.hai_photo_container);
		haiAddressTv.setOnClickListener(this);
		fixedAddressTv.setOnClickListener(this);
		// Same as isWifiActive || isAutoLoadImg: the image becomes tappable only when it would not
		// load by itself.
		boolean isLoadImg = isWifiActive ? isWifiActive : isAutoLoadImg;
		if (!isLoadImg) {
			Log.d(TAG, "wifi is unable register loadimg listen");
			haiAvatarImg.setOnClickListener(HandleAnnuaIllegalV.this);
		}

	}

	@Override
	public void onClick(View v) {
		// Each case that needs the detail checks shopDetail first, so a tap before the detail
		// arrives or after a failed request does nothing.
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("HandleAnnuaIllegalV");
			break;
		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			break;
		case R.id.hai_avatar_iv:
			Log.d(TAG, "loading img  with");
			if(shopDetail!=null){
				String bigImgUrl = shopDetail.Business_image;
				//处于未加载点击事件未触发状态（即未点击过加载按钮），并且url不等于null
				if (!isClickLoadImg&&bigImgUrl!=null) {
					Log.d(TAG, "loading img  with net");
					isClickLoadImg = true;
					if(imgProgressBar.getVisibility()==View.GONE){
						imgProgressBar.setVisibility(View.VISIBLE);
					}
					initBusiBigImg(bigImgUrl);
				}
			}
			break;
		case R.id.hai_fixed_address_tv:
			Log.d(TAG, "到这里了");
			if(shopDetail!=null){
				// The shared intent field is reused, so extras set by an earlier click stay on it
				// along with the new ones.
				intent.setClass(HandleAnnuaIllegalV.this, ShopNav.class);
				intent.putExtra("business_name", shopDetail.Business_app);
				intent.putExtra("business_address", shopDetail.Business_dress);
				intent.putExtra("business_tel", shopDetail.Business_tele);
				intent.putExtra("business_lat", shopDetail.Business_Latitude_new);
				intent.putExtra("business_lon", shopDetail.Business_Longitude_new);
				startActivity(intent);
			}
			break;
		case R.id.hai_fixed_phone_tv:
			if(shopDetail!=null){
				Log.d(TAG, "电话：" + shopDetail.Business_tele);
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Uri uri = Uri.parse("tel:" + shopDetail.Business_tele);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
			break;
		case R.id.hai_comment_layout:
			if(shopDetail!=null){
				Log.d(TAG, "shop_detail is :  "+shopDetail.toString());
				// Business_id was set to haiId when the detail was parsed, so the comment screen
				// gets the same id these requests used.
				intent.putExtra("shop_id", shopDetail.Business_id);
				intent.putExtra("shop_name", shopDetail.Business_app);
				intent.putExtra("shop_type", shopDetail.Business_type_code);
				intent.putExtra("shop_lon",
						shopDetail.Business_Longitude_new);
				intent.putExtra("shop_lat",
						shopDetail.Business_Latitude_new);
				intent.setClass(HandleAnnuaIllegalV.this, ShopComment.class);
				startActivity(intent);
			}
			break;
		case R.id.hai_float_address_tv:
			if(shopDetail!=null){
				// This path adds no phone extra itself, unlike the fixed address bar's case.
				intent.setClass(HandleAnnuaIllegalV.this, ShopNav.class);
				intent.putExtra("business_name", shopDetail.Business_app);
				intent.putExtra("business_address", shopDetail.Business_dress);
				intent.putExtra("business_lat", shopDetail.Business_Latitude_new);
				intent.putExtra("business_lon", shopDetail.Business_Longitude_new);
				startActivity(intent);
			}
			break;
		case R.id.hai_float_phone_tv:
			if(shopDetail!=null){
				Uri uri1 = Uri.parse("tel:" + shopDetail.Business_tele);
				Intent it1 = new Intent(Intent.ACTION_DIAL, uri1);
				startActivity(it1);
			}
			break;
		}

	}

	/** 获取商家评论线程 */
	private class BusinessCommentThread implements Runnable {

		public BusinessCommentThread() {
		}

		@Override
		public void run() {
			// Requests comments for haiId with the fixed page values; only the first comment
			// returned is kept for display.
			Map<String, String> map = new HashMap<String, String>();
			Log.d(TAG, "处理点ID：" + haiId);
			map.put("business_id", haiId);
			map.put("page", commentPage);
			map.put("page_num", commentPageNum);
			hcUtil.connect("http://czfw.example:81/cheyouhui/BusinessComment/", map,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "处理点评论--response：" + response);
							Type type = new TypeToken<List<Comment>>() {
							}.getType();
							// Runs in the HTTP callback: results go into fields, and the UI is
							// touched only through the handler.
							if (!StringUtil.empty(response)) {
								commentList = (ArrayList<Comment>) GsonUtil
										.json2List(response, type);
								Log.d(TAG, "评论数量：" + commentList.size());
								// An empty list and an empty response both lead to
								// GET_COMMENT_FAILED, which shows the tips layout instead of a
								// comment.
								if (commentList.size() != 0) {
									comment = commentList.get(0);
									Log.d(TAG, "评论：" + comment.toString());
									handler.sendEmptyMessage(GET_COMMENT_SUCCESS);
								} else {
									comment = null;
									handler.sendEmptyMessage(GET_COMMENT_FAILED);
								}
							} else {
								handler.sendEmptyMessage(GET_COMMENT_FAILED);
							}
						}
					});
		}
	}

	/** 加载商家详细信息线程 */
	private class BusinessDetailThread implements Runnable {

		public BusinessDetailThread() {
		}

		@Override
		public void run() {
			// Sends the id and the screen-based imgType under the key "type".
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", haiId);
			map.put("type", imgType);
			hcUtil.connect("http://czfw.example:81/cheyouhui/BusinessUser/details", map,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "处理点详情--response：" + response);
							if (!StringUtil.empty(response)) {
								// The parsed object gets Business_id from haiId, because the
								// comment screen link reads that field.
								shopDetail = (ShopDetail) GsonUtil.json2Object(
										response, ShopDetail.class);
								shopDetail.Business_id = haiId;
								handler.sendEmptyMessage(SUCCESS);
							} else {
								handler.sendEmptyMessage(FAILED);
							}
						}
					});
		}
	}

	/**
	 * 上报用户访问轨迹线程
	 */
	private class accessTrackThread implements Runnable {

		@Override
		public void run() {
			// Reports the stored coordinates with the item and user ids; a position that was never
			// saved is sent as "0.0" for both.
			Map<String, String> map = new HashMap<String, String>();
			map.put("latitude", Double.toString(lat));
			map.put("longitude", Double.toString(lon));
			map.put("business_id", haiId);
			map.put("user_id", userId);
			hcUtil.connect("http://czfw.example:81/cheyouhui/LocusUser/recordLocus", map,
					HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "商家轨迹--response：" + response);
							if (!StringUtil.empty(response)) {
								// The reply only drives log output; nothing on screen depends on
								// it.
								if ("1".equals(response)) {
									Log.d(TAG, "提交成功");
								}
								if ("0".equals(response)) {
									Log.d(TAG, "提交失败");
								}
							} else {
								Log.d(TAG, "提交失败2");
							}
						}
					});
		}
	}

	/** 加载商家头像 */
	private class loadBusiBigImgThread implements Runnable {

		@Override
		public void run() {
			// Only started from initBusiBigImg after the detail has loaded, so shopDetail and its
			// non-null image URL are set by then.
			String imageUri = shopDetail.Business_image;
			Log.e(TAG, "----------" + imageUri);
			if (!"".equals(imageUri)) {
				String directory = "cheyouhui/business";
				String filename = imageUri
						.substring(imageUri.lastIndexOf("/") + 1);
				Log.e(TAG, "----------" + filename);
				// The result of saveSDPicture goes into the shared business_avatar field, which
				// the handler reads on LOAD_BUSI_IMG_SUCCESS; any exception counts as a failed
				// load.
				try {
					business_avatar = asyncImageLoader.saveSDPicture(imageUri,
							directory, filename);
				} catch (Exception e) {
					business_avatar = null;
				}
			}
			if (business_avatar != null) {
				handler.sendEmptyMessage(LOAD_BUSI_IMG_SUCCESS);
			} else {
				handler.sendEmptyMessage(LOAD_BUSI_IMG_FAILED);
			}
		}
	}

	@Override
	public void onScrollChanged(View view, int x, int y, int oldx, int oldy) {
		// ===========滑动的特效效果=============
		int firstfixedY = haiContentLayout.getTop() - scrollView.getScrollY();
		// secondfixedY also offsets by the two bars' bottoms: a fixed bottom of 80, content top
		// 400, float bottom 50 and scrollY 420 give 10 while firstfixedY is -20, so only the first
		// test swaps the bars.
		int secondfixedY = haiFixedBar.getBottom()
				+ haiContentLayout.getTop()
				- haiFloatBar.getBottom()
				- scrollView.getScrollY();
		// Scrolling up hides the fixed bar and shows the floating one; scrolling down brings back
		// the fixed bar once firstfixedY is zero or more, e.g. a top of 400 and scrollY 390 give
		// 10.
		if (y > oldy) { // 证明向上滑动
			if (firstfixedY <= 0) {
				haiFixedBar.setVisibility(View.INVISIBLE);
				haiFloatBar.setVisibility(View.VISIBLE);
			}
			if (secondfixedY <= 0) {
				haiFixedBar.setVisibility(View.INVISIBLE);
				haiFloatBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (firstfixedY >= 0) {
				haiFixedBar.setVisibility(View.VISIBLE);
				haiFloatBar.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Created on the main thread as an activity field, so it handles messages on the main looper,
	 * and every view change the tasks post runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				businessSetting();
				break;
			// After a failed detail request the comment area gets its listener too, but its click
			// case still needs shopDetail.
			case FAILED: // 网络连接失败，使评论按钮可点击
				commentLayout
						.setOnClickListener(HandleAnnuaIllegalV.this);
				ToastFactory.toast(HandleAnnuaIllegalV.this, R.string.net_error,
						"info");
				break;
			case GET_COMMENT_SUCCESS:
				Log.e(TAG, "执行了吗？");
				commentSetting();
				break;
			case GET_COMMENT_FAILED: {
				Log.d(TAG, "没获取到或没有");
				commentLayout.setVisibility(View.VISIBLE);
				commentLine.setVisibility(View.VISIBLE);
				commentTipsLayout.setVisibility(View.VISIBLE);
				break;
			}
			case IMG_PROGRESS_GONE:
				imgProgressBar.setVisibility(View.GONE);
				break;
			case LOAD_BUSI_IMG_SUCCESS:
				haiAvatarImg.setImageDrawable(business_avatar);
				imgProgressBar.setVisibility(View.GONE);
				break;
			// Used both when the detail has no image URL and when the download fails, and it hides
			// the progress bar too.
			case LOAD_BUSI_IMG_FAILED: {
				Drawable noWifiTipImg = getResources().getDrawable(
						R.drawable.business_default_pic);
				haiAvatarImg.setImageDrawable(noWifiTipImg);
				imgProgressBar.setVisibility(View.GONE);
				break;
			}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through BaseApp.exitActivity on key down, then default handling
		// continues.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("HandleAnnuaIllegalV");
		}
		return super.onKeyDown(keyCode, event);
	}

}
