/*
 * Shows a paged list of traffic-service handling points near the user and opens a detail or
 * navigation screen for the tapped entry. Points come either from a POST to the app's server or
 * from an AMap POI search around the saved location. The map search is used when the user is
 * flagged as outside the province or when the server reply parsed to no list. Loaders run on a
 * thread pool and post messages to a main-thread Handler, which appends results to the shared
 * shops list, rebuilds the adapter and adds or removes the load-more footer. The fields page,
 * total, isToEnd and isLoading carry paging state between the scroll listener, the loaders and the
 * handler, and resetBaseInfo must run before a source switch so the new source starts at page one.
 */
package cn.ixlenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.ShopListAdapter;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Shop;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StrictModeHelper;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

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

public class HandleAnnuaIllegalList extends Activity implements
View.OnClickListener {
	/** 日志标记 */
	private static final String TAG = "HandleAnnuaIllegalList";
	/**
	 * These two message codes share the handler's switch with the codes declared above it, so all
	 * seven values must stay distinct.
	 */
	private static final int REQUEST_TIME_OUT = 0x12;
	private static final int CHABNGE_DATA_ORIGIN = 0x13;
	private boolean isConnect;
	private ImageButton backBtn, homeBtn, menuBtn;
	private ProgressBar progressBar;
	private TextView titleTv;
	private ListView listView;
	private ShopListAdapter adapter;
	private SharedPreferences sharedPreferences;
	private HttpConnectionUtil hcUtil;
	// 商户集合
	private ArrayList<Shop> shops;
	private String[] menuTitles;
	private PopupWindow popupWindow;
	private View menuLayoutView;
	private LinearLayout netSuccessLayout, netFailedLayout;
	/**
	 * Degrees; every AMap GeoPoint built from them multiplies by 10^6 and truncates to int, e.g.
	 * 36.5 becomes 36500000.
	 */
	private double longitude, latitude;
	/**
	 * Filled by the search thread before it posts POI_SUCCESS; the handler reads page number page
	 * from it.
	 */
	private PoiPagedResult result;
	private List<PoiItem> poiItems;
	/**
	 * For map data, geoPoints and telList are appended together with shops, so the same index in
	 * all three describes one point, which the item click relies on.
	 */
	private ArrayList<GeoPoint> geoPoints;
	private ArrayList<String> telList;
	private SharedPreferences.Editor editor;
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	// 当前页
	private int page = 1;
	// 页大小
	private final int pagesize = 10;
	private View footerview;
	/**
	 * Once true, isLoadDataFromMap returns true, so every later load and retry on this screen uses
	 * the map search.
	 */
	private boolean isLocalDataEmpty = false;
	/**
	 * curTypeIndex is the intent's "type" extra and is also sent to the server; curTypeKey is the
	 * POI search keyword chosen in initData.
	 */
	private String curTypeIndex, curTypeKey = "";
	// 判断是否加完了全部数据
	private boolean isToEnd = false;
	private boolean isLoading = false;
	/**
	 * total is compared with page as a page count: server data takes it from the first shop's
	 * total field, map data from the search result's page count. boundRadius is the radius of the
	 * search bound around the current location.
	 */
	private int total = 0, boundRadius = 8000;
	private String businessId, businessName, businessTel, businessAdress;
	private MobileUser mobileUser = MobileUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopslist_v);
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
	 * 初始化基础信息
	 */
	private void initBase() {
		BaseApp.actManager.putActivity(TAG, HandleAnnuaIllegalList.this);
		sharedPreferences = getSharedPreferences("czfw_nav", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		isConnect = NetUtil.isConnected(this);
		menuTitles = getResources().getStringArray(R.array.shop_list_menu);
		curTypeIndex = getIntent().getStringExtra("type");
		// Coordinates are stored as floats, so they come back with float precision; a 0,0 pair is
		// taken as "nothing saved" and replaced by the built-in default below.
		longitude = sharedPreferences.getFloat("lon" , 0);
		latitude =  sharedPreferences.getFloat("lat" , 0);
		if (longitude == 0 && latitude == 0) {
			Log.e(TAG, "--------get location info error" + "  read from default--------");
			latitude = 36.666371;
			longitude = 117.045998;
		}
		Log.e(TAG, "location is : lat-"+latitude +"  ||  lon :" +longitude);
		StrictModeHelper.init();
	}

	/**
	 * 初始化组件
	 */
	private void initUI() {
		hcUtil = new HttpConnectionUtil();
		titleTv = (TextView) findViewById(R.id.spl_title_tv);
		backBtn = (ImageButton) findViewById(R.id.spl_back_btn);
		menuBtn = (ImageButton) findViewById(R.id.spl_menu_btn);
		menuBtn.setVisibility(View.GONE);
		homeBtn = (ImageButton) findViewById(R.id.spl_home_btn);
		homeBtn.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.spl_progress);
		netSuccessLayout = (LinearLayout) findViewById(R.id.spl_net_success_layout);
		netFailedLayout = (LinearLayout) findViewById(R.id.spl_net_fail_layout);
		listView = (ListView) findViewById(R.id.spl_list_lv);
		footerview = getLayoutInflater().inflate(R.layout.footerview, null);
	}

	/**
	 * 实例化数据
	 */
	private void initData() {

		// Any other value, including a missing extra, selects the second title and keyword.
		if ("a".equals(curTypeIndex)) {
			titleTv.setText(R.string.hai_list_title_one);
			curTypeKey = "交通支队";
		} else {
			titleTv.setText(R.string.hai_list_title_two);
			curTypeKey = "交通车辆管理";
		}
		// Offline, the list is hidden and the failure layout shown; tapping that layout in onClick
		// checks again and starts the same load.
		if (NetUtil.isConnected(HandleAnnuaIllegalList.this)) {
			// 加载处理点
			if (isLoadDataFromMap()) {
				mThreadPool.execute(new loadBusinessOutsideProvinceThread());
			} else {
				mThreadPool.execute(new loadHandlPointThread());
			}
		} else {
			netSuccessLayout.setVisibility(View.GONE);
			netFailedLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 事件监听
	 */
	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		netFailedLayout.setOnClickListener(this);
		// 点击列表项时，跳转到商户详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer view sits at position shops.size(), so this check ignores taps on it.
				if (position < shops.size()) {
					Intent intent = new Intent();
					// Map entries carry no server id, so the name, address, phone and E6
					// coordinates are passed directly and the navigation screen is told the data
					// came from the map.
					if (isLoadDataFromMap()) {
						Log.d(TAG ,"--------------From Map-----------");
						businessName = shops.get(position).Business_app;
						businessAdress = shops.get(position).Business_dress;
						businessTel = telList.get(position);
						GeoPoint geoPoint = geoPoints.get(position);
						intent.putExtra("Business_name", businessName);
						intent.putExtra("Business_dress", businessAdress);
						intent.putExtra("Business_lat",
								geoPoint.getLatitudeE6());
						intent.putExtra("Business_lon",
								geoPoint.getLongitudeE6());
						intent.putExtra("Business_tel", businessTel);
						intent.putExtra("from_map", true);
						intent.setClass(HandleAnnuaIllegalList.this,
								ShopNav.class);
						startActivity(intent);
					} else {
						Log.d(TAG,"--------------通过本地服务器-----------");
						businessId = shops.get(position).Business_id;
						intent.putExtra("hai_id", businessId);
						intent.putExtra("type", curTypeIndex);
						intent.setClass(HandleAnnuaIllegalList.this,
								HandleAnnuaIllegalV.class);
						startActivity(intent);
					}
				}
			}
		});
		// 滚动到底部时加载更多项
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// getCount includes the footer, so this fires when scrolling changes state with
				// the footer, or the last item when no footer is attached, in view; isLoading
				// stops a second request while one is pending.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoading) {// 判断是否滚动到底部
					Log.d(TAG, "执行到了");
					loadRemnantListItem();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 加载处理点列表项的剩余项
	 */
	private void loadRemnantListItem() {
		Log.d(TAG, "总页数：" + total + "----------" + isToEnd);
		// page is advanced before the loader is queued so the loader fetches the next page.
		// Example: page 2 with total 3 loads page 3, after which page < total fails and nothing
		// more is requested.
		if (!isToEnd && page < total) {
			Log.d(TAG, "总页数：" + total);
			isLoading = true;
			page += 1;
			if (isLoadDataFromMap()) {
				mThreadPool.execute(new loadBusinessOutsideProvinceThread());
			} else {
				mThreadPool.execute(new loadHandlPointThread());
			}
		}
	}

	/**
	 * 判断从地图加载数据
	 * @return
	 */
	private boolean isLoadDataFromMap() {

		// The province flag is checked first, then the flag set when the server returned no list;
		// only when neither holds is the server used.
		if (BaseApp.isOutSideProvince) {
			Log.e(TAG, "load from map" + "  out side province");
			return true;
		} else if (isLocalDataEmpty) {
			Log.e(TAG, "load from map local data " + " is empty");
			return true;
		} else {
			Log.e(TAG, "load from map local data ");
			return false;
		}
	}
	
	/**
	 * 重置基本信息
	 */
	private void resetBaseInfo() {
		// Clears shops in place and drops the footer but leaves geoPoints and telList untouched.
		page = 1;
		total = 0;
		isToEnd = false;
		isLoading = false;
		if (shops != null) {
			shops.clear();
		}
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerview);
		}
	}
	
	// 接收处理
	private final int GET_DATA_SUCCESS = 0;
	private final int GET_DATA_FAILED = 1;
	private final int NET_ERROR = 0X11;
	private final int POI_SUCCESS = 3;
	private final int POI_FAILED = 4;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message clears the loading flag, including failures and timeouts, so the
			// scroll listener can request a page again. Paging sets it back to true when it queues
			// a page, and the server loader sets it again when it starts.
			isLoading=false;
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// Later pages are appended to the existing list; the first page's list becomes
				// shops itself.
				ArrayList<Shop> tmpshops = (ArrayList<Shop>) msg.obj;
				if (shops != null){
					shops.addAll(tmpshops);
				}else
					shops = tmpshops;
				Log.d(TAG, "处理点数量：" + shops.size());
				if (shops.size() > 0)
					total = shops.get(0).total;
				adapter = new ShopListAdapter(shops,
						HandleAnnuaIllegalList.this);
				Log.d(TAG, "得到数据条数：" + shops.size());
				if (shops != null && shops.size() != 0){
					// A full page (size a multiple of 10) with more pages left keeps the footer,
					// e.g. 10 items, total 3, page 1; a short page such as 17 items means the last
					// page was reached, so isToEnd is set and the footer removed.
					if ((shops.size() % pagesize == 0) && total > 1
							&& page < total) {
						if (listView.getFooterViewsCount() == 0) {
							try {
								listView.addFooterView(footerview);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						isToEnd = true;
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerview);
						}
					}
				}else{
					isToEnd = true;
					adapter.notifyDataSetChanged();
			
				}
				// A new adapter is set on every page, which resets scrolling, so the selection
				// moves to the first row of the newest page: page 3 gives position 20.
				listView.setAdapter(adapter);
				// 将视图移动到异步加载的位置
				int position = (page - 1) * pagesize;
				listView.setSelection(position);
				progressBar.setVisibility(View.GONE);
				break;
			case POI_SUCCESS:
				if (result != null) {
					try {
						// The page is read from the cached result; if AMapException is thrown the
						// lists stay as they were, and the progress bar is still hidden below.
						poiItems = result.getPage(page);
						if (shops != null && geoPoints != null) {
							shops.addAll(changeToShops(poiItems));
							geoPoints.addAll(getBusiGeoPoints(poiItems));
							telList.addAll(getTelList(poiItems));
						} else {
							shops = changeToShops(poiItems);
							geoPoints = getBusiGeoPoints(poiItems);
							telList = getTelList(poiItems);
						}
						
						adapter = new ShopListAdapter(shops,
								HandleAnnuaIllegalList.this);
						Log.d(TAG, "得到数据条数：" + shops.size());
						if (shops != null && shops.size() != 0){
							// Map results use 20 rather than pagesize, both for the full-page test
							// and for the selection offset: page 2 scrolls to row 20.
							if ((shops.size() % 20 == 0) && total > 1
									&& page < total) {
								if (listView.getFooterViewsCount() == 0) {
									try {
										listView.addFooterView(footerview);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								isToEnd = true;
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footerview);
								}
							}
							
						}else{
							isToEnd = true;
							adapter.notifyDataSetChanged();
					
						}
						listView.setAdapter(adapter);
						// 将视图移动到异步加载的位置
						int position1 = (page - 1) * 20;
						listView.setSelection(position1);

					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
				
				progressBar.setVisibility(View.GONE);
				break;
			// Items already loaded stay; only the footer and progress bar are removed, and isToEnd
			// is not changed.
			case GET_DATA_FAILED:
				ToastFactory.toast(HandleAnnuaIllegalList.this,
						R.string.net_error, "info");
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerview);
				}
				progressBar.setVisibility(View.GONE);
				break;
			case POI_FAILED:
				if ("a".equals(curTypeIndex)) {
					ToastFactory.toast(HandleAnnuaIllegalList.this,
							R.string.no_data_three, "info");
				} else {
					ToastFactory.toast(HandleAnnuaIllegalList.this,
							R.string.no_data_two, "info");
				}

				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerview);
				}
				progressBar.setVisibility(View.GONE);
				break;
			// Posted when the server reply parsed to no list: paging state is reset and the map
			// search starts again from page one.
			case CHABNGE_DATA_ORIGIN:
				resetBaseInfo();			
				//通过高德的地图来获取位置	
				mThreadPool.execute(new loadBusinessOutsideProvinceThread());
				
				break;
				
			case REQUEST_TIME_OUT:
				ToastFactory.toast(HandleAnnuaIllegalList.this,
						R.string.request_out_time,
						"info", false);
				
				break;
				
			}

		};
	};

	/**
	 * 地图POI集合转换为商户的集合
	 * 
	 * @param source
	 *            源集合
	 * @return
	 */
	private ArrayList<Shop> changeToShops(List<PoiItem> source) {
		// Each POI becomes a Shop whose name comes from the item's toString, address from its
		// snippet and distance in kilometres from the current location.
		ArrayList<Shop> shops = new ArrayList<Shop>();
		for (int i = 0; i < source.size(); i++) {
			Shop s = new Shop();
			PoiItem poiItem = source.get(i);
			// 计算商户离我的距离
			float distance = (float) MapController
					.calculateDistance(poiItem.getPoint(), new GeoPoint(
							(int) (latitude * Math.pow(10, 6)), (int) (longitude * Math.pow(10, 6))));
			
			DecimalFormat df, df1;
			df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
			df1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			// Up to 1 km "0.00" keeps the leading zero, e.g. 850 m gives 0.85; above it "###.00"
			// is used, e.g. 12340 m gives 12.34. Locale.US fixes the decimal point so
			// Float.parseFloat can read the text back.
			if (distance / 1000 <= 1) {
				distance = Float.parseFloat(df1.format(distance / 1000));
			} else {
				distance = Float.parseFloat(df.format(distance / 1000));
			}
			s.Business_id = poiItem.getPoiId();
			s.Business_app = poiItem.toString();
			s.Business_dress = poiItem.getSnippet();
			s.isfavourable = "0";
			s.distance = distance;
			// Copies the page count set by the search thread before POI_SUCCESS was posted.
			s.total = total;
			shops.add(s);
			Log.d(TAG, "id:" + poiItem.getPoiId() + "----电话："+
			poiItem.getTel() + "----name:" + poiItem.toString() + "---地址："
					+ poiItem.getSnippet() + "----距离：" + s.distance + "KM----总页数："+total);
		}
		return shops;
	}

	/**
	 * 获取交通系统的地理位置点
	 * @param source
	 * @return
	 */
	private ArrayList<GeoPoint> getBusiGeoPoints(List<PoiItem> source) {
		ArrayList<GeoPoint> busiGeoPoints = new ArrayList<GeoPoint>();
		for (int i = 0; i < source.size(); i++) {
			PoiItem poiItem = source.get(i);
			busiGeoPoints.add(poiItem.getPoint());
		}
		return busiGeoPoints;
	}
	
	/**
	 * 获取交通系统的电话列表
	 * @param source
	 * @return
	 */
	private ArrayList<String> getTelList(List<PoiItem> source) {
		ArrayList<String> telArrayList = new ArrayList<String>();
		for (int i = 0; i < source.size(); i++) {
			PoiItem poiItem = source.get(i);
			telArrayList.add(poiItem.getTel());
		}
		return telArrayList;
		
	}
	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spl_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.spl_home_btn:
			BaseApp.backToHome(this);
			break;
		case R.id.spl_net_fail_layout:
			// Connectivity is checked again; if still offline the failure layout simply stays
			// visible.
			isConnect = NetUtil.isConnected(this);
			if (isConnect) {
				netFailedLayout.setVisibility(View.GONE);
				netSuccessLayout.setVisibility(View.VISIBLE);
				// 加载处理点
				if (isLoadDataFromMap()) {
					mThreadPool.execute(new loadBusinessOutsideProvinceThread());
				} else {
					mThreadPool.execute(new loadHandlPointThread());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 处理点加载线程
	 * 
	 */
	private class loadHandlPointThread implements Runnable {

		@Override
		public void run() {
			Log.d(TAG, "当前页数1----" + page);
			// Set on the worker as the request starts; the handler clears it when any reply
			// message arrives.
			isLoading=true;
			Log.d(TAG, "当前页数2----" + page);
			Map<String, String> params = new HashMap<String, String>();
			params.put("latitude", String.valueOf(latitude));
			params.put("longitude", String.valueOf(longitude));
			params.put("type", String.valueOf(curTypeIndex));
			params.put("page",String.valueOf(page));
			params.put("citycode", mobileUser.cityCode);
			params.put("pagesize",String.valueOf(pagesize));
			params.put("flag", "1");
			Log.d(TAG,
					"SHOPS_LIST request params is :" + params.toString());
			// The callback never touches views: it only posts messages, so all list and footer
			// changes happen in the handler. A reply failing isNetResponse is reported as a
			// timeout, and a reply that parses to no list switches this screen to the map search.
			hcUtil.connect("http://www.carservice.example:81/cheyouhui/BusinessUser", params,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							Log.d(TAG, "附件处理点--response：" + response);
							if (StringUtil.isNetResponse(response)) {
								Type type = new TypeToken<List<Shop>>() {
								}.getType();
								ArrayList<Shop> tmpshops = (ArrayList<Shop>) GsonUtil.json2List(response, type);
								if (tmpshops != null) {
									
									handler.obtainMessage(GET_DATA_SUCCESS, tmpshops).sendToTarget();
								} else {
									Log.d(TAG, "获取到的数据是空");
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
	
	
	/**
	 * 从高德地图加载交通系统的所有处理点
	 *
	 */
	private class loadBusinessOutsideProvinceThread implements Runnable {

		@Override
		public void run() {
			try {
				Log.d(TAG, "执行了啊");
				Log.d("TAG", "current location is : " +
						"lat: "+latitude +
						"|| log" +longitude );
				// The search is centred on the current location, converted to E6 integers as in
				// changeToShops.
				GeoPoint searchCicler  = new GeoPoint(
						(int) (latitude * Math.pow(10, 6)), (int) (longitude * Math.pow(10, 6)));
				PoiSearch poiSearch = new PoiSearch(HandleAnnuaIllegalList.this, new PoiSearch.Query(curTypeKey, null));
				Log.d(TAG, "执行了啊22222");
				poiSearch.setBound(new PoiSearch.SearchBound(searchCicler, boundRadius));
				// Each call, including every paging call, runs the whole search again and
				// overwrites result and total; the handler then picks the requested page from it.
				result = poiSearch.searchPOI();
				Log.d(TAG, "执行了啊33333");
				// A null result or zero pages counts as failure, and the handler's failure toast
				// depends on the type.
				if (result != null && result.getPageCount() > 0) {
					total = result.getPageCount();
					Log.e(TAG, " from map count is :" + total);
					handler.sendEmptyMessage(POI_SUCCESS);
				}else {
					handler.sendEmptyMessage(POI_FAILED);
				}
			} catch (AMapException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(POI_FAILED);
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exitActivity runs on back press, and the event is still passed to super so the default
		// back handling also runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 返回键回退
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
