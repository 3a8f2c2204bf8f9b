/*
 * Shows one shop on an AMap map, marks the users near it, and lists the shop's comments page by
 * page with an editor for posting new ones. onCreate runs initBase (reads the shop extras and
 * screen-dependent sizes, then starts the near-user and first-page comment requests), initUI,
 * initData and initListen in that order. Each request runs as a Runnable on the thread pool and
 * reports back only by sending a status code to the handler, which updates the views on the UI
 * thread and moves curPage and totalPage forward. There are two copies of the comment editor, one
 * fixed in the scroll content and one floating. They swap visibility as the page scrolls, and the
 * flags isSayEditorSyn and isFloatEditorSyn decide which one copies its text into the other. The
 * ListView sits inside a scroll view, so its height is set by hand after each data change.
 */
package cn.ixlenia.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.CommentListAdapter;
import cn.ixlenia.app.entities.Comment;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.NearUser;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.DPScrollView;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;
import cn.ixlenia.app.widget.map.MyLocationOverlay;
import cn.ixlenia.app.widget.map.NearUserOverItem;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ShopComment extends MapActivity implements View.OnClickListener, DPScrollView.ScrollViewListener {

	private static final String TAG = "ShopComment";//LOG信息前缀
	/**
	 * Static, and overwritten in initBase from the screen type, so 15 holds only until the first
	 * onCreate; the location button zooms back to this value.
	 */
	private static int ZOOM_LEVEL = 15;  // 地图默认缩放等级
    /**
     * Sent as page_num in each comment request. It is also used to find the first row of a newly
     * loaded page: page 3 starts at index 5 × 2 = 10.
     */
    private static int PAGE_COUNT = 5;//默认每页显示5条数据
    /**
     * Sent as the origin parameter of every posted comment.
     */
    private static String ANDROID_FLAG = "1";

    /*缓存变量*/
    private MobileUser mobileUser = MobileUser.getInstance();//用户信息

	private HttpConnectionUtil hcUtil;//链接工具
	
	private List<NearUser> nearUsers;//附近用户
	
	private ArrayList<Comment> commentData;//评论数据
	
	private CommentListAdapter adapter;//评论列表适配器
	
	/**
	 * These three map fields are public static and are reassigned on each onCreate, so they refer
	 * to the most recently created instance.
	 */
	public static MapController mMapController; //地图控制对象 
	public static MapView mMapView;//地图对象 
	public static View mPopView = null; //点击地图覆盖物显示详细情况弹层
	private ProgressBar loadingPBar;//评论列表loading
	private ProgressBar loadMorePBar;//加载更多loading
	private ListView listView;//评论内容列表
	private LinearLayout loadMoreComentBtn;//加载更多控件
	private TextView loadMortTagTv;//加载更多 提示
	private TextView noCommentTagTv;//无评论时提示

	private EditText fixSayEt;//固定评论输入框
	private Button fixPubBtn;//发表评论
	private LinearLayout fixContainerRl;//布局容器包裹评论发表框（绑定滑动监听）
	private  DPScrollView scrollView;
	
	private EditText floatSayEt;
	private Button floatPubBtn;
	private LinearLayout floatContainerRl;
	private static float FONT_SIZE = 20f;//字体大小
    private static int LINE_HEIGHT = 30;

	private GeoPoint shopLocation;//商户坐标
	private String shopLon;//商户经度
	private String shopLat;//商户纬度
	private String shopName;//商户名称
	private String shopType;//商户类别
	private String shopId;//商家ID
	private TextView titleTv;//导航标题
	private ImageButton locationBtn;//定位按钮
	private ImageButton homeBtn;//主页按钮
	private ImageButton backBtn;//返回按钮
	/**
	 * Page number that the next comment request asks for. The handler advances it after each
	 * successful load unless it already equals totalPage. GetCommentThread treats 1 as the first
	 * load, which replaces the list, and anything higher as load-more, which appends.
	 */
	private int curPage = 1;//当前评论列表页面
	/**
	 * 0 means not yet known; the first successful load reads it from the first comment's total
	 * field.
	 */
	private int totalPage = 0;//评论总页数
	/**
	 * Empty means the comment is addressed to the shop. A tap on another user's comment sets it,
	 * and a successful post clears it.
	 */
	private String commentPurposeId = "";//评论目标ID
	private String commentPurposeName = "";//评论目标姓名
	private LoadingDialog mProgressDialog;//发表评论过程框
	/**
	 * Holds the text as sent, with any reply prefix removed, so POST_COMMENT_SUCCESS can show it
	 * in the local copy of the comment.
	 */
	private String sayContent;
	/**
	 * True while the floating editor is visible; its watcher then copies its text into the fixed
	 * editor.
	 */
	private boolean isSayEditorSyn = false;
	/**
	 * True while the fixed editor is visible. onScrollChanged always sets this flag and
	 * isSayEditorSyn to opposite values, so text flows only from the visible editor to the hidden
	 * one and the two watchers never set each other's text back and forth.
	 */
	private boolean isFloatEditorSyn = true;


    /**
     * Shared by the near-user, comment-page and post requests.
     */
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();

    //状态码判断
    private static final int GET_NEAR_USER_SUCCESS = 1;
    private static final int GET_NEAR_USER_FAILED = 2;
    private static final int GET_COMMENT_DATA_SUCCESS = 3;
    private static final int GET_COMMENT_DATA_FAILED = 4;
    private static final int ADD_MORE_COMMENT_SUCCESS = 5;
    private static final int ADD_MORE_COMMENT_FAILED = 6;
    private static final int POST_COMMENT_SUCCESS = 7;
    private static final int POST_COMMENT_FAILED = 8;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Its messages queue behind onCreate and can safely touch views bound in initUI. Workers pass
	 * data through fields, except a load-more page, which travels in msg.obj.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GET_NEAR_USER_SUCCESS:
				// Near-user markers are added only while this activity is still registered under
				// the name that initBase used.
				if(BaseApp.actManager.containsName("ShopComment")){
					addNearUserOverItem();
				}
				break;
			case GET_NEAR_USER_FAILED:
				break;
			case GET_COMMENT_DATA_SUCCESS:
			    Log.d(TAG, "---------ok---------");

				// Read only when totalPage is 0, that is, on the first load or after
				// POST_COMMENT_SUCCESS reset it for a list that was empty.
				if(totalPage==0){
					totalPage=commentData.get(0).total;
				}
				
				loadingPBar.setVisibility(View.GONE);
				// Example: with totalPage 3 and curPage 1, curPage becomes 2 and the next
				// load-more asks for page 2. When both are equal, the footer shows that loading is
				// finished and stops taking clicks.
				if (totalPage == curPage) {
					loadMortTagTv.setText("加载完毕");
					loadMoreComentBtn.setClickable(false);
				} else {
					curPage++;
				}
				
				listView.setVisibility(View.VISIBLE);
				// The first page gets a new adapter over commentData. Later pages append to that
				// same list and only notify the adapter.
				adapter = new CommentListAdapter(commentData,
						ShopComment.this);
				
                listView.setAdapter(adapter);
                // Needed after every data change because a ListView inside a scroll view does not
                // size itself to all of its rows.
                ListAutoHeightUtil.setListViewHeightBasedOnChildren(listView,commentData,FONT_SIZE);
				break;
			case GET_COMMENT_DATA_FAILED:
				loadingPBar.setVisibility(View.GONE);
				noCommentTagTv.setVisibility(View.VISIBLE);
				loadMoreComentBtn.setVisibility(View.GONE);
				break;
			case ADD_MORE_COMMENT_SUCCESS:
				commentData.addAll((ArrayList<Comment>) msg.obj);
				loadMorePBar.setVisibility(View.GONE);
				// Captured before curPage advances so that the selection lands on the first row of
				// the page just added.
				int loadedPage = curPage;
				if (totalPage == curPage) {
					loadMortTagTv.setText("加载完毕");
					loadMoreComentBtn.setClickable(false);
				} else {
					curPage++;
				}
				adapter.notifyDataSetChanged();
                listView.setSelection( PAGE_COUNT * (loadedPage-1)); //跳转至第N页第一条评论
                ListAutoHeightUtil.setListViewHeightBasedOnChildren(listView,commentData,FONT_SIZE);
				break;
			case ADD_MORE_COMMENT_FAILED:
				loadMorePBar.setVisibility(View.GONE);
				ToastFactory.toast(ShopComment.this, "评论加载超时", "info",false);
				break;
			case POST_COMMENT_SUCCESS:
				// Clearing the fixed editor also clears the floating one only while
				// isFloatEditorSyn is true.
				fixSayEt.setText(""); //清空评论框
			    mProgressDialog.setLoadText("发表评论成功");
			    // Builds a local copy of the new comment from the cached user, so it can appear at
			    // the top without fetching again.
			    Comment tmpComment = new Comment();
			    tmpComment.comment_source = mobileUser.id;
			    tmpComment.source_pet_name = mobileUser.userName;
			  	tmpComment.source_sex = mobileUser.sex;
			  	tmpComment.picurl = mobileUser.userPic;
			  	tmpComment.source_avatar = mobileUser.Manufacturer_logo_name;
			  	tmpComment.origin = "来自Android客户端";
			  	tmpComment.createtime = "刚刚";
			  	tmpComment.comment_purpose = commentPurposeId;
			  	tmpComment.comment_type ="";
			  	tmpComment.purpose_pet_name = commentPurposeName;
			  	tmpComment.Business_comment_content = sayContent;
			    // commentData is null when the first page came back empty or failed. In that case
			    // the code starts a one-item list with total 1.
			    if(commentData!=null){
			    	commentData.add(0,tmpComment);
				    adapter.notifyDataSetChanged();
			    }else{
			    	totalPage = 0;
			    	tmpComment.total = 1;
			    	commentData = new ArrayList<Comment>();
			    	commentData.add(tmpComment);
			    	noCommentTagTv.setVisibility(View.GONE);
			    	loadMoreComentBtn.setVisibility(View.VISIBLE);
			    	// Reuses the first-load path. totalPage 0 reads total 1, which equals curPage
			    	// 1, so the footer shows that loading is finished. The message is queued, so
			    	// if the list has no adapter yet, the height pass below returns at once.
			    	handler.sendEmptyMessage(GET_COMMENT_DATA_SUCCESS);
			    }
				//重置评论目标
				commentPurposeId = "";
				commentPurposeName = "";
			    ListAutoHeightUtil.setListViewHeightBasedOnChildren(listView,commentData,20);
				mProgressDialog.cancel();
				break;
			case POST_COMMENT_FAILED:
				mProgressDialog.cancel();
				break;
			default:
				// Reached only by codes other than the eight above.
				loadingPBar.setVisibility(View.GONE);
				loadMorePBar.setVisibility(View.GONE);
			}
        }

    };

	 /**
     * 内部类，根据评论内容行数计算列表高度
     */
    private static class ListAutoHeightUtil {

    	//主函数调用
        public static void setListViewHeightBasedOnChildren(ListView listView,
        		ArrayList<Comment> list,double words) {
            // Each row is built and measured with measure(0, 0), which uses UNSPECIFIED specs
            // rather than the list's real width. The wrapped lines of the comment text are
            // therefore estimated by getLines and added at LINE_HEIGHT each.
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                	
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
              //显示的多少行
                int tmpHeight = getLines(list.get(i).Business_comment_content,words) * LINE_HEIGHT;
                int itemHeight = listItem.getMeasuredHeight()+tmpHeight;
                
                totalHeight += itemHeight;
                
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows. For example, three rows of 100 px with 2 px dividers
            // give 300 + 2 × 2 = 304.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
        
        //返回显示多少行
		private static int getLines(String content,double words) {
			Log.d(TAG," item str" + Math.ceil(content.length()));
			// words is treated as characters per line. Example: 45 characters at 20 per line gives
			// ceil(2.25) = 3, so 2 extra lines are returned on top of the one already in the
			// measured height. A result of 1 or less gives 0 extra lines. A result of 10 or more
			// gives the same number back, so 12 lines returns 12.
			int lines= (int) Math.ceil(content.length() / words );
			int count;
			if(lines<=1){
				count = 1;
			}else if(lines>=10){
				count = lines+1;
			}else{
				count = lines;
			}
			return count-1;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.shop_comment_v);

        // initBase starts the network requests before the views are bound. This is fine because
        // replies reach the views only through handler messages, and those run after onCreate
        // returns.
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
     * 初始化基础变量
     */
    private void initBase(){
    	// The name registered here is the one the handler checks and the one that exitActivity is
    	// later given.
    	BaseApp.actManager.putActivity("ShopComment", this);//注册act
    	hcUtil = new HttpConnectionUtil();
        // Any of these extras may be null. initData replaces a missing name with a default, and
        // initMap falls back to 0 for coordinates it cannot parse.
        shopId = getIntent().getStringExtra("shop_id");
        shopLon = getIntent().getStringExtra("shop_lon");
        shopLat = getIntent().getStringExtra("shop_lat");
        shopName = getIntent().getStringExtra("shop_name");
        shopType = getIntent().getStringExtra("shop_type");


        // Must run before any list height is computed, because getLines and ListAutoHeightUtil
        // read these static sizes.
        ZOOM_LEVEL = ScreenUtil.getCommentMapLevel(BaseApp.screenTypes);
        FONT_SIZE = ScreenUtil.getCommentWords(BaseApp.screenTypes);
        LINE_HEIGHT = ScreenUtil.getCommentLineHeight(BaseApp.screenTypes);

        Log.d(TAG, "-------first sid:" + shopId + " shopLon:"
                + shopLon + "shopLat" + shopLat);

    	// When there is no connection, neither request is sent and only a toast is shown.
    	if (NetUtil.isConnected(ShopComment.this)) {
			initNearUserData();
			getCommentData();
		}else{
			ToastFactory.toast(ShopComment.this, R.string.net_error, "info",false);
		}
    }
    
    /**
     * 初始化ui
     */
    private void initUI(){
        //BindUI控件

        titleTv=(TextView) findViewById(R.id.nav_title_tv);
    	backBtn=(ImageButton) findViewById(R.id.nav_back_btn);
    	homeBtn=(ImageButton) findViewById(R.id.nav_home_btn); 
    	
    	// Bound before initPopView, which adds the pop view to this map.
    	mMapView = (MapView) findViewById(R.id.spc_comment_map); 
    	listView = (ListView) findViewById(R.id.spc_list_lv);
    	scrollView = (DPScrollView) findViewById(R.id.spc_scroll_sv);
    	locationBtn = (ImageButton) findViewById(R.id.spc_location_btn);
    	loadingPBar=(ProgressBar) findViewById(R.id.spc_loading_list_pb);
    	noCommentTagTv=(TextView) findViewById(R.id.spc_no_data_tv);
    	loadMortTagTv=(TextView) findViewById(R.id.spc_load_more_text);
    	loadMorePBar=(ProgressBar) findViewById(R.id.spc_load_more_pb);
    	loadMoreComentBtn=(LinearLayout) findViewById(R.id.spc_load_more_ll);
    	fixContainerRl=(LinearLayout) findViewById(R.id.spc_editor_rl);
    	fixSayEt =(EditText) findViewById(R.id.spc_content_et);
    	fixPubBtn=(Button) findViewById(R.id.spc_pub_btn);
    	floatContainerRl=(LinearLayout) findViewById(R.id.spc_float_editor_rl);
    	floatSayEt =(EditText) findViewById(R.id.spc_float_content_et);
    	floatPubBtn=(Button) findViewById(R.id.spc_float_pub_btn);

        initPopView();//地图覆盖物
    }
    
    /**
     * 初始化组件数据
     */
    private void initData(){
        // Falls back to a generic hot-shop title when the intent has no name.
        shopName = TextUtils.isEmpty(shopName) ? "热点商家"
                : shopName;
    	titleTv.setText(shopName);
    	mProgressDialog = new LoadingDialog(ShopComment.this);//用于发表评论提示框
    	mProgressDialog.setLoadText("发表评论..");
    	scrollView.setInsideScrollViewId(R.id.spc_map_container_rl);//设置内部滑动区域
    	// Relies on mMapView from initUI and on shopType, shopName and the coordinates from
    	// initBase.
    	initMap();//初始化地图数据
    }
    
    /**
     * 初始化监听
     */
    private void initListen(){
    	backBtn.setOnClickListener(this);
    	homeBtn.setOnClickListener(this);
    	initSynEditor();//初始化数据同步事件
    	mMapView.setFocusable(true);
    	mMapView.setFocusableInTouchMode(true);    	
    	locationBtn.setOnClickListener(this);
    	scrollView.setScrollViewListener(this);
    	loadMoreComentBtn.setOnClickListener(this);
    	fixPubBtn.setOnClickListener(this);
	    floatPubBtn.setOnClickListener(this);	   
	    // While a finger is on the map, this stops the outer scroll view from taking the gesture,
	    // so the map can be panned. On ACTION_UP the scroll view may intercept again. Returning
	    // false still lets the map handle the event.
	    mMapView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 int action = event.getAction();  
				    if (action == android.view.MotionEvent.ACTION_UP) {  
				        scrollView.requestDisallowInterceptTouchEvent(false);  
				    } else {  
				        scrollView.requestDisallowInterceptTouchEvent(true);  
				    }  
				    return false;
			}
	    	
	    });
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// Replies are offered only when a user id is cached.
				if(!TextUtils.isEmpty(mobileUser.id)){
					// Positions at or beyond the data size only change the editor hint.
					if ( position < commentData.size() ) {
						Comment curComment = commentData.get(position);
						Log.v(TAG,"curComment content is :"+curComment.toString() );
						Log.v(TAG,"From id"+curComment.comment_source+" || mobileUser:"+mobileUser.id );
						// The user's own id is trimmed before it is compared with the comment's
						// source, so a user cannot reply to their own comment.
						if (!mobileUser.id.trim().equals(curComment.comment_source)) {
							Log.e(TAG, "------------");
							commentPurposeId = curComment.comment_source;
							commentPurposeName = curComment.source_pet_name;
							// Both editors get the reply prefix and the cursor is placed at its
							// end. postCommentData later uses the same prefix to strip it and to
							// reject replies that contain nothing but the prefix.
							fixSayEt.setText("@" + commentPurposeName + ":");
							floatSayEt.setText("@" + commentPurposeName + ":");
							fixSayEt.setSelection(fixSayEt.length());
							floatSayEt.setSelection(floatSayEt.length());

							if (fixSayEt.getVisibility() == View.VISIBLE) {
								fixSayEt.setFocusable(true);
								fixSayEt.setFocusableInTouchMode(true);
							}else {
								floatSayEt.setFocusable(true);
								floatSayEt.setFocusableInTouchMode(true);
							}

						}else {
							ToastFactory.toast(ShopComment.this,"你不能对自己说话","info", false);
						}
					}else {
						(fixSayEt.getVisibility() == View.VISIBLE ? fixSayEt
								: floatSayEt).setHint("你对这家店的印象如何？----");
					}
				}
			}
	    	
	    });
	    
	    
	 
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_back_btn:
	        BaseApp.exitActivity("ShopComment");
            break;
		case R.id.nav_home_btn:
            BaseApp.backToHome(this);
            break;
		case R.id.spc_location_btn:
			// Re-centres on the shop at the screen-dependent zoom level.
			mMapController.setZoom(ZOOM_LEVEL);
			mMapController.animateTo(shopLocation);
			break;
		case R.id.spc_pub_btn:
		case R.id.spc_float_pub_btn:
			// postCommentData reads only the fixed editor. When the floating editor is the visible
			// one, its watcher has already copied the text across.
			postCommentData();
			break;
		case R.id.spc_load_more_ll:
			// Before the first page arrives, totalPage is 0, so curPage 1 fails this test and the
			// footer is disabled.
			if(curPage<=totalPage){
				loadMorePBar.setVisibility(View.VISIBLE);
				if (NetUtil.isConnected(ShopComment.this)) {
					// Requests curPage, which the handler has already advanced to the next
					// unloaded page.
					getCommentData();
				}else{
					ToastFactory.toast(ShopComment.this, R.string.net_error, "info",false);
				}
			}else{
				loadMoreComentBtn.setClickable(false);
			}
			
			break;
		default:
			break;
		}
	}
	
    /**
     * 初始化评论框同步事件
     */
	private void initSynEditor(){
	    //浮动评论栏和固定评论栏数据同步
	    floatSayEt.addTextChangedListener(new TextWatcher() {  
	        @Override  
	        public void onTextChanged(final CharSequence s, final int start, int before, int count) {  
	        	
	        }  
	    
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	            
	        }  
	        @Override  
	        public void afterTextChanged(final Editable s) {  
	        		Log.d(TAG, " float arg: s:"+s.toString()+ "|| sview :"+fixSayEt.getVisibility());

	        		// Floating to fixed, only while the floating editor is the visible one.
	        		if(isSayEditorSyn){
	        			fixSayEt.setText(s.toString());
	        		}
	        }  
	    });

	    //浮动评论栏和固定评论栏数据同步
	    fixSayEt.addTextChangedListener(new TextWatcher() {  
	        @Override  
	        public void onTextChanged(final CharSequence s, final int start, int before, int count) {  
	        	
	        }  
	    
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	            
	        }  
	        @Override  
	        public void afterTextChanged(final Editable s) {  
	        		Log.d(TAG, " say arg: s:"+s.toString()+ "|| fview :"+floatSayEt.getVisibility());

					// Fixed to floating, only while the fixed editor is the visible one.
					if(isFloatEditorSyn){
						floatSayEt.setText(s.toString());
					}
	        }  
	    });
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap(){
	  //获取地图控制器  
       mMapController = mMapView.getController(); 

       //设置地图中心点
       double tmpLon=0;
       double tmpLat=0;
	try{
		// If parsing fails, for example on a null extra, a coordinate keeps 0 and the map centres
		// on (0, 0) or on the parsed half.
		tmpLat=Double.valueOf(shopLat);
		tmpLon=Double.valueOf(shopLon);
    }catch(Exception e){
		e.printStackTrace();
	}
       // GeoPoint takes microdegrees, so 31.2304 becomes 31230400 after truncation to int.
       shopLocation = new GeoPoint((int) (tmpLat* 1E6), (int) (tmpLon * 1E6));
       mMapController.setCenter(shopLocation); 

       //设置地图缩放级别
       mMapController.setZoom(ZOOM_LEVEL);  

       //添加商户位置图标
       int typeIconIndex = getResId(shopType);
       // getResId picks the marker icon from the shop type code and falls back to the car-wash
       // icon.
       Bitmap bmp=BitmapFactory.decodeResource(getResources(),typeIconIndex);
       mMapView.getOverlays().add(new MyLocationOverlay(this, shopLocation, bmp, shopName));
	}
	
	/**
	 * 初始化悬浮窗
	 */
	private void initPopView(){
		//地图气泡
    	mPopView = LayoutInflater.from(this).inflate(R.layout.map_near_use_tag, null);
    	// Added once, hidden. mPopView is public static, so code outside this class can reach it.
    	mMapView.addView(mPopView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT));
    	mPopView.setVisibility(View.GONE);
	}
	
	/**
	 * 获取附近用户
	 */
	private void initNearUserData(){
		//获取当前地理点附近用户信息
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("latitude", shopLat);
		params.put("longitude", shopLon);
		params.put("business_id", shopId);
		
		Log.d(TAG, "nearUser request" +  params.toString());
		// The result comes back as GET_NEAR_USER_SUCCESS or GET_NEAR_USER_FAILED, and nearUsers is
		// filled before the success message is sent.
		mThreadPool.execute(new GetNearUsersThread(params));  
	}

	/**
	 * 获取评论数据发送请求
	 */
    private void getCommentData() {
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("business_id", shopId);
		// The page is read when the request is built. The response branch, however, reads curPage
		// again when the reply arrives.
		params.put("page", String.valueOf(curPage));
		params.put("page_num", String.valueOf(PAGE_COUNT));
		
		Log.e(TAG, "request params: " + params.toString());
		mThreadPool.execute(new GetCommentThread(params));
    }

    /**
     * 发表评论数据
     */
    private void postCommentData(){
		Log.e(TAG, "mobileUser info :   " + mobileUser.toString());
    	// The text is read from the fixed editor, which holds what the user typed in either
    	// editor.
    	sayContent=fixSayEt.getText().toString();

    	if(StringUtil.empty(sayContent)){
    		ToastFactory.toast(ShopComment.this, "你还没有填写评论内容", "info",false);
		}else{
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("business_id", shopId);
			params.put("say", mobileUser.id);
			
			
			int messageLength = sayContent.length();
			// The length includes any reply prefix, so "@Tom:" plus two characters (seven in all)
			// passes this check.
			if(sayContent.length()<=6){
				
				ToastFactory.toast(ShopComment.this, "评论内容太短", "info",false);
			}else if("".equals(sayContent)){
				ToastFactory.toast(ShopComment.this, "您还没有填写评论内容", "info",false);
			}else{	
				
				// For a reply, text equal in length to the "@name:" prefix is treated as empty.
				// Otherwise the prefix is removed. Because replace is used, every occurrence of
				// the prefix is removed, not only the leading one: "@Tom:great" becomes "great".
				if(!("".equals(commentPurposeId))){
					String title = "@"+commentPurposeName+":";
					int title_legth = title.length();
					if(messageLength==title_legth){
						ToastFactory.toast(ShopComment.this, "您还没有填写评论内容", "info",false);
						return;
					}
					if (sayContent.startsWith(title)) {
						sayContent = sayContent.replace(title, "");
					}
				}
				
				// Empty "to" addresses the comment to the shop itself.
				params.put("to", commentPurposeId);
				params.put("content", sayContent);
				params.put("origin", ANDROID_FLAG); //来源：安卓		
				
				// Posts only when connected and islogin is 1. If not, the toast names the login
				// problem when islogin is 0 and the network otherwise.
				if (NetUtil.isConnected(ShopComment.this) && mobileUser.islogin==1) {
					mProgressDialog.show();
					mThreadPool.execute(new PostCommentThread(params));
				}else{
					if(mobileUser.islogin==0){
					ToastFactory.toast(ShopComment.this, R.string.no_login, "info",false);
					}else{
					ToastFactory.toast(ShopComment.this, R.string.net_error, "info",false);
					}
				}
			}
		}
		
    }

	/**
	 * 添加附近用户图标
	 */
    private void addNearUserOverItem() {
    	Drawable marker=getResources().getDrawable(R.drawable.map_male); 
    	int[] shopIconInfo = ScreenUtil.getShopLocationIconInfo(BaseApp.screenTypes);
    	// The marker size comes from the screen type, as a width and height pair.
    	marker.setBounds(0, 0, shopIconInfo[0], shopIconInfo[1]);
        mMapView.getOverlays().add(new NearUserOverItem(ShopComment.this, marker, nearUsers));
        // Re-centres on the shop after the markers are added, because the map may have been moved
        // since initMap.
        mMapController.animateTo(shopLocation);
    }

	/**
	 * 滑动监听
	 */
	@Override
	public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
		// i is the fixed editor's top relative to the visible top of the scroll view; 0 or less
		// means it has scrolled out of view. Example: top 400 at scrollY 410 gives i = −10, which
		// swaps in the floating editor.
		int i = fixContainerRl.getTop() - scrollView.getScrollY();
		int j = fixContainerRl.getBottom() + fixContainerRl.getTop() - floatContainerRl.getBottom()
				- scrollView.getScrollY();

		// Scrolling down hides the fixed editor once i or j reaches 0.
		if (t > oldt) {
			if (i <= 0) {
				fixContainerRl.setVisibility(View.INVISIBLE);
				floatContainerRl.setVisibility(View.VISIBLE);
				isFloatEditorSyn = false;
				isSayEditorSyn = true;
			}
			if (j <= 0) {
				fixContainerRl.setVisibility(View.INVISIBLE);
				floatContainerRl.setVisibility(View.VISIBLE);
				isFloatEditorSyn = false;
				isSayEditorSyn = true;
			}

		} else {
			// Scrolling up brings the fixed editor back once its top is visible again, and copying
			// switches back to fixed-to-floating.
			if (i >= 0) {
				fixContainerRl.setVisibility(View.VISIBLE);
				floatContainerRl.setVisibility(View.INVISIBLE);
				isFloatEditorSyn = true;
				isSayEditorSyn = false;
			}
		}

	}

	/**
	 * 获取请求评论页面
	 */
	class GetCommentThread implements Runnable {
    	
    	private Map<String, String> params;
    	
    	public GetCommentThread(HashMap<String, String> params){
    		this.params = params;
    	}

		@Override
		public void run() {
				// The callback's result reaches the UI only as a handler message, so this code
				// never touches views.
				hcUtil.connect("http://api.example:81/cheyouhui/BusinessComment/", params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void execute(String jsonStr) {
						
						Log.d(TAG, "comment-response----：" + jsonStr);
					
						// On a first load the parsed list replaces commentData. An empty or
						// unparsable result sets it to null, which POST_COMMENT_SUCCESS relies on
						// to start a new list.
						if (!StringUtil.empty(jsonStr)&& curPage==1) {
							Type type = new TypeToken<List<Comment>>() { }.getType(); 
							commentData = (ArrayList<Comment>) GsonUtil.json2List(jsonStr, type);
							if(commentData==null || commentData.isEmpty()){
								commentData = null;
								handler.sendEmptyMessage(GET_COMMENT_DATA_FAILED);
							}else{
								handler.sendEmptyMessage(GET_COMMENT_DATA_SUCCESS);
							}
							
						} else if(!StringUtil.empty(jsonStr)&& curPage>1){
							Type type = new TypeToken<List<Comment>>() { }.getType(); 
							ArrayList<Comment> tmpCommentData = (ArrayList<Comment>) GsonUtil.json2List(jsonStr, type);
							// A later page fails only when it cannot be parsed; an empty page is
							// still passed on as success.
							if(tmpCommentData==null){
								handler.sendEmptyMessage(ADD_MORE_COMMENT_FAILED);
							}else{
								handler.obtainMessage(ADD_MORE_COMMENT_SUCCESS, tmpCommentData).sendToTarget();
							}
						}else if(StringUtil.empty(jsonStr)&& curPage>1){
							handler.sendEmptyMessage(ADD_MORE_COMMENT_FAILED);
						} else {
							handler.sendEmptyMessage(GET_COMMENT_DATA_FAILED);
						}
					}
				});
			
		}
    }
    
	/**
	 * 获取附近用户发送请求
	 */
    class GetNearUsersThread implements Runnable {
    	
    	private Map<String, String> params;
    	
    	public GetNearUsersThread(HashMap<String, String> params){
    		this.params = params;
    	}

		@Override
		public void run() {
			hcUtil.connect("http://api.example:81/cheyouhui/LocusUser", params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void execute(String jsonStr) {
						Log.d(TAG, "GetNearUsersThread-response："
								+ jsonStr);
						// nearUsers is assigned here, before the success message that makes the
						// handler read it.
						if (!StringUtil.empty(jsonStr)) {
							Type type = new TypeToken<List<NearUser>>() {
							}.getType();
							nearUsers = (List<NearUser>) GsonUtil.json2List(
									jsonStr, type);
							// An unparsable reply is reported as a failure, and the handler then
							// ignores it.
							if(nearUsers==null){
								handler.sendEmptyMessage(GET_NEAR_USER_FAILED);
								return;
							}
							
							for (NearUser user : nearUsers) {
								Log.d(TAG, user.toString());
							}
							handler.sendEmptyMessage(GET_NEAR_USER_SUCCESS);
						}else{
							handler.sendEmptyMessage(GET_NEAR_USER_FAILED);
						}
					}
				});
			
		}
    }

    /**
     * 发表评论线程
     */
    class PostCommentThread implements Runnable {

    	private Map<String, String> params;
    	
    	public PostCommentThread(HashMap<String, String> params){
    		this.params = params;
    	}

		@Override
		public void run() {
			hcUtil.connect("http://api.example:81/cheyouhui/BusinessComment/publishComment", params, HttpConnectionUtil.HttpMethod.POST , new HttpConnectionUtil.HttpConnectionCallback() {

					@Override
					public void execute(String jsonStr) {
						Log.d(TAG, "PostCommentThread-response："
								+ jsonStr);
						// The server is expected to reply with exactly "1" on success; any other
						// body, or an empty body, counts as failure.
						if (!StringUtil.empty(jsonStr) && "1".equals(jsonStr)) {
							handler.sendEmptyMessage(POST_COMMENT_SUCCESS);
						}else{
							handler.sendEmptyMessage(POST_COMMENT_FAILED);
						}
					}
				});
			
		}
    }
    

    public static int getResId(String type) {
    	// The default covers a null or unknown type code. Codes 6 and 7, 8 and 9, and a and b each
    	// share an icon.
    	int business_resId = R.drawable.business_hot_carwash;
    	if ("1".equals(type)) {
    		business_resId = R.drawable.business_hot_carwash;
		}else if("2".equals(type)) {
			business_resId = R.drawable.business_hot_cheshi;
		}else if("3".equals(type)) {
			business_resId = R.drawable.business_hot_mend;
		}else if("4".equals(type)) {
			business_resId = R.drawable.business_hot_park;
		}else if("5".equals(type)) {
			business_resId = R.drawable.business_hot_gas;
		}else if("6".equals(type)) {
			business_resId = R.drawable.business_hot_tag4s;
		}else if("7".equals(type)) {
			business_resId = R.drawable.business_hot_tag4s;
		}else if("8".equals(type)) {
			business_resId = R.drawable.business_hot_insurance;
		}else if("9".equals(type)) {
			business_resId = R.drawable.business_hot_insurance;
		}else if("a".equals(type)) {
			business_resId = R.drawable.monitor_mark;
		}else if("b".equals(type)) {
			business_resId = R.drawable.monitor_mark;
		}
    	
        return business_resId;
    }


  //按后退键时进行回调
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The activity is unregistered first, and super then performs the normal back
            // handling.
            BaseApp.exitActivity("ShopComment");
        }
        return super.onKeyDown(keyCode, event);  
    }
}
