/*
 * Shows a pull-to-refresh list of nearby businesses, filtered by a five-tab category bar, and
 * loads its pages from one of two HTTP services depending on the tab. The food tab (type 8) reads
 * the restaurant service into mkShopList through MKShopListAdapter. Every other tab posts its type
 * code to the business service and fills shopDataList through ShopListAdapter. A tab tap slides a
 * highlight label, resets paging and lists in resetBaseInfo, then fetches through initListViewData
 * and getListData, and each later pull fetches the next curPage. When the last page arrives, a
 * footer is added and pulling is disabled until the next tab change.
 */
package cn.ixlenia.app.shops;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.DensityUtil;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.LocationUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.util.ViewUtils;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.shop.ad.ImageAnimation;

import com.telbefen.widget.autopage.PullToRefreshBase;
import com.telbefen.widget.autopage.PullToRefreshListView;
import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ShopHome extends FinalActivity {

	public static final String TAG = "ShopHome";
	@ViewInject(id = R.id.shops_lv)
	PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;

	@ViewInject(id = R.id.shop_nav_container)
	RelativeLayout mHeader;

	@ViewInject(
			click = "navSlideClick", id = R.id.snav_car_tv)
	TextView carNavBtn;
	@ViewInject(
			click = "navSlideClick", id = R.id.snav_food_tv)
	TextView foodNavBtn;
	@ViewInject(
			click = "navSlideClick", id = R.id.snav_fun_tv)
	TextView funNavBtn;
	@ViewInject(
			click = "navSlideClick", id = R.id.snav_hotel_tv)
	TextView hotelNavBtn;
	@ViewInject(
			click = "navSlideClick", id = R.id.snav_more_tv)
	TextView moreNavBtn;

	@ViewInject(
			click = "btnClick", id = R.id.spl_back_btn)
	ImageButton backBtn;

	@ViewInject(
			click = "btnClick", id = R.id.spl_home_btn)
	ImageButton saveBtn;

	@ViewInject(
			click = "btnClick", id = R.id.spl_title_tv)
	TextView titleTv;

	@ViewInject(
			click = "btnClick", id = R.id.slv_loading_pb)
	ProgressBar proBar;


	/**
	 * Created lazily by whichever fetch runs first, then reused for every later request of either
	 * service.
	 */
	private FinalHttp fh; // 网络http请求

	/**
	 * Business rows for every tab except food; appended page by page and cleared in resetBaseInfo
	 * on a tab change.
	 */
	private List<Shop> shopDataList;


	private ShopListAdapter fmAdapter;

	/**
	 * Rows for the food tab only; filled by doEateryInfo and read live by MKShopListAdapter.
	 */
	private List<MKShop> mkShopList; // 妙客
	private MKShopListAdapter mkAdapter;

	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 图片loader
	private DisplayImageOptions options; // 图片
	/**
	 * Inflated once and reused: added under the list when the final page or an empty result
	 * arrives, removed again in resetBaseInfo.
	 */
	private View footView; // 显示全部数据 footer

	/**
	 * X offset where the highlight label now sits; each slide starts here and stores its target
	 * here, so the next animation begins from the right spot.
	 */
	private int startX = 0; // pane move x value
	/**
	 * Read from the view with id layout at each tab tap, so it reflects the laid-out width at that
	 * moment.
	 */
	private int mItemWidth = 0; // nav item width
	/**
	 * Category code sent to the server: 1 car, 8 food, 3 fun, 4 hotel, 5 more; 8 also selects the
	 * restaurant service, list and adapter.
	 */
	private int selectTypeIndex = 1; // 默认类型为汽车
	private TextView mSelectedItem = null;

	/**
	 * Zero until a successful page sets it; compared with curPage to decide whether the page just
	 * loaded is the last.
	 */
	private int totalPage = 0; // 总页数
	/**
	 * One-based page requested next; it advances only after a page that is not the last, and
	 * pulling is disabled once the last page is shown.
	 */
	private int curPage = 1; // 当前数据分页
	// 每页10条
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initBase creates the lists before initListView builds adapters that
		// read them, and initShopNav and initData use views bound to the layout set just before.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_list_v);
		initBase();
		initShopNav();
		initUi();
		initData();
		initListView();
		initListViewData();

	}

	/**
	 * 
	 * @Description 初始化页面导航
	 */
	private void initShopNav() {
		// The highlight label is built in code and stacked in the header over the tab texts,
		// starting at x 0, the car slot, to match the default selectTypeIndex of 1.
		mSelectedItem = new TextView(this);
		mSelectedItem.setText("汽车");
		mSelectedItem.setTextColor(Color.WHITE);
		mSelectedItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mSelectedItem.setGravity(Gravity.CENTER);
		// Five equal slots after a 20 dp margin; with a 720 px screen at density 2, 20 dp is 40
		// px, so each slot is (720 - 40) / 5 = 136 px.
		int itemWidth = (BaseApp.getScreenWidth() - DensityUtil.dip2px(this, 20)) / 5;
		mSelectedItem.setWidth(itemWidth);
		mSelectedItem.setBackgroundResource(R.drawable.slidebar);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mHeader.addView(mSelectedItem, param);
	}

	private void initBase() {
		// Registered under TAG so BaseApp.exitActivity(TAG) in onKeyDown can find this instance
		// with the same key.
		BaseApp.actManager.putActivity(TAG, this);

		initImgLoading();

		shopDataList = new ArrayList<Shop>();
		mkShopList = new ArrayList<MKShop>();

	}

	/** 初始化图片加载机 */
	private void initImgLoading() {
		// The stub drawable shows while a picture loads, and results are cached in memory and on
		// disc, so rows scrolled back into view need not fetch again.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic_loading_s).cacheInMemory()
				.cacheOnDisc().build();
	}

	private void initUi() {
		footView = getLayoutInflater().inflate(R.layout.load_complete_v, null);
	}

	/**
	 * @Description 初始化相关参数
	 */
	private void initData() {
		saveBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// The analytics agent is told about resume and pause in pairs, so each visible period of
		// this screen is tracked.
		MobclickAgent.onResume(this);
		super.onResume();

	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

	}

	/**
	 * 
	 * @Description 初始化ListView
	 */
	private void initListView() {

		// A pull does not restart at page one; it fetches curPage for the current category and
		// appends, so the list grows with each pull until the last page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getListData();
			}
		});

		actualListView = mPullRefreshListView.getRefreshableView();

		fmAdapter = new ShopListAdapter();
		mkAdapter = new MKShopListAdapter();
		// The business adapter is the starting one because the default category is car; the food
		// adapter is only attached by resetBaseInfo.
		actualListView.setAdapter(fmAdapter);

		mPullRefreshListView.setRefreshingLabel("下拉刷新");

		// 详情点击事件
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断现在哪个分类
				if (selectTypeIndex == 8) {
					if (position < mkShopList.size()) {
						// 餐厅详情
						Intent it = new Intent(ShopHome.this, MkShopDetail.class);
						// The detail screen receives the same row object held in the list, under
						// the key cur_shop.
						it.putExtra("cur_shop", (Serializable) mkShopList.get(position));
						startActivity(it);
					}

				} else {
					// 商家详情
					if (position < shopDataList.size()) {
						Intent it = new Intent(ShopHome.this, ShopDetail.class);
						it.putExtra("cur_shop", (Serializable) shopDataList.get(position));
						startActivity(it);
					}

				}
			}

		});

	}

	/**
	 * 
	 * @Description 初始化listView数据
	 */
	private void initListViewData() {
		// 清空一遍
		if (shopDataList.size() != 0) {
			shopDataList.clear();
			fmAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}

		getListData();

	}

	public void navSlideClick(View v) {
		// 开始动画
		mItemWidth = findViewById(R.id.layout).getWidth();// This is the width
															// of movement.
		int toX = 0;
		int fromY = 0;
		int toY = 0;

		// 车类
		if (v == carNavBtn) {
			// Each branch returns early when its tab is already selected, so re-tapping the
			// current tab neither animates nor reloads.
			if (selectTypeIndex == 1) {
				return;
			}
			toX = 0;
			ImageAnimation.SetImageSlide(mSelectedItem, startX, toX, fromY, toY);
			startX = toX;

			mSelectedItem.setText("汽车");
			selectTypeIndex = 1;

		}
		// 娱乐类别
		else if (v == funNavBtn) {
			if (selectTypeIndex == 3) {
				return;
			}
			toX = mItemWidth * 2;
			selectTypeIndex = 3;
			ImageAnimation.SetImageSlide(mSelectedItem, startX, toX, fromY, toY);
			startX = toX;

			mSelectedItem.setText("娱乐");

		}
		// 酒店
		else if (v == hotelNavBtn) {
			if (selectTypeIndex == 4) {
				return;
			}
			toX = mItemWidth * 3;
			ImageAnimation.SetImageSlide(mSelectedItem, startX, toX, fromY, toY);
			startX = toX;
			selectTypeIndex = 4;

			mSelectedItem.setText("酒店");
		}
		// 更多
		else if (v == moreNavBtn) {
			if (selectTypeIndex == 5) {
				return;
			}
			toX = mItemWidth * 4;
			ImageAnimation.SetImageSlide(mSelectedItem, startX, toX, fromY, toY);
			startX = toX;

			selectTypeIndex = 5;
			mSelectedItem.setText("更多");
		}
		// 餐饮
		else if (v == foodNavBtn) {
			if (selectTypeIndex == 8) {
				return;
			}
			selectTypeIndex = 8;
			toX = mItemWidth;
			ImageAnimation.SetImageSlide(mSelectedItem, startX, toX, fromY, toY);
			startX = toX;
			mSelectedItem.setText("餐饮");

		}

		// Must run after selectTypeIndex is updated, since it picks the adapter from it, and
		// before the fetch, so the request starts at page 1 with empty lists.
		resetBaseInfo();
		initListViewData();

	}

	/**
	 * 
	 * @Description 重置基本信息
	 */
	private void resetBaseInfo() {
		// Hides the list and shows the progress bar until a response arrives; onSuccess and
		// onFailure reverse this for both services.
		Log.e(TAG, "-------------***************------------");
		// 重置 总页数
		totalPage = 0;
		// 重置 显示页面
		curPage = 1;
		// 重置 适配器
		if (selectTypeIndex == 8) {
			actualListView.setAdapter(mkAdapter);
		} else {
			actualListView.setAdapter(fmAdapter);
		}
		actualListView.setVisibility(View.GONE);
		proBar.setVisibility(View.VISIBLE);
		// 重置 下拉
		mPullRefreshListView.setPullToRefreshEnabled(true);

		// Pull is re-enabled because the last-page handling turns it off; the footer is removed
		// only when one is attached, and any exception from removal is ignored.
		try {
			// -------------remove footview
			if (actualListView.getFooterViewsCount() > 0) {
				actualListView.removeFooterView(footView);
			}

		} catch (Exception e) {
		}

		// -----------------

		if (shopDataList != null) {
			shopDataList.clear();
		}
		if (mkShopList != null) {
			mkShopList.clear();
		}

	}

	/**
	 * 
	 * @Description 点击事件
	 * @param v
	 *            按下的组件
	 */
	public void btnClick(View v) {
		// The title and progress bar also route taps here, but only the back button does anything.
		if (v == backBtn) {
			BaseApp.backToHome(this);
		}

	}

	/**
	 * @Description 按当前分类加载列表数据
	 */
	private void getListData() {
		Log.e(TAG, "--------" + selectTypeIndex);
		// 选择分类
		if (selectTypeIndex == 8) {
			doEateryInfo();
		}
		// 商家
		else {
			doGetShopsInfo();
		}

	}

	// -------------餐饮
	private void doEateryInfo() {
		// When offline the request is skipped and no view state changes.
		if (NetUtil.isConnected(this, null)) {
			AjaxParams params = new AjaxParams();
			/*
			 * 纬度没做判断 经度没做判断
			 */
			params.put("lat", "" + LocationUtil.getLatitude(this));
			params.put("lng", "" + LocationUtil.getLongitude(this));
			params.put("code", "YOUR_MOCOOK_API_CODE");
			// The restaurant service takes the one-based page as p, with no page size parameter,
			// so its page length is decided by the server.
			params.put("p", String.valueOf(curPage));
			params.put("type", "google");

			Log.d(TAG, " http request page is :" + curPage);
			if (null == fh) {
				fh = new FinalHttp();
			}

			// The category is captured at request time, so a response arriving after the user
			// switched tabs is dropped in onSuccess instead of being appended to the new tab's
			// list.
			final int reqType = selectTypeIndex;
			fh.get("http://www.mocook.com/api/shop/shoplist", params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);

					if (reqType != selectTypeIndex) {
						return;
					}

					Log.d(TAG, "妙客返回数据：" + t);

					// 隐藏进度条，显示列表
					ViewUtils.setGone(true, proBar);
					ViewUtils.setGone(false, actualListView);
					mPullRefreshListView.onRefreshComplete();

					// A null parse result or a page count of 0 falls to the else branch and is
					// treated as the end of the data.
					MkJsonHolder gsonHolder = (MkJsonHolder) GsonUtil.json2Object(t, MkJsonHolder.class);
					if ((null != gsonHolder) && (0 != gsonHolder.pagecount)) {
						Log.e(TAG, "gson holder is " + gsonHolder.shoplist);

						if ((null != gsonHolder.shoplist) && (gsonHolder.shoplist.size() > 0)) {
							// The service reports the page count directly, so no division is
							// needed here as in doGetShopsInfo.
							totalPage = (int) (gsonHolder.pagecount);

							mkShopList.addAll(gsonHolder.shoplist);

							// With pagecount 2, the first reply finds curPage 1 < 2, refreshes and
							// moves to page 2; the second reply meets 2 <= 2 and takes the footer
							// branch.
							if (totalPage <= curPage) {
								Log.e(TAG, "添加footer");

								// A fresh adapter is attached after adding the footer; ListView
								// wraps its adapter for header and footer rows when setAdapter is
								// called, so the footer appears.
								mkAdapter = new MKShopListAdapter();
								actualListView.addFooterView(footView);
								// 重置adapter
								actualListView.setAdapter(mkAdapter);
								// 取消刷新
								mPullRefreshListView.setPullToRefreshEnabled(false);
							} else {

								// listview重载
								mkAdapter.notifyDataSetChanged();
								// 页码+1
								curPage++;
							}

						}

					} else {
						Log.e(TAG, "添加footer");
						Log.e(TAG, "total Page is 3:" + totalPage);
						mkAdapter = new MKShopListAdapter();
						actualListView.addFooterView(footView);
						// 重置adapter
						actualListView.setAdapter(mkAdapter);
						// 取消刷新
						mPullRefreshListView.setPullToRefreshEnabled(false);
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// Lists and curPage stay unchanged on failure, so the next pull retries the
					// same page.
					ToastFactory.toast(ShopHome.this, R.string.net_busy, "error");
					super.onFailure(t, strMsg);
					ViewUtils.setGone(true, proBar);
					ViewUtils.setGone(false, actualListView);
					mPullRefreshListView.onRefreshComplete();
				}

			});

		}

	}

	// --------------- 商家
	private void doGetShopsInfo() {
		// Same flow as doEateryInfo, but the business service takes a POST with the category code,
		// page number and page size.
		if (NetUtil.isConnected(this, null)) {
			AjaxParams params = new AjaxParams();
			/*
			 * 纬度没做判断 经度没做判断
			 */
			params.put("latitude", "" + LocationUtil.getLatitude(this));
			params.put("longitude", "" + LocationUtil.getLongitude(this));
			params.put("type", String.valueOf(selectTypeIndex));
			params.put("page", String.valueOf(curPage));
			params.put("numPerPage", String.valueOf(pageSize));

			Log.d(TAG, " http request params is :" + params.toString());
			if (null == fh) {
				fh = new FinalHttp();
			}

			// Same stale-response guard as the restaurant request: a reply for a tab no longer
			// selected is ignored.
			final int reqType = selectTypeIndex;
			fh.post("http://api.shops.example:81/app/BusinessUser/lists", params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);

					if (reqType != selectTypeIndex) {
						return;
					}

					Log.d(TAG, "http 返回数据：" + t);

					// 隐藏进度条，显示列表
					ViewUtils.setGone(true, proBar);
					ViewUtils.setGone(false, actualListView);
					mPullRefreshListView.onRefreshComplete();

					FmJsonHolder gsonHolder = (FmJsonHolder) GsonUtil.json2Object(t, FmJsonHolder.class);
					if ((null != gsonHolder) && (0 != gsonHolder.count)) {

						if ((null != gsonHolder.info) && (gsonHolder.info.size() > 0)) {

							Log.e(TAG, "total Page is 1:" + totalPage);
							// 更新base
							totalPage = (int) Math.ceil(gsonHolder.count / pageSize);
							Log.e(TAG, "total Page is 2:" + totalPage);

							shopDataList.addAll(gsonHolder.info);

							// With 25 results and 10 per page, pages 1 and 2 advance curPage; page
							// 3 meets 3 <= 3, adds the footer and stops pulling.
							if (totalPage <= curPage) {
								Log.e(TAG, "添加footer");

								fmAdapter = new ShopListAdapter();
								actualListView.addFooterView(footView);
								// 重置adapter
								actualListView.setAdapter(fmAdapter);
								// 取消刷新
								mPullRefreshListView.setPullToRefreshEnabled(false);
							} else {

								// listview重载
								fmAdapter.notifyDataSetChanged();
								// current+1
								curPage++;
							}

						}

					} else {
						Log.e(TAG, "添加footer");
						Log.e(TAG, "total Page is 3:" + totalPage);
						fmAdapter = new ShopListAdapter();
						actualListView.addFooterView(footView);
						// 重置adapter
						actualListView.setAdapter(fmAdapter);
						// 取消刷新
						mPullRefreshListView.setPullToRefreshEnabled(false);
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					ToastFactory.toast(ShopHome.this, R.string.net_busy, "error");
					super.onFailure(t, strMsg);
					ViewUtils.setGone(true, proBar);
					ViewUtils.setGone(false, actualListView);
					mPullRefreshListView.onRefreshComplete();
				}

			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 退出activity
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// After notifying BaseApp under TAG, the key still goes to super, so the default back
			// handling also runs.
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The static, synchronized list is shared by both adapters, so each image URI fades in over
	 * 500 ms only on its first completed load in the process; later displays of that URI show
	 * without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// 控制是否动画
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// --------------------------serial class--------------

	class FmJsonHolder {
		/**
		 * A float, so the page count in doGetShopsInfo is computed without integer truncation
		 * before ceil.
		 */
		@Expose
		public float count;
		@Expose
		public List<Shop> info;

		@Override
		public String toString() {
			return "GsonHolder [count=" + count + ", info=" + info + "]";
		}

	}

	// 妙客
	class MkJsonHolder {
		/**
		 * Rows for one page of the restaurant service.
		 */
		@Expose
		public ArrayList<MKShop> shoplist;
		/**
		 * Total page count as reported by the service; 0 is read as no data.
		 */
		@Expose
		public int pagecount;

	}

	// ----------------------- adapter---------------------------------------------

	public class ShopListAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// Reads shopDataList live, so notifyDataSetChanged after addAll shows appended rows
			// without a new adapter.
			return shopDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new row inflates and tags a holder, and a recycled row
			// takes its holder back from the tag.
			View view = convertView;
			ViewHolder itemHolder;

			if (null == view) {
				view = getLayoutInflater().inflate(R.layout.shop_list_item, null);

				itemHolder = new ViewHolder();

				view.setTag(itemHolder);

				itemHolder.nameTv = (TextView) view.findViewById(R.id.sli_name_tv);
				itemHolder.addressTv = (TextView) view.findViewById(R.id.sli_address_tv);
				itemHolder.distanceTv = (TextView) view.findViewById(R.id.sli_distance_tv);
				itemHolder.faceIv = (ImageView) view.findViewById(R.id.sli_thum_iv);
				itemHolder.preferentialIv = (ImageView) view.findViewById(R.id.sli_preferential_tv);

			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			Shop data = shopDataList.get(position);
			if (null != data) {

				// String concatenation shows a null field as the text null instead of throwing.
				itemHolder.nameTv.setText("" + data.Business_app);
				itemHolder.addressTv.setText("" + data.Business_dress);
				// “数据转换”↓
				DecimalFormat df = new DecimalFormat("#0.000");
				itemHolder.distanceTv.setText(df.format(data.distance) + "Km");

				// The offer icon is shown only for a positive Business_action; it is hidden
				// explicitly otherwise, because recycled rows keep the previous state.
				if (data.Business_action > 0) {
					itemHolder.preferentialIv.setVisibility(View.VISIBLE);
				} else {
					itemHolder.preferentialIv.setVisibility(View.GONE);
				}

				// The logo address joins the logo path field and file name with a c segment
				// between them.
				String tmpPic = "http://www.shops.example/public/upload/" + data.Business_logo_url + "/c/"
						+ data.Business_logo_name;

				imageLoader.displayImage(tmpPic, itemHolder.faceIv, options, animateFirstListener);

			}

			return view;
		}

		private class ViewHolder {
			TextView nameTv;
			TextView addressTv;
			TextView distanceTv;
			ImageView faceIv;
			ImageView preferentialIv;
		}
	}

	/**
	 * Renders food-tab rows with name, price, remaining rooms, distance, up to two promotion icons
	 * and a room picture.
	 */
	public class MKShopListAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// Reads mkShopList live, as the business adapter does with its list.
			return mkShopList.size();
		}

		@Override
		public Object getItem(int position) {
			return mkShopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;

			if (null == view) {
				view = getLayoutInflater().inflate(R.layout.mk_shop_list_item, null);

				itemHolder = new ViewHolder();

				view.setTag(itemHolder);

				itemHolder.nameTv = (TextView) view.findViewById(R.id.msli_name_tv);
				itemHolder.costTv = (TextView) view.findViewById(R.id.msli_cost_tv);
				itemHolder.distanceTv = (TextView) view.findViewById(R.id.msli_distance_tag);
				itemHolder.surplusRoomTv = (TextView) view.findViewById(R.id.msli_surplus_count_tv);
				itemHolder.faceIv = (ImageView) view.findViewById(R.id.msli_thum_iv);
				itemHolder.favOneIv = (ImageView) view.findViewById(R.id.msli_fav_one_tv);
				itemHolder.favTwoIv = (ImageView) view.findViewById(R.id.msli_fav_two_tv);

			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			MKShop data = mkShopList.get(position);
			if (null != data) {

				itemHolder.nameTv.setText("" + data.shop_name);

				String price = data.price;
				// A blank price or room count shows as 0 instead of an empty label.
				if (StringUtil.empty(price)) {
					price = "0";
				}

				itemHolder.costTv.setText("￥" + price);

				String surplus = data.room_count;
				if (StringUtil.empty(surplus)) {
					surplus = "0";
				}
				itemHolder.surplusRoomTv.setText("剩余包间：" + surplus);

				itemHolder.distanceTv.setText(StringUtil.getLength(data.distance) + "Km");

				if ((null != data.promotions) && (data.promotions.length > 0)) {

					List<String> tmpFavList = new ArrayList<String>();
					// 过滤掉“打折”选项
					for (int i = 0; i < data.promotions.length; i++) {
						if (!"打折".equals(data.promotions[i])) {
							tmpFavList.add(data.promotions[i]);
						}
					}
					// ArrayList->String[]
					data.promotions = tmpFavList.toArray(new String[tmpFavList.size()]);

					// Filtering can empty the array, for example one that held only 打折, in which
					// case both icons are hidden.
					if ((null != data.promotions) && (data.promotions.length > 0)) {

						Log.e(TAG, "favs is :" + Arrays.toString(data.promotions));
						// Only the first two promotions are shown: with three labels, the first
						// two get icons and the third is ignored.
						if (data.promotions.length > 1) {

							if (!StringUtil.empty(data.promotions[0])) {
								int resIconId = getFavIconId(data.promotions[0]);
								// getFavIconId returns 0 for a label it does not know, and that
								// icon is then hidden.
								if (resIconId != 0) {
									itemHolder.favOneIv.setVisibility(View.VISIBLE);
									itemHolder.favOneIv.setImageResource(resIconId);

								} else {
									itemHolder.favOneIv.setVisibility(View.GONE);
								}

							} else {
								itemHolder.favOneIv.setVisibility(View.GONE);
							}

							if (!StringUtil.empty(data.promotions[1])) {
								int resIconId = getFavIconId(data.promotions[1]);
								if (resIconId != 0) {
									itemHolder.favTwoIv.setVisibility(View.VISIBLE);
									itemHolder.favTwoIv.setImageResource(resIconId);
								} else {
									itemHolder.favTwoIv.setVisibility(View.GONE);
								}

							} else {
								itemHolder.favTwoIv.setVisibility(View.GONE);
							}

						}
						// 显示一个数据
						else {
							// With a single promotion, the second icon is hidden explicitly, so a
							// recycled row cannot keep an old icon.
							itemHolder.favTwoIv.setVisibility(View.GONE);
							if (!StringUtil.empty(data.promotions[0])) {
								int resIconId = getFavIconId(data.promotions[0]);
								if (resIconId != 0) {
									itemHolder.favOneIv.setVisibility(View.VISIBLE);
									itemHolder.favOneIv.setImageResource(resIconId);

								} else {
									itemHolder.favOneIv.setVisibility(View.GONE);
								}

							} else {
								itemHolder.favOneIv.setVisibility(View.GONE);
							}
						}

					} else {
						itemHolder.favTwoIv.setVisibility(View.GONE);
						itemHolder.favOneIv.setVisibility(View.GONE);
					}

				}
				// no promotions
				else {
					itemHolder.favTwoIv.setVisibility(View.GONE);
					itemHolder.favOneIv.setVisibility(View.GONE);
				}

				if (!StringUtil.emptyAll(data.s_roompic)) {
					imageLoader.displayImage(data.s_roompic, itemHolder.faceIv, options, animateFirstListener);
				} else {
					// Cancelling first stops a load still pending for this recycled view from
					// replacing the placeholder set next.
					imageLoader.cancelDisplayTask(itemHolder.faceIv);
					itemHolder.faceIv.setImageResource(R.drawable.pic_loading_s);
				}

			}
			return view;
		}

		/**
		 * 
		 * @Description get fav icon id
		 * @param favStr
		 * @return
		 */
		private int getFavIconId(String favStr) {
			// Maps a promotion label to its icon drawable by exact match; any other label,
			// including null since equals is called on the literals, yields 0.
			int resId = 0;
			if ("特惠".equals(favStr)) {
				resId = R.drawable.mk_yh_hui;
			} else if ("赠送".equals(favStr)) {
				resId = R.drawable.mk_yk_send;
			}

			else if ("打折".equals(favStr)) {
				resId = R.drawable.mk_yk_ze;
			}

			else if ("特价".equals(favStr)) {
				resId = R.drawable.mk_yk_price;
			}

			else if ("返券".equals(favStr)) {
				resId = R.drawable.mk_yk_back;
			}

			else if ("免费".equals(favStr)) {
				resId = R.drawable.mk_yk_free;
			}

			return resId;

		}

		/**
		 * Cached child views of one food row, stored as the row's tag.
		 */
		private class ViewHolder {

			TextView nameTv; // name
			TextView surplusRoomTv; // surplus_count
			TextView distanceTv; // distance
			TextView costTv; // cost
			ImageView faceIv; // face
			ImageView favOneIv; // fav one
			ImageView favTwoIv; // fav two

		}
	}

}
