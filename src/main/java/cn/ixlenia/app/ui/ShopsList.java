/*
 * Lists nearby car-service shops page by page, loading them either from the app's own server or
 * from a map POI search around the saved location. Worker runnables on a thread pool fetch data
 * and post message codes to the handler, which runs on the UI thread. The handler appends each
 * page to the shared shops list (and, for map results, to the parallel geoPoints and telList),
 * rebuilds the adapter, shows or hides the footer and scrolls to the new page. Scrolling to the
 * last row requests the next page. A menu category or a typed search first calls resetBaseInfo to
 * restart paging at page 1.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.ShopListAdapter;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Shop;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StrictModeHelper;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.shop.ad.AdDialog;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ShopsList extends Activity implements View.OnClickListener {
	/**
	 * Message codes the handler switches on; each must differ from the others, including
	 * SEARCH_DATA_SUCCESS and SEARCH_DATA_FAILED below.
	 */
	private static final int REQUEST_TIME_OUT = 18;
	private static final int CHABNGE_DATA_ORIGIN = 19;
	private static final int GET_DATA_SUCCESS = 0;
	private static final int GET_DATA_FAILED = 1;
	private static final int NET_ERROR = 17;
	private static final int POI_SUCCESS = 3;
	private static final int POI_FAILED = 4;
	public static final String TAG = "ShopsList";
	/**
	 * A new pool is created for each activity instance, and every load runnable is queued on it.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	private ListView listView, menuListView;
	private EditText searchEText;
	private Button searchBtn, upLoadButton;
	private ProgressBar progressBar;
	private ShopListAdapter adapter;
	private View menuLayoutView;
	/**
	 * Shops accumulated across pages; resetBaseInfo clears it in place, so the adapter built over
	 * it sees the same list object.
	 */
	private ArrayList<Shop> shops;
	private ArrayList<Shop> searchShops;
	private List<PoiItem> poiItems;
	/**
	 * For map results, geoPoints and telList stay index-aligned with shops: row i's coordinates
	 * and phone are at index i, which the item click relies on.
	 */
	private ArrayList<GeoPoint> geoPoints;
	private ArrayList<String> telList;
	/**
	 * Last POI search result; the POI_SUCCESS handler reads page `page` from it instead of
	 * receiving items in the message.
	 */
	private PoiPagedResult result;
	private double latitude, longitude;
	private HttpConnectionUtil hcUtil;
	private FinalHttp fh;
	private String businessId, businessName, businessAdress, businessTel;;
	private KV kv;
	private boolean isConnect;
	private LinearLayout netSuccessLayout, netFailedLayout;
	private TextView poinTvOne, pointTvTwo;
	private ImageButton backBtn, menuBtn, homeBtn;
	private PopupWindow popupWindow;
	private View footerview;
	/**
	 * Current 1-based page, raised before each next-page load; total is the page count, taken from
	 * the first shop's total field or from the POI page count.
	 */
	private int page = 1;
	private final int pagesize = 10;
	/**
	 * isLocalDataEmpty, once set, makes isLoadDataFromMap return true; only a category change
	 * clears it. isLoading blocks duplicate next-page requests from the scroll listener.
	 */
	private boolean isLocalDataEmpty = false, isToEnd = false,
			isLoading = false;
	private int total = 0;

	/**
	 * 地图搜索半径（米）
	 */
	private int boundRadius = 8000;
	private String[] menuTitles;
	/**
	 * Sent to the server as "type"; the values used are "0", "1", "2", "3", "6" and "ab", and "ab"
	 * also changes the POI query and the detail screen opened.
	 */
	private String curTypeIndex = "0";
	private String curTypeKey = "";
	private MobileUser mobileUser = MobileUser.getInstance();

	private AdDialog adDialog;

	/**
	 * initBase must run before initData because the loads read latitude, longitude and kv state;
	 * initUI must run before initListen, which attaches listeners to the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shopslist_v);
		initBase();
		initUI();
		initData();
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The ad dialog is shown at most once per BaseApp.isShowAd flag: the flag is cleared after
	 * showing, and while it is false any existing dialog is dismissed.
	 */
	@Override
	protected void onResume() {
		if (!BaseApp.isShowAd) {
			if (adDialog != null)
				adDialog.dismiss();
		} else {
			if (BaseApp.adshops != null && BaseApp.adshops.size() > 0) {
				adDialog = new AdDialog(ShopsList.this, BaseApp.adshops);
				adDialog.show();
				BaseApp.isShowAd = false;
			}
		}
		super.onResume();
	}

	private void initBase() {
		// Registered under "ShopsList", the same key that exitActivity receives from the back
		// button and back key.
		BaseApp.actManager.putActivity("ShopsList", this);
		isConnect = NetUtil.isConnected(this);
		menuTitles = getResources().getStringArray(R.array.shop_list_menu);
		fh = new FinalHttp();
		kv = new KV(this, "czfw_nav", 0);
		longitude = kv.getFloat("lon", 0);
		latitude = kv.getFloat("lat", 0);
		// 如果经纬度为0。从默认值载入
		if (longitude == 0 && latitude == 0) {
			Log.e(TAG, "--------get location info error  read from default--------");
			latitude = 36.666371;
			longitude = 117.045998;
		}
		StrictModeHelper.init();

	}

	/**
	 * 初始化UI控件
	 */
	private void initUI() {
		// The footer is inflated once and reused; every add or remove checks getFooterViewsCount,
		// so it is never attached twice.
		hcUtil = new HttpConnectionUtil();
		backBtn = (ImageButton) findViewById(R.id.spl_back_btn);
		menuBtn = (ImageButton) findViewById(R.id.spl_menu_btn);
		homeBtn = (ImageButton) findViewById(R.id.spl_home_btn);
		homeBtn.setVisibility(View.GONE);
		menuBtn.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.spl_progress);

		searchEText = (EditText) findViewById(R.id.search_edit);
		searchBtn = (Button) findViewById(R.id.search_btn);

		netSuccessLayout = (LinearLayout) findViewById(R.id.spl_net_success_layout);
		netFailedLayout = (LinearLayout) findViewById(R.id.spl_net_fail_layout);
		poinTvOne = (TextView) findViewById(R.id.spl_net_fail_point_one);
		pointTvTwo = (TextView) findViewById(R.id.spl_net_fail_point_two);

		listView = (ListView) findViewById(R.id.spl_list_lv);

		footerview = this.getLayoutInflater().inflate(R.layout.footerview, null);
		upLoadButton = (Button) findViewById(R.id.upload_btn);
		
		
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// When offline, only the failure layout is shown; tapping it re-checks the connection and
		// retries through onClick.
		if (NetUtil.isConnected(this)) {
			if (isLoadDataFromMap()) {
				mThreadPool.execute(new loadBusinessOutsideProvinceThread());
			} else {
				mThreadPool.execute(new loadBusinessThread());
			}
		} else {
			netSuccessLayout.setVisibility(View.GONE);
			netFailedLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件监听事件
	 */
	private void initListen() {
		backBtn.setOnClickListener(this);
		menuBtn.setOnClickListener(this);
		netFailedLayout.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		upLoadButton.setOnClickListener(this);

		// The search button stays hidden until the edit field gains focus; on losing focus it
		// remains visible only while the field holds text.
		searchBtn.setVisibility(View.GONE);
		searchEText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, " ******************************focus is :"
						+ hasFocus);
				if (hasFocus) {
					searchBtn.setVisibility(View.VISIBLE);
					upLoadButton.setVisibility(View.GONE);
				} else {
					if (searchEText.getText().toString().length() > 0) {
						searchBtn.setVisibility(View.VISIBLE);
					} else {
						searchBtn.setVisibility(View.GONE);
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Rows at or beyond shops.size(), such as the footer, are ignored.
				if (position < shops.size()) {
					// Map rows carry no server id, so name, address, phone and E6 microdegree
					// coordinates go to ShopNav directly, read from the parallel lists by
					// position.
					if (isLoadDataFromMap()) {
						Log.d(TAG, "--------------From Map-----------");
						businessName = shops.get(position).Business_app;
						businessAdress = shops.get(position).Business_dress;
						businessTel = telList.get(position);
						GeoPoint businessGeoPoint = geoPoints.get(position);

						intent.putExtra("Business_name", businessName);
						intent.putExtra("Business_dress", businessAdress);
						intent.putExtra("Business_lat",
								businessGeoPoint.getLatitudeE6());
						intent.putExtra("Business_lon",
								businessGeoPoint.getLongitudeE6());
						intent.putExtra("Business_tel", businessTel);
						intent.putExtra("from_map", true);

						Log.d(TAG,
								" curent shop data is :"
										+ shops.get(position).toString()
										+ " || location is :"
										+ businessGeoPoint.getLatitudeE6()
										/ 1000000 + " || long"
										+ businessGeoPoint.getLongitudeE6());
						intent.setClass(ShopsList.this, ShopNav.class);
						startActivity(intent);
					} else {
						Log.d(TAG, "--------------From Local-----------");
						businessId = shops.get(position).Business_id;
						// Server rows pass only the id; category "ab" opens HandleAnnuaIllegalV
						// with it as "hai_id", and every other category opens ShopV.
						if (!"ab".equals(curTypeIndex)) {
							intent.putExtra("Business_id", businessId);
							intent.setClass(ShopsList.this, ShopV.class);
							startActivity(intent);
						} else {
							intent.putExtra("hai_id", businessId);
							intent.setClass(ShopsList.this,
									HandleAnnuaIllegalV.class);
							startActivity(intent);
						}
					}
				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when the last row (the footer when attached) is visible and no load is
				// running; an empty searchKey selects normal paging, otherwise search paging.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoading) {
					Log.d(TAG, "执行到了翻页了啊啊啊啊啊啊啊啊啊啊啊");
					if (StringUtil.empty(searchKey)) {
						loadRemnantListItem();
					} else {
						SearchLoadRemnantListItem();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * 加载剩余ListItem
	 */
	private void loadRemnantListItem() {
		// Loads only while pages remain; for example, with total 3 and page 1 it loads page 2, and
		// at page 3 it does nothing. isLoading is set before queueing so a second scroll event
		// cannot queue the same page.
		Log.d(TAG, "总页数：" + total + "----------" + isToEnd);
		if (!isToEnd && page < total) {
			Log.d(TAG, "总页数：" + total);
			page++;
			isLoading = true;
			if (isLoadDataFromMap()) {
				mThreadPool.execute(new loadBusinessOutsideProvinceThread());
			} else {
				mThreadPool.execute(new loadBusinessThread());
			}
		}
	}

	/**
	 * Search paging only ever calls the server search, so in map mode it just advances page;
	 * doSerarch sets isLoading itself.
	 */
	private void SearchLoadRemnantListItem() {
		Log.d(TAG, "总页数：" + total + "----------" + isToEnd);
		if (!isToEnd && page < total) {
			Log.d(TAG, "总页数：" + total);
			page++;
			if (!isLoadDataFromMap()) {
				doSerarch();
			}
		}
	}

	/**
	 * Decides the source for the first load, paging, retry and category switches: the map when
	 * outside the province or after the server returned no list, otherwise the server.
	 */
	private boolean isLoadDataFromMap() {
		boolean isFromMap;
		if (BaseApp.isOutSideProvince) {
			Log.e(TAG, "load from map  out side province");
			isFromMap = true;
		} else if (isLocalDataEmpty) {
			Log.e(TAG, "load from map local data  is empty");
			isFromMap = true;
		} else {
			isFromMap = false;
			Log.e(TAG, "load from map local data ");
		}
		return isFromMap;
	}

	/**
	 * The popup and its menu list are built once from the shop_list_menu string array, half the
	 * screen wide. The offset is display width minus half the popup width; for example, 720 −
	 * 360/2 = 540 pixels from the anchor's left.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			menuLayoutView = layoutInflater.inflate(R.layout.shop_list_menu,
					null);

			menuListView = (ListView) menuLayoutView
					.findViewById(R.id.slm_menu_lv);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < menuTitles.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("m_name", menuTitles[i]);
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.shop_menu_item, new String[] { "m_name" },
					new int[] { R.id.spmi_name_tv });
			menuListView.setAdapter(adapter);

			Log.d(TAG, "width and height is :" + menuListView.getMeasuredHeight()
					+ "  ||" + menuListView.getWidth());
			popupWindow = new PopupWindow(menuLayoutView,
					BaseApp.getScreenWidth() / 2, LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int xPos;
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		xPos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);

		// The item listener is set again on each show; it replaces the previous one.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				boolean isUpdate = false;
				// Menu position maps to a type index and POI keyword; position 4 maps to index
				// "6", not "4". Choosing the current category reloads nothing and only dismisses
				// the popup.
				switch (position) {
				case 0:
					if (!"0".equals(curTypeIndex)) {
						curTypeIndex = "0";
						curTypeKey = "";
						isUpdate = true;
					}
					break;
				case 1:
					if (!"1".equals(curTypeIndex)) {
						curTypeIndex = "1";
						curTypeKey = "美容";
						isUpdate = true;
					}
					break;
				case 2:
					if (!"2".equals(curTypeIndex)) {
						curTypeIndex = "2";
						curTypeKey = "车饰";
						isUpdate = true;
					}
					break;
				case 3:
					if (!"3".equals(curTypeIndex)) {
						curTypeIndex = "3";
						curTypeKey = "维修";
						isUpdate = true;
					}
					break;
				case 4:
					if (!"6".equals(curTypeIndex)) {
						curTypeIndex = "6";
						curTypeKey = "4s";
						isUpdate = true;
					}
					break;
				case 5:
					if (!"ab".equals(curTypeIndex)) {
						curTypeIndex = "ab";
						curTypeKey = "交通支队";
						isUpdate = true;
					}
					break;
				}
				// A new category clears isLocalDataEmpty so the server is tried again (unless
				// outside the province), and clears searchKey so paging leaves search mode.
				if (isUpdate) {
					isLocalDataEmpty = false;
					searchKey = "";
					resetBaseInfo();
					if (isLoadDataFromMap()) {
						mThreadPool.execute(new loadBusinessOutsideProvinceThread());
					} else {
						mThreadPool.execute(new loadBusinessThread());
					}
					progressBar.setVisibility(View.VISIBLE);
				}
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
	}

	/**
	 * Runs the map search: the location is converted to E6 integers (36.5 becomes 36500000) and
	 * searched within boundRadius. Only the page count is stored here; the items are read later on
	 * the UI thread. No pages, or an AMapException, posts POI_FAILED.
	 */
	private class loadBusinessOutsideProvinceThread implements Runnable {
		@Override
		public void run() {
			try {
				Log.d(TAG, "执行了啊");
				isLoading = true;
				Log.d("TAG", "current location is : lat: " + latitude + "|| log"
						+ longitude);
				PoiSearch poiSearch;
				GeoPoint lp = new GeoPoint((int) (latitude * 1000000),
						(int) (longitude * 1000000));
				// Any index other than "ab" limits the search to the car repair and car service POI
				// categories.
				if (!"ab".equals(curTypeIndex)) {
					PoiSearch.Query query = new PoiSearch.Query(curTypeKey, "汽车维修|汽车服务|", "");// 第二个参数表示poi搜索类型，第三个参数表示城市区号
					poiSearch = new PoiSearch(ShopsList.this, query);
				} else {
					// For "ab" the query uses the keyword alone with a null category.
					PoiSearch.Query query = new PoiSearch.Query(curTypeKey, null);
					poiSearch = new PoiSearch(ShopsList.this, query);
				}

				Log.d(TAG, "执行了啊22222");
				poiSearch.setBound(new PoiSearch.SearchBound(lp, boundRadius));// 设置搜索的中心点以及半径
				result = poiSearch.searchPOI();// 返回搜索结果
				Log.d(TAG, "执行了啊33333");
				// total becomes the POI page count, which the POI_SUCCESS footer rule and
				// loadRemnantListItem compare with page.
				if (result != null && result.getPageCount() > 0) {
					total = result.getPageCount();// 返回总页数
					Log.e(TAG, " from map count is :" + total);
					handler.sendEmptyMessage(POI_SUCCESS);
				} else {
					handler.sendEmptyMessage(POI_FAILED);
				}
			} catch (AMapException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(POI_FAILED);
			}
		}
	}

	/**
	 * Posts location, type, page, city code and page size to the server. A parsed list is sent in
	 * the message object for the handler to append; a null parse result marks local data empty and
	 * switches to the map; a response that fails isNetResponse posts REQUEST_TIME_OUT.
	 */
	private class loadBusinessThread implements Runnable {

		public loadBusinessThread() {

		}

		public void run() {
			Log.d(TAG, "当前页数1----" + page);

			// isLoading is set when a page is queued and again from the worker thread, and cleared
			// only on the handler thread.
			isLoading = true;
			Log.d(TAG, "当前页数2----" + page);
			Map<String, String> map = new HashMap<String, String>();
			map.put("latitude", String.valueOf(latitude));
			map.put("longitude", String.valueOf(longitude));
			map.put("type", curTypeIndex);
			map.put("page", String.valueOf(page));
			map.put("citycode", mobileUser.cityCode);
			map.put("pagesize", String.valueOf(pagesize));

			Log.d(TAG, "SHOPS_LIST request params is :" + map.toString());
			hcUtil.connect("http://www.carservice.example:81/app/BusinessUser", map,
					HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							Log.d(TAG, "附件商家--response：" + response);
							if (StringUtil.isNetResponse(response)) {
								Type type = new TypeToken<List<Shop>>() {
								}.getType();
								ArrayList<Shop> tmpshops = (ArrayList<Shop>) GsonUtil
										.json2List(response, type);
								if (tmpshops != null) {
									handler.obtainMessage(GET_DATA_SUCCESS, tmpshops).sendToTarget();
								} else {
									isLocalDataEmpty = true;
									handler.sendEmptyMessage(CHABNGE_DATA_ORIGIN);
								}
							} else {
								handler.sendEmptyMessage(REQUEST_TIME_OUT);
							}
						}
					});
		}
	}

	private void resetBaseInfo() {
		page = 1;
		total = 0;
		isToEnd = false;
		isLoading = false;
		if (shops != null)
			shops.clear();
		// 地图数据需与商家列表保持一一对应
		if (geoPoints != null)
			geoPoints.clear();
		if (telList != null)
			telList.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (listView.getFooterViewsCount() > 0)
			listView.removeFooterView(footerview);
	}

	private String searchKey;

	private boolean searchIsToEnd = false, searchIsLoading = false;

	private int searchTotal = 0;

	/**
	 * Server keyword search for searchKey at the current page. Unlike loadBusinessThread it
	 * appends to shops inside the callback and posts GET_DATA_SUCCESS without an object, so the
	 * handler only redraws. A null list falls back to a map search using the keyword; a failed
	 * request posts GET_DATA_FAILED.
	 */
	private void doSerarch() {
		Log.d(TAG, "当前页数1----" + page);
		isLoading = true;
		AjaxParams params = new AjaxParams();
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("keyword", searchKey);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pagesize));
		Log.d(TAG, "SHOPS_LIST request params is :" + params.toString());

		fh.post("http://www.carservice.example:81/app/QuestionFive/serachBusiness", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						Log.d(TAG, "搜索获取数据  fh " + t);

						Type type = new TypeToken<List<Shop>>() {
						}.getType();
						ArrayList<Shop> tmpshops = (ArrayList<Shop>) GsonUtil
								.json2List(t, type);
						if (tmpshops != null) {
							if (shops != null) {
								shops.addAll(tmpshops);
							} else {
								shops = tmpshops;
							}
							Log.d(TAG, "商家数量：" + shops.size());
							// The page count comes from the total field of the first shop.
							if (shops.size() > 0)
								total = shops.get(0).total;
							handler.sendEmptyMessage(GET_DATA_SUCCESS);
						} else {
							isLocalDataEmpty = true;
							handler.sendEmptyMessage(CHABNGE_DATA_ORIGIN);
						}

						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						handler.sendEmptyMessage(GET_DATA_FAILED);
						super.onFailure(t, strMsg);
					}
				});
	}

	/**
	 * 搜索结果的消息标识
	 */
	private final int SEARCH_DATA_SUCCESS = 20;
	private final int SEARCH_DATA_FAILED = 21;

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and all list
	 * and view changes below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared for every message, failures included, so the next scroll to the bottom can
			// request again.
			isLoading = false;

			switch (msg.what) {
			// Same page rules as GET_DATA_SUCCESS, applied to searchShops and searchTotal, with
			// searchIsToEnd set at the end.
			case SEARCH_DATA_SUCCESS:
				adapter = new ShopListAdapter(searchShops, ShopsList.this);
				Log.d(TAG, "得到数据条数：" + searchShops.size());
				if (searchShops != null && searchShops.size() != 0) {
					if (searchShops.size() % pagesize == 0 && searchTotal > 1
							&& page < searchTotal) {
						if (listView.getFooterViewsCount() == 0)// 检查是否已经添加了底部视图
						{
							Log.d(TAG, "到这儿了啊");
							try {
								listView.addFooterView(footerview);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.d(TAG, "到这儿了啊22222222222");
					} else {
						Log.d(TAG, "到这儿了啊3333333333333333");
						searchIsToEnd = true;
						if (listView.getFooterViewsCount() > 0)
							listView.removeFooterView(footerview);
					}
				} else {
					searchIsToEnd = true;
					adapter.notifyDataSetChanged();
				}
				listView.setAdapter(adapter);
				int searchSelection = (page - 1) * pagesize;
				listView.setSelection(searchSelection);
				progressBar.setVisibility(View.GONE);
				break;
			// The footer stays only when the row count is a multiple of pagesize, total exceeds 1
			// and pages remain. For example, 10 rows with page 1 of 3 keeps it, and 25 rows at
			// page 3 sets isToEnd and removes it.
			case GET_DATA_SUCCESS:
				if (msg.obj != null) {
					ArrayList<Shop> pageShops = (ArrayList<Shop>) msg.obj;
					if (shops != null) {
						shops.addAll(pageShops);
					} else {
						shops = pageShops;
					}
					Log.d(TAG, "商家数量：" + shops.size());
					if (shops.size() > 0)
						total = shops.get(0).total;
				}
				adapter = new ShopListAdapter(shops, ShopsList.this);

				Log.d(TAG, "得到数据条数：" + shops.size());

				if (shops != null && shops.size() != 0) {
					if (shops.size() % pagesize == 0 && total > 1
							&& page < total) {
						if (listView.getFooterViewsCount() == 0)// 检查是否已经添加了底部视图
						{
							try {
								listView.addFooterView(footerview);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						isToEnd = true;
						if (listView.getFooterViewsCount() > 0)
							listView.removeFooterView(footerview);
					}
				} else {
					isToEnd = true;
					adapter.notifyDataSetChanged();
				}
				listView.setAdapter(adapter);
				// Scrolls to the first row of the newest page after the adapter is replaced; page
				// 3 gives row 20.
				int selection = (page - 1) * pagesize;
				listView.setSelection(selection);
				progressBar.setVisibility(View.GONE);
				break;
			// Paging state is kept, so scrolling to the end again retries the same page.
			case GET_DATA_FAILED:
				ToastFactory.toast(ShopsList.this, R.string.net_error, "info");
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footerview);
				progressBar.setVisibility(View.GONE);
				break;
			// Replaces the list with the failure layout; tapping it retries through onClick.
			case REQUEST_TIME_OUT:
				netSuccessLayout.setVisibility(View.GONE);
				poinTvOne.setText("服务器繁忙");
				pointTvTwo.setText("请轻点屏幕重试");
				netFailedLayout.setVisibility(View.VISIBLE);
				break;
			// Appends page `page` of the stored result to the three parallel lists, creating them
			// on the first page. Here one map page is counted as pagesize * 2 rows: 20 rows at
			// page 1 of 3 keeps the footer, and the selection for page 2 is row 20.
			case POI_SUCCESS:
				if (result != null) {
					try {
						poiItems = result.getPage(page);// 取得第page页的PoiItem数据，页数从1开始
						if (shops != null) {
							if (geoPoints == null)
								geoPoints = new ArrayList<GeoPoint>();
							if (telList == null)
								telList = new ArrayList<String>();
							shops.addAll(changeToShops(poiItems));
							geoPoints.addAll(getBusiGeoPoints(poiItems));
							telList.addAll(getTelList(poiItems));
						} else {
							shops = changeToShops(poiItems);
							geoPoints = getBusiGeoPoints(poiItems);
							telList = getTelList(poiItems);
						}

						adapter = new ShopListAdapter(shops, ShopsList.this);
						Log.d(TAG, "得到数据条数：" + shops.size());
						if (shops != null && shops.size() != 0) {
							if (shops.size() % (pagesize * 2) == 0 && total > 1
									&& page < total) {
								if (listView.getFooterViewsCount() == 0)// 检查是否已经添加了底部视图
								{
									try {
										listView.addFooterView(footerview);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								isToEnd = true;
								if (listView.getFooterViewsCount() > 0)
									listView.removeFooterView(footerview);
							}
						} else {
							isToEnd = true;
							adapter.notifyDataSetChanged();
						}

						listView.setAdapter(adapter);
						int poiSelection = (page - 1) * pagesize * 2;
						listView.setSelection(poiSelection);
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
				progressBar.setVisibility(View.GONE);
				break;
			// Shown both when the map search finds no pages and when it throws.
			case POI_FAILED:
				ToastFactory.toast(ShopsList.this, R.string.no_data, "info");
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footerview);
				progressBar.setVisibility(View.GONE);
				break;
			// Restarts paging at page 1 on the map; isLocalDataEmpty was already set, so later
			// paging stays on the map. During a search the typed keyword becomes curTypeKey for
			// the POI query.
			case CHABNGE_DATA_ORIGIN:
				resetBaseInfo();
				if (StringUtil.empty(searchKey)) {
					Log.d(TAG, "启动地图商家");
					mThreadPool.execute(new loadBusinessOutsideProvinceThread());
				} else {
					curTypeKey = searchKey;
					mThreadPool.execute(new loadBusinessOutsideProvinceThread());
					Log.d(TAG, "启动地图搜索商家");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 将搜索出的商家转换为本地对象
	 * 
	 * @param poiItems
	 * @return
	 */
	private ArrayList<Shop> changeToShops(List<PoiItem> poiItems) {
		// Builds one Shop per POI item, in item order so rows line up with getBusiGeoPoints and
		// getTelList. The distance from the saved location is divided by 1000, as the log's KM
		// suffix shows.
		ArrayList<Shop> arrayList = new ArrayList<Shop>();
		for (int i = 0; i < poiItems.size(); i++) {
			Shop shop = new Shop();
			PoiItem poiItem = poiItems.get(i);

			float distance;

			GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			distance = MapController.calculateDistance(poiItem.getPoint(),
					geoPoint)
					/ ((float) 1000);

			// Distances up to 1 use "0.00" to keep the leading zero (0.456 becomes "0.46"); larger
			// ones use "###.00" (12.3456 becomes "12.35"). Locale.US keeps '.' as the separator so
			// Float.parseFloat can read the text back.
			DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
			DecimalFormat df1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

			String distanceShow;
			if (distance <= 1) {
				distanceShow = df1.format(distance);
			} else {
				distanceShow = df.format(distance);
			}

			shop.Business_id = poiItem.getPoiId();
			shop.Business_app = poiItem.toString();
			shop.Business_dress = poiItem.getSnippet();
			// Map shops are always stored as not favourable, with the current map page count as
			// their total.
			shop.isfavourable = "0";
			shop.distance = Float.parseFloat(distanceShow);
			shop.total = total;
			arrayList.add(shop);

			Log.d(TAG,
					"id:" + poiItem.getPoiId() + "----电话："
							+ poiItem.getTel() + "----name:"
							+ poiItem.toString() + "---地址："
							+ poiItem.getSnippet() + "----距离：" + shop.distance
							+ "KM----总页数：" + total);
		}
		return arrayList;
	}

	/**
	 * Collects coordinates in item order, matching changeToShops so index i refers to the same
	 * POI.
	 */
	private ArrayList<GeoPoint> getBusiGeoPoints(List<PoiItem> poiItems) {
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		for (int i = 0; i < poiItems.size(); i++) {
			PoiItem poiItem = poiItems.get(i);
			geoPoints.add(poiItem.getPoint());
		}
		return geoPoints;
	}

	/**
	 * 获得电话号码列表
	 * 
	 * @param poiItems
	 * @return
	 */
	private ArrayList<String> getTelList(List<PoiItem> poiItems) {
		// Phones in the same item order as changeToShops, read by position in the item click.
		ArrayList<String> telArrayList = new ArrayList<String>();
		for (int i = 0; i < poiItems.size(); i++) {
			PoiItem poiItem = poiItems.get(i);
			telArrayList.add(poiItem.getTel());
		}
		return telArrayList;
	}

	/**
	 * The menu popup is anchored to the back button. Search reads the field, shows progress, drops
	 * focus (the button stays visible because text remains), resets paging and requests page 1; an
	 * empty field only shows a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spl_back_btn:
			BaseApp.exitActivity("ShopsList");
			break;
		case R.id.spl_menu_btn:
			showWindow(backBtn);
			break;
		case R.id.upload_btn:
			Log.d(TAG, "我要上传商家了！！lalala");
			Intent intent = new Intent();
			intent.setClass(this, UploadShop.class);
			startActivity(intent);
			break;
		case R.id.search_btn:
			Log.d(TAG, "快来看啊，搜索按钮被按了啊");
			searchKey = searchEText.getText().toString();
			if (!StringUtil.empty(searchKey)) {
				progressBar.setVisibility(View.VISIBLE);
				searchEText.clearFocus();
				resetBaseInfo();
				doSerarch();
			} else {
				ToastFactory.toast(this, "请输入搜索关键字", "info", false);
			}
			break;
		// Retries only when connected again; otherwise the failure layout stays.
		case R.id.spl_net_fail_layout:
			isConnect = NetUtil.isConnected(this);
			if (isConnect) {
				netFailedLayout.setVisibility(View.GONE);
				netSuccessLayout.setVisibility(View.VISIBLE);
				if (isLoadDataFromMap()) {
					mThreadPool.execute(new loadBusinessOutsideProvinceThread());
				} else {
					mThreadPool.execute(new loadBusinessThread());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * After exitActivity the default key handling still runs, because super.onKeyDown is returned
	 * for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("ShopsList");
		}
		return super.onKeyDown(keyCode, event);
	}
}
