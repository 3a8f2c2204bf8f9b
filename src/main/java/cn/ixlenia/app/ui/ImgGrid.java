/*
 * Lets the user pick a wallpaper from a server-supplied list shown in a grid, and saves the choice
 * on leaving. On creation a pooled task fetches the wallpaper URLs, and its callback stores them
 * in urls before messaging the handler, which builds the item maps and a selection map marking
 * curUrl and then attaches the adapter. Tapping a cell clears the other boxes and sets or clears
 * curUrl. Back, from the button or the key, either posts the chosen file name to the server or, if
 * nothing changed, goes straight to the success path. That path records the name on the shared
 * user, caches the image on the SD card if it is missing, raises the refresh flag and exits;
 * worker callbacks only send messages, and all UI work happens in the handler.
 */
package cn.ixlenia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.GridItemAdapter;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 壁纸选择界面
 */
public class ImgGrid extends Activity implements View.OnClickListener {

	/* ****************常量****************** */
	private static final String TAG = "ImgGrid";
	/**
	 * Message codes for handler. The worker callbacks send all of them except the no-change
	 * UPDATE_SUCCESS, which myBackEvent sends itself.
	 */
	private static final int DATA_PARSE_ERROR = 0;
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAILED = 2;
	private static final int UPDATE_SUCCESS = 3;
	private static final int UPDATE_FAILED = 4;
	private static final int NET_ERROR = 16;
	private static final int EXIT = 17;
	/**
	 * DEFAULT_WALLPAPER is the selection when the user has no userPic; otherwise WALLPAPER_BEFOR
	 * plus userPic rebuilds the stored choice's URL so it can be matched against the fetched list.
	 */
	private static final String DEFAULT_WALLPAPER = "http://www.carclub.example:81/cheyouhui/public/images/indexpic2/sl/7.jpg";
	private static final String WALLPAPER_BEFOR = "http://www.carclub.example:81/cheyouhui/public/images/indexpic2/sl/";

	/* **************UI**************** */
	private ImageButton backBtn;// 返回按钮
	private ImageButton homeBtn;// 主页按钮
	private TextView titleTv;// 标题栏
	private GridView gridView;// 壁纸列表
	private ProgressBar myProgressBar;// 自定义进度条
	private LoadingDialog mProgressDialog;// 进度条对话框

