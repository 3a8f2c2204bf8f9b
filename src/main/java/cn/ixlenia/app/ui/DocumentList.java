/*
 * Shows a list of law and regulation document titles for one category and opens a detail screen
 * when a title is tapped. onCreate sets things up in a fixed order: base state, views, the first
 * load, then listeners. updateData sends the selected category (curType) to a pool thread, which
 * POSTs it and hands the parsed list back to handler tagged with the category it asked for.
 * handler drops any reply whose tag no longer matches curType. The title opens a popup menu of
 * categories, and picking a new one clears the list through resetBase and loads again.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 法律法规 类别列表 
 * **/
public class DocumentList extends Activity {
	private static final String TAG = "DocumentList";
	/**
	 * Message codes the request thread sends to handler; each message's arg1 holds the category it
	 * was requested for, so replies for an older category can be told apart.
	 */
	private static final int GET_SUCCESS = 1;
	private static final int GET_FAILED = 2;
	private static final int UPDATE_SUCCESS = 3;
	private static final int UPDATE_FAILED = 4;
	private static final int NET_ERROR = 5;
	private static final int EXIT = 17;
	private static final int REQUEST_TIMEOUT = 18;
	private static final int DATA_PARSE_ERROR = 0;
	
	/**  线程池 **/
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	
	private ImageButton backBtn,homeBtn;
	/** 标题  菜单 **/
	private TextView titleTvBtn;
	private ProgressBar myPrBar;
	/** 法律法规文档 数据 **/
	public List<HashMap<String, String>> mDocDatas;
	public ArrayList<HashMap<String, Object>> listItem;
	/** 标题 分类 菜单 弹窗 **/
	private PopupWindow popupWindow;
	/**
	 * Category names from R.array.document_title; menu position i shows typeTitle[i], and
	 * positions 0 and 1 map to categories 1 and 2.
	 */
	private String[] typeTitle; 
	/** 菜单View  View**/
	private View footView,menuLayoutView;
	/** 方向 菜单 列表**/
	private ListView listView,menuListView;
	private SimpleAdapter adapter;
	
	private HttpConnectionUtil hcUtil;
	/** 文档 类型   默认 为 1 -- 道路交通法规**/
	private int curType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_list_v);
		// initBase must run before initData because initData reads typeTitle and the request uses
		// hcUtil; initUI must run before initData because the first load touches the title,
		// progress bar and list.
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
	
	/** 初始化 基础变量 ***/
	private void initBase(){
		// Registers this activity under TAG so BaseApp.exitActivity(TAG) from the back button and
		// back key can find it.
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();
		typeTitle = getResources().getStringArray(R.array.document_title);
	}
	
	/** UI **/
	private void initUI(){
		titleTvBtn = (TextView) findViewById(R.id.dml_title_tv);
		backBtn = (ImageButton) findViewById(R.id.dml_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.dml_home_btn);
		myPrBar = (ProgressBar) findViewById(R.id.dml_progress_pb);
		listView = (ListView) findViewById(R.id.dml_list_lv);
		// The footer row is inflated once and reused; resetBase removes it and GET_SUCCESS adds it
		// back, so it is attached at most once.
		footView = getLayoutInflater().inflate(R.layout.upkeep_log_list_foot,null);
	}
	
	private void initData(){
		// The first title matches the default curType of 1.
		titleTvBtn.setText(typeTitle[0]);
		updateData();
	}

	/** 刷新 数据前  基础 控件 设置 **/
	private void resetBase(){
		// Empties the old rows before a reload; the list stays hidden until the next GET_SUCCESS
		// replaces mDocDatas and the adapter.
		if(mDocDatas != null){
			mDocDatas.clear();
		}
		// Pairs with addFooterView on GET_SUCCESS: after a first load and a category switch the
		// list still ends with one footer, not two.
		if(listView.getFooterViewsCount() > 0){
			listView.removeFooterView(footView);
		}
		myPrBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	/** 获取 数据  必须在 initBase/initUI 之后才能调用 **/
	private void updateData(){
		// Without a connection no request is sent; the progress bar is hidden and a network error
		// toast is shown.
		if(NetUtil.isConnected(this)){
			HashMap<String, String> params = new HashMap<String,String>();
			// The category goes into the POST parameters as a string, e.g. curType 2 becomes type
			// "2"; the callback parses it back to tag the reply.
			params.put("type", String.valueOf(curType));
			Log.d(TAG, "request--params is :"+params.toString());
			mThreadPool.execute(new GetDocumentTitlesThread(params));
		}else{
			ToastFactory.toast(this,R.string.net_error, "info", false);
			myPrBar.setVisibility(View.GONE);
		}
	}
	
	private void initListen(){
		/** 返回 首页 **/
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApp.backToHome(DocumentList.this);
			}
		});
		
		/** 推出 当前 页面 **/
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		
		/** 标题分类 单击 **/
		titleTvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button is used as the anchor view the popup drops down from.
				showWindow(backBtn);
			}
		});
		
		/** 查看 法律法规  详细信息 **/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "--------------------------"+position+"  || size:"+mDocDatas.size()+"  || "+mDocDatas.toString());
				// The footer row sits at position mDocDatas.size(), so this check ignores taps on
				// it; with 10 rows, position 10 is the footer and opens nothing.
				if(position < mDocDatas.size()){
					String curDocId = mDocDatas.get(position).get("id");
					String curTitle = mDocDatas.get(position).get("title");
					Intent intent = new Intent(DocumentList.this,DocumentDetail.class);
					// DocumentDetail receives the row's id and title as string extras.
					intent.putExtra("doc_id", curDocId);
					intent.putExtra("doc_title",curTitle);
					DocumentList.this.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies for a type other than the one now selected are dropped.
			if(msg.arg1 != curType){
				return;
			}
			switch(msg.what){
				case GET_SUCCESS:
					Log.d(TAG, "data ---- ok");
					// msg.obj is the list built by GsonUtil on the pool thread; only GET_SUCCESS
					// messages carry one.
					mDocDatas = (List<HashMap<String, String>>) msg.obj;
					myPrBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter = new SimpleAdapter(DocumentList.this, 
							mDocDatas, 
							R.layout.document_list_item, 
							new String[]{"title"}, 
							new int[]{R.id.dli_title_tv});
					// The footer is added before setAdapter, the order older ListView versions
					// require for footers.
					listView.addFooterView(footView);
					listView.setAdapter(adapter);
					break;
				case GET_FAILED:
					Log.d(TAG, "data ---- fail");
					myPrBar.setVisibility(View.GONE);
					ToastFactory.toast(DocumentList.this,R.string.data_error, "info", false);
					break;
				case REQUEST_TIMEOUT:
					myPrBar.setVisibility(View.GONE);
					ToastFactory.toast(DocumentList.this,R.string.request_out_time, "info", false);
					break;
				default:
					myPrBar.setVisibility(View.GONE);
					break;
			}
		}
	}; 
	
	class GetDocumentTitlesThread implements Runnable{
		private Map<String, String> params;
		
		public GetDocumentTitlesThread(HashMap<String, String> params){
			this.params = params;
		}
		
		@Override
		public void run() {
			hcUtil.connect("http://www.app-host.example:81/cheyouhui/Index/drvinglaw", params, 
					HttpConnectionUtil.HttpMethod.POST, 
					new HttpConnectionUtil.HttpConnectionCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void execute(String response) {
					Log.d(TAG, "my--upkeep--args--response："+response);
					// The tag is read from params rather than curType because the user may switch
					// category while the request is pending: a reply for type 1 arriving after a
					// switch to 2 carries arg1 1 and is dropped.
					int reqType = Integer.parseInt(params.get("type"));
					// Any response that StringUtil.isNetResponse rejects is reported as
					// REQUEST_TIMEOUT.
					if(StringUtil.isNetResponse(response)){
						Type type = new TypeToken<List<HashMap<String,String>>>(){}.getType();
						// This runs on a pool thread, so the list is handed to the handler with the
						// requested type. A null parse result is reported as GET_FAILED.
						List<HashMap<String, String>> datas = (List<HashMap<String, String>>) GsonUtil.json2List(response, type);
						if(datas == null){
							handler.obtainMessage(GET_FAILED, reqType, 0).sendToTarget();
						}else{
							handler.obtainMessage(GET_SUCCESS, reqType, 0, datas).sendToTarget();
						}
					}
					else{
						handler.obtainMessage(REQUEST_TIMEOUT, reqType, 0).sendToTarget();
					}
				}
			});
			
		}
	}

	private void showWindow(View parent) {   
        // The popup and its menu are built on the first call and reused afterwards; typeTitle is
        // assigned only in initBase, so the entries stay valid.
        if (popupWindow == null) {   
            LayoutInflater layoutInflater   
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);   
            menuLayoutView 
            		= layoutInflater.inflate(R.layout.doc_list_menu, null);
            menuListView = (ListView) menuLayoutView.findViewById(R.id.dlm_menu_lv);
            
            // One map per category title, keyed "m_name" to match the adapter below.
            List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
            for(int i=0;i<typeTitle.length;i++){
            	HashMap<String,String> map = new HashMap<String,String>();
            	map.put("m_name", typeTitle[i]);
            	list.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(this, 
            		list, 
            		R.layout.shop_menu_item, 
            		new String[]{"m_name"}, 
            		new int[]{R.id.spmi_name_tv}); 
            menuListView.setAdapter(adapter);
            
            Log.d(TAG, "width and height is :"+menuListView.getMeasuredHeight()
                    +"  ||"+menuListView.getWidth());
            
            // Half the screen width wide, with height fitted to the menu content.
            popupWindow = new PopupWindow(menuLayoutView, 
            		BaseApp.getScreenWidth()/2, 
            		WindowManager.LayoutParams.WRAP_CONTENT);  
        }  
        // These settings are applied on every show; a non-null background is what lets outside
        // touches dismiss the popup on older platform versions.
        popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true);  
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
        
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);  
        // Horizontal offset for showAsDropDown: with a 720 px display and a 360 px popup, xPos is
        // 360 - 180 = 180.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2   
                - popupWindow.getWidth() / 2;  
        popupWindow.showAsDropDown(parent,xPos,0);  

        // The listener is set again on each show, replacing the previous one.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, 
            		long id) {  
                // The old title and category are kept so a failed connectivity check can restore
                // them.
                CharSequence oldTitle = titleTvBtn.getText();
                int oldType = curType;
                titleTvBtn.setText(typeTitle[position]);
                boolean isUpdate = false;
                // Choosing the category already shown leaves isUpdate false, so the menu only
                // closes and nothing reloads.
                switch(position){
                	case 0:
                		if(curType != 1){
                			curType = 1;
                			isUpdate = true;
                		}
                		break;
                	case 1:
                		if(curType != 2){
                			curType = 2;
                			isUpdate = true;
                		}
                		break;
                }
               
                // A switch without a connection is undone instead of clearing the list for a
                // request that cannot be sent.
                if(isUpdate && !NetUtil.isConnected(DocumentList.this)){
                	curType = oldType;
                	titleTvBtn.setText(oldTitle);
                	ToastFactory.toast(DocumentList.this,R.string.net_error, "info", false);
                }else if(isUpdate){
                	// resetBase clears and hides the list before updateData sends the request for
                	// the new curType.
                	resetBase();
                	updateData();
                }
                if (popupWindow != null) {  
                    popupWindow.dismiss();  
                }    
            }
        });  
    }  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// On back key down the activity is removed through BaseApp, and the event still goes on to
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_DOWN){
				BaseApp.exitActivity(TAG);
		}
	    return super.onKeyDown(keyCode, event);   
	}

}