	/* **************数据**************** */
	private HttpConnectionUtil hcUtil;
	/**
	 * Shared user singleton; its userPic holds only a file name, not a full URL.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/**
	 * Written on a worker thread inside the fetch callback, and read on the UI thread only after
	 * GET_DATA_SUCCESS is handled.
	 */
	private List<String> urls;
	/**
	 * Full URL of the selected wallpaper, or null after the user unchecks the selected cell.
	 */
	private String curUrl;
	private AsyncImageLoader asyncImageLoader;// 图片加载工具类
	private GridItemAdapter adapter;// 壁纸列表适配器数据
	private ArrayList<HashMap<String, Object>> imgItemMaps;
	/**
	 * Grid position to checked flag, with at most one true entry.
	 */
	private HashMap<Integer, Boolean> isCheckeds;// 选中状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imggrid_v);
		initBase();
		initUI();
		initData();
		initListen();

	}

	/**
	 * 更新数据信息urls -> 选择状态 -> 适配器
	 */
	@SuppressLint("UseSparseArrays")
	private void updateData() {
		// Needs urls to be set already. Each URL becomes a map with the single key "url", in list
		// order, so position i in the grid is urls.get(i).
		imgItemMaps = new ArrayList<HashMap<String, Object>>();
		int length = urls.size();
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("url", urls.get(i));
			imgItemMaps.add(map);
		}
		updateSelect(curUrl);
		Log.d(TAG, "adapter data is " + imgItemMaps.toString() + " || select state is :" + isCheckeds.toString());
		adapter = new GridItemAdapter(this, imgItemMaps, isCheckeds, gridView);
	}

	@SuppressLint("UseSparseArrays")
	private void updateSelect(String selectIndex) {
		// Runs after imgItemMaps is built, so there is one false entry per URL. For example, three
		// URLs with curUrl equal to the second give {0=false, 1=true, 2=false}; if curUrl is null
		// or not listed, nothing is checked.
		isCheckeds = new HashMap<Integer, Boolean>();
		for (int i = 0; i < imgItemMaps.size(); i++) {
			isCheckeds.put(i, false);
		}
		if (urls.contains(selectIndex)) {
			isCheckeds.put(urls.indexOf(selectIndex), true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化基础变量
	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();
		gridView = (GridView) findViewById(R.id.img_grid);
		if (NetUtil.isConnected(this)) { // 默认效果
			// The result arrives as a handler message, which cannot run until onCreate returns on
			// the main thread, so curUrl from the line below is always set before updateData reads
			// it.
			mThreadPool.execute(new GetWallpapersThread(null));
		} else {
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}
		curUrl = mobileUser.userPic == null ? DEFAULT_WALLPAPER : WALLPAPER_BEFOR + mobileUser.userPic;// 确定启动页面已经选中的壁纸
	}

	// 初始化UI控件
	private void initUI() {
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		this.myProgressBar = (ProgressBar) findViewById(R.id.nav_progress_pb);
	}

	// 初始化其余数据
	private void initData() {
		titleTv.setText(R.string.setting_wallpaper_tag);
		homeBtn.setVisibility(View.GONE);
		// The spinner is shown only when a fetch was actually started; the handler hides it on
		// success, failure or network error.
		myProgressBar.setVisibility(NetUtil.isConnected(this) ? View.VISIBLE : View.GONE);// 加载
	}

	// 监听函数
	private void initListen() {
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.wpi_select_cb);
				// The tapped box is toggled first, then the loop clears every index below the
				// map's size, and only the tapped position gets the new state back.
				checkBox.toggle();
				// 初始化所有checkbox
				for (int i = 0; i < adapter.checkboxStateMap.size(); i++) {
					adapter.checkboxStateMap.put(i, false);
				}
				adapter.checkboxStateMap.put(position, checkBox.isChecked());
				// Tapping the already-checked cell unchecks it and leaves curUrl null, which
				// myBackEvent treats as no change.
				if (checkBox.isChecked()) {
					curUrl = urls.get(position);
				} else {
					curUrl = null;
				}
				// Redraws the grid so the previously checked cell appears unchecked.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nav_back_btn:// 返回
			myBackEvent();
			break;
		case R.id.nav_home_btn:// 首页
			BaseApp.backToHome(this);
			break;

		}

	}

	private void myBackEvent() {
		// 调用网络下载图片
		if (curUrl != null && !curUrl.equals(WALLPAPER_BEFOR + mobileUser.userPic)) {
			// 将壁纸的名称上传到服务器，并开启进度对话框
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", mobileUser.id);
			// Sends only the file name, so a URL ending in /7.jpg sends 7.jpg.
			String picName = curUrl.substring(curUrl.lastIndexOf("/") + 1);
			params.put("userPic", picName);
			Log.d(TAG, params.toString());
			mThreadPool.execute(new UpdateMyWallpaperThread(params));
			// The dialog is dismissed by UPDATE_SUCCESS or UPDATE_FAILED once the server answers.
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setLoadText("正在下载图片");
			mProgressDialog.show();
		} else {// 没有改变壁纸
			// An unchanged choice still takes the success path, so the cache check and exit happen
			// here too.
			handler.sendEmptyMessage(UPDATE_SUCCESS);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			myBackEvent();
			// Consumes the back key so the activity is not finished directly; leaving happens
			// through the handler once the update is resolved.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_PARSE_ERROR:
				ToastFactory.toast(ImgGrid.this, R.string.data_error, "error", false);
				break;
			case GET_DATA_SUCCESS:
				updateData();
				gridView.setAdapter(adapter);
				myProgressBar.setVisibility(View.GONE);
				break;
			case GET_DATA_FAILED:
				myProgressBar.setVisibility(View.GONE);
				ToastFactory.toast(ImgGrid.this, R.string.data_error, "error", false);
				break;
			case UPDATE_FAILED:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ToastFactory.toast(ImgGrid.this, "好像出问题了", "error", false);
				break;
			case UPDATE_SUCCESS:// 下载完毕
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (curUrl != null) {
					// Stores the file name only, matching what was uploaded.
					mobileUser.userPic = curUrl.substring(curUrl.lastIndexOf("/") + 1);
				}
				if (mobileUser.userPic != null) {
					// 本地没有该壁纸时下载保存到SD卡
					asyncImageLoader = new AsyncImageLoader();
					// The full-size image is fetched from a folder chosen by screen type, not from
					// the preview folder of the list. The SD cache is looked up by file name under
					// wallpaper2.
					String imageUrl = "http://www.carclub.example:81/cheyouhui/public/images/indexpic2" + File.separator
							+ ScreenUtil.getWallpaperType(BaseApp.screenTypes) + File.separator + mobileUser.userPic;
					Drawable resDrawable = asyncImageLoader.readSDPicture("cheyouhui/wallpaper2", mobileUser.userPic);
					if (resDrawable == null) {
						try {
							asyncImageLoader.saveSDPicture(imageUrl, "cheyouhui/wallpaper2", mobileUser.userPic);
						} catch (IOException e) {
							// A failed save is only printed, and the activity still exits.
							e.printStackTrace();
						}
					}
				}
				// Sets the shared refresh flag before closing this screen.
				BaseApp.refreshWallpaper = true;// 准备切换壁纸
				BaseApp.exitActivity(TAG);// 自身退出
				break;
			case NET_ERROR:
				myProgressBar.setVisibility(View.GONE);
				mProgressDialog.dismiss();
				ToastFactory.toast(ImgGrid.this, R.string.net_error, "info", false);
				break;
			case EXIT: // 退出当前活动
				BaseApp.exitActivity(TAG);
				break;
			}
		}
	};

	class GetWallpapersThread implements Runnable {
		private Map<String, String> params;

		public GetWallpapersThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			hcUtil.connect("http://www.carclub.example:81/cheyouhui/Index/getpicNew/", params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "--wallpaper --response：" + response);
					// Expects a JSON array of strings. An empty body and a failed parse both
					// report GET_DATA_FAILED.
					if (!StringUtil.empty(response)) {
						Type type = new TypeToken<List<String>>() {
						}.getType();
						urls = (List<String>) GsonUtil.json2List(response, type);
						if (urls == null) {
							handler.sendEmptyMessage(GET_DATA_FAILED);
						} else {
							handler.sendEmptyMessage(GET_DATA_SUCCESS);
						}
					} else {
						handler.sendEmptyMessage(GET_DATA_FAILED);
					}
				}
			});
		}
	}

	class UpdateMyWallpaperThread implements Runnable {
		private Map<String, String> params;

		public UpdateMyWallpaperThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			hcUtil.connect("http://www.carclub.example:81/cheyouhui/Index/updatepic", params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							Log.d(TAG, "--wallpaper--update--response：" + response);
							if (StringUtil.isNetResponse(response)) {
								// Only a body of exactly "1" counts as success; any other answer
								// that passes isNetResponse is a failure.
								if ("1".equals(response)) {
									handler.sendEmptyMessage(UPDATE_SUCCESS);
								} else {// 更新失败
									handler.sendEmptyMessage(UPDATE_FAILED);
									// The error toast shows at once, and the screen closes after
									// BaseApp.DEFAULT_DELAYED_TIME.
									handler.sendEmptyMessageDelayed(EXIT, BaseApp.DEFAULT_DELAYED_TIME);
								}
							} else {// 网络异常
								handler.sendEmptyMessage(NET_ERROR);
								handler.sendEmptyMessageDelayed(EXIT, BaseApp.DEFAULT_DELAYED_TIME);
							}
						}
					});
		}
	}

}
