/*
 * Shows a paged list of owner questions fetched from a server, filtered by a type chosen from a
 * drop-down menu, and falls back to a locally cached copy when there is no network. onCreate runs
 * initBase, initUI, initData and initListen in that order. A GetQuestionsDataThread runs on the
 * pool, the reply is merged into the shared questions list on the main thread, and the handler
 * then rebuilds the adapter, footer and scroll position. page, total, isToEnd and isLoading
 * together gate scroll-triggered loading of further pages, and each successful load rewrites the
 * cache. Two agreement dialogs, one on entry and one before opening the map screen, store their
 * outcome in SharedPreferences.
 */
package cn.ixlenia.app.faqs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.cache.QuestionCache;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Question;
import cn.ixlenia.app.ui.RegisterSelect;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.telbefen.widget.other.RoadPicDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class QuestionList extends Activity implements View.OnClickListener {

	/**
	 * Key under which this screen is registered with BaseApp's activity manager and closed by
	 * BaseApp.exitActivity, and also the log tag.
	 */
	public static final String TAG = "QuestionList";

	public static final String MY_PUB_CONTENT_TIME = "刚刚";
	/** 最少回复字节 20 */
	public static final int MIN_CONTENT_LENGTH = 20;
	/**
	 * Message codes the handler switches on; GET_DATA_SUCCESS is also sent after reading the
	 * cache.
	 */
	private static final int GET_DATA_SUCCESS = 0x00;
	/** 获取数据失败。删除footer */
	private static final int GET_DATA_FAILED = 0x01;
	/** 没有登录 */
	private static final int NO_LOGIN_SIGHN = 6;
	/** 请求超时 */
	private static final int REQUEST_TIME_OUT = 18;
	/** 当前登录用户 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private ImageButton backBtn;
	private TextView navMenu;
	private ImageButton navPubBtn;
	private ProgressBar progressBar;
	private LinearLayout netFailedLayout;
	private LinearLayout netSuccessLayout;
	private ListView listView;
	private QuestionListAdapter adapter;
	/**
	 * Holds every page loaded so far for the current type. The adapter keeps a reference to this
	 * same list object, so items appended here appear after the next success message. resetBase
	 * clears it and getDataFromDb replaces it.
	 */
	private ArrayList<Question> questions;
	/** 当前问题类型 */
	private int curType = 1;
	private HttpConnectionUtil hcUtil;
	private LoadingDialog mProgressDialog;
	private boolean isConnect;
	/**
	 * Runs GetQuestionsDataThread tasks off the main thread.
	 */
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/** 当前加载到第几页 */
	private int page = 1;
	/**
	 * Sent to the server as the page size. The handler also uses it to tell a full page from the
	 * last one: a cumulative count divisible by 8 means more pages may follow.
	 */
	private final int PAGE_SIZE = 8;
	/** 是否加载到最底部:true表示加载到最底部,反之 */
	private boolean isToEnd = false;
	/** 是否正在加载数据,防止重复加载情况出现。true表示正在加载数据，反之 */
	private boolean isLoading = false;
	/**
	 * Attached under the list while more pages can still load.
	 */
	private View footerview;
	/**
	 * Attached once the last page is reached, in place of footerview.
	 */
	private View loadOverView;
	/**
	 * Menu labels; menu position pos selects question type pos + 1.
	 */
	private String[] typeTitle;
	private PopupWindow popupWindow;
	private View menuLayoutView;
	private ListView menuListView;
	/** 总页数 */
	private int total = 0;
	/** 本地数据库操作 */
	private FinalDb fb;
	private LinearLayout pubContainerLl;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar images are cached in memory and on disc, while cover images are cached in memory
	 * only. In every case (loading, empty URI, failure) each option set shows its own default
	 * drawable.
	 */
	private DisplayImageOptions carLogoOptions;
	private DisplayImageOptions coverOptions;
	private ImageView guideImage;
	/**
	 * Read only while the entry disclaimer is still pending; see initData.
	 */
	private boolean isShowGuide = false;
	private FinalHttp fh;
	private SharedPreferences preferences;
	/**
	 * Shared editor used by the dialogs and the guide image to persist their flags with commit.
	 */
	private SharedPreferences.Editor sEditor;
	/** 是不是第一次使用 */
	private boolean isFirstUse = true;

	/**
	 * The init order matters: initBase loads the preferences, database and disclaimer flag that
	 * initData reads, and initUI finds the views that initData and initListen use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list_v);

		initBase();
		initUI();
		initData();
		initListen();

	}

	@Override
	protected void onResume() {
		// Re-read on every resume because disclaimerLocationDialog clears this flag after the
		// first successful location opt-in.
		isFirstUse = preferences.getBoolean("first_disclaimer_location", true);
		super.onResume();
	}

	private void initBase() {
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();

		typeTitle = getResources().getStringArray(R.array.question_nav_title);
		fb = FinalDb.create(this);
		fh = new FinalHttp();
		preferences = getSharedPreferences("czfw_nav", MODE_PRIVATE);
		sEditor = preferences.edit();
		// Stays true until the user taps the agree button in disclaimerDialog.
		isShowDisclaimerDialog = preferences.getBoolean("show_faq_disclaimer",
				true);
		initImgLoading();
	}

	private void initImgLoading() {
		carLogoOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.car_default)
				.showImageForEmptyUri(R.drawable.car_default)
				.showImageOnFail(R.drawable.car_default).cacheInMemory()
				.cacheOnDisc().build();
		coverOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.faq_default_cover)
				.showImageForEmptyUri(R.drawable.faq_default_cover)
				.showImageOnFail(R.drawable.faq_default_cover).cacheInMemory()
				.build();
	}

	private void initUI() {
		backBtn = (ImageButton) findViewById(R.id.qst_back_btn);
		navMenu = (TextView) findViewById(R.id.qst_title_tv);
		navPubBtn = (ImageButton) findViewById(R.id.qst_menu_btn);
		progressBar = (ProgressBar) findViewById(R.id.qst_progress);
		netSuccessLayout = (LinearLayout) findViewById(R.id.qst_net_success_layout);
		netFailedLayout = (LinearLayout) findViewById(R.id.qst_net_fail_layout);
		listView = (ListView) findViewById(R.id.qst_list_lv);

		// Both footers are inflated once, then added to or removed from the list by the handler
		// and resetBase as the paging state changes.
		footerview = getLayoutInflater().inflate(R.layout.footerview, null);
		loadOverView = getLayoutInflater().inflate(R.layout.faq_list_load_over_v, null);
		
		pubContainerLl = (LinearLayout) findViewById(R.id.qst_editor_container_ll);
		guideImage = (ImageView) findViewById(R.id.qst_guide_iv);
	}

	/**
	 * Reports whether the cache query returns any rows; initData calls it only when offline.
	 */
	private boolean isDbHasData() {
		List<QuestionCache> list = fb.findAllByWhere(QuestionCache.class, "");
		Log.d(TAG, "数据库中读取的所有缓存信息：" + list.toString());
		return list != null && list.size() > 0;
	}

	/**
	 * Replaces the cache with the current accumulated questions. Rows matched by the query are
	 * deleted first, then one QuestionCache is saved per question. Each field is copied by hand,
	 * so a field added to Question must be added here and in getDataFromDb.
	 */
	private void saveData2Db() {
		Log.d(TAG, "--------->>update date to db<<----------");
		ArrayList<QuestionCache> list = (ArrayList<QuestionCache>) fb
				.findAllByWhere(QuestionCache.class, "");
		Log.d(TAG, "get data from db " + list.toString());
		fb.deleteByWhere(QuestionCache.class, "");
		for (int i = 0; i < questions.size(); i++) {
			Question question = questions.get(i);
			QuestionCache questionCache = new QuestionCache();
			questionCache.setAvatar(question.avatar);
			questionCache.setBrand_logo_name(question.Brand_logo_name);
			questionCache.setBrand_Series_type(question.Brand_Series_type);
			questionCache.setCityCode(question.cityCode);
			questionCache.setCollectTimes(question.collectTimes);
			questionCache.setContent(question.content);
			questionCache.setCount(question.count);
			questionCache.setCreateTime(question.createTime);
			questionCache.setId(question.id);
			questionCache.setSeries(question.series);
			questionCache.setSex(question.sex);
			questionCache.setTotal(question.total);
			questionCache.setUserName(question.userName);
			fb.save(questionCache);
		}

	}

	/**
	 * Rebuilds questions from the cached rows and takes the normal success path. Since page stays
	 * 1 and total stays 0, the handler's total > 1 test fails, so it marks the end and shows
	 * loadOverView, and no further pages are requested from the cache.
	 */
	private void getDataFromDb() {
		ArrayList<QuestionCache> list = (ArrayList<QuestionCache>) fb
				.findAllByWhere(QuestionCache.class, "");
		Log.i(TAG, "数据库中读取数据获取缓存之：" + list.toString());
		questions = new ArrayList<Question>();
		for (int i = 0; i < list.size(); i++) {
			Question question = new Question();
			QuestionCache questionCache = list.get(i);
			question.avatar = questionCache.getAvatar();
			question.Brand_logo_name = questionCache.getBrand_logo_name();
			question.Brand_Series_type = questionCache.getBrand_Series_type();
			question.cityCode = questionCache.getCityCode();
			question.collectTimes = questionCache.getCollectTimes();
			question.content = questionCache.getContent();
			question.count = questionCache.getCount();
			question.createTime = questionCache.getCreateTime();
			question.id = questionCache.getId();
			question.series = questionCache.getSeries();
			question.sex = questionCache.getSex();
			question.total = questionCache.getTotal();
			question.userName = questionCache.getUserName();
			questions.add(question);
		}
		handler.sendEmptyMessage(GET_DATA_SUCCESS);
	}

	/**
	 * 顶部菜单
	 * 
	 * @param parent
	 *            :PopupWindow跟随的所锚定的View视图
	 */
	private void showWindow(View parent) {
		// The menu and popup are built once and reused, so the login check below applies only the
		// first time the menu opens.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			menuLayoutView = layoutInflater.inflate(R.layout.doc_list_menu,
					null);
			menuListView = (ListView) menuLayoutView
					.findViewById(R.id.dlm_menu_lv);

			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < typeTitle.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("m_name", typeTitle[i]);
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.shop_menu_item, new String[] { "m_name" },
					new int[] { R.id.spmi_name_tv });
			menuListView.setAdapter(adapter);

			// 未登录时去掉最后两项菜单
			if (!BaseApp.isLogin) {
				int length = list.size();

				// Removing at length - 1 and then at length - 2 drops the last two entries,
				// because after the first removal length - 2 is the new last index. This needs at
				// least two titles.
				list.remove(length - 1);
				list.remove(length - 2);
			}
			Log.d(TAG, "width and height is :"
					+ menuListView.getMeasuredHeight() + "  ||"
					+ menuListView.getWidth());
			// The popup is half the screen width wide.
			popupWindow = new PopupWindow(menuLayoutView,
					BaseApp.getScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable lets the focusable, outside-touchable popup close on an
		// outside tap or a back press.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		/**
		 * 获取屏幕宽度, 然后计算PopupWindow的下拉显示位置
		 */
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Centers the popup horizontally. For example, on a 720 px screen the popup is 360 px
		// wide, so xPos = 360 - 180 = 180, measured from the anchor's left edge.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;

		// onClick passes backBtn as the anchor.
		popupWindow.showAsDropDown(parent, xPos, 0);

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				// Position 0 shows a fixed title instead of typeTitle[0].
				if ((pos == 0)) {
					navMenu.setText("车主问答");
				} else {
					navMenu.setText(typeTitle[pos]);
				}
				boolean isUpdate = false;

				// Maps positions 0 to 4 to types 1 to 5 and reloads only when the type actually
				// changes; any other position forces type 1 and a reload.
				switch (pos) {
				case 0:
					if (curType != 1) {
						curType = 1;
						isUpdate = true;
					}
					break;
				case 1:
					if (curType != 2) {
						curType = 2;
						isUpdate = true;
					}
					break;
				case 2:
					if (curType != 3) {
						curType = 3;
						isUpdate = true;
					}
					break;
				case 3:
					if (curType != 4) {
						curType = 4;
						isUpdate = true;
					}
					break;
				case 4:
					if (curType != 5) {
						curType = 5;
						isUpdate = true;
					}
					break;
				default:
					curType = 1;
					isUpdate = true;
					break;
				}
				// resetBase must run first so that page restarts at 1 and the old items and
				// footers are gone before the new request's results are appended.
				if (isUpdate) {
					resetBase();
					updateData();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 基本重置数据
	 */
	private void resetBase() {
		// The list is hidden and the progress bar shown until the handler's success message makes
		// the list visible again.
		page = 1;
		isToEnd = false;
		if (questions != null) {
			questions.clear();
		}
		// Both footers are removed because either one may be attached; removing a footer that
		// isn't attached has no effect.
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerview);
			listView.removeFooterView(loadOverView);
		}
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		// Queues a fetch for curType starting at the page resetBase set. When offline, only a
		// toast is shown and the list stays hidden.
		if (NetUtil.isConnected(this)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(curType));
			Log.d(TAG, "request--params is :" + params.toString());
			mThreadPool.execute(new GetQuestionsDataThread());
		} else {
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}

	}

	/**
	 * When online, fetches the first page and makes the publish area clickable. When offline,
	 * shows cached questions if there are any, or else the failure layout, whose tap retries the
	 * fetch.
	 */
	private void initData() {
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText(R.string.dialog_pubish_tag);
		navMenu.setText(R.string.home_answers_text);
		navMenu.setFocusable(true);
		navMenu.setFocusableInTouchMode(true);
		navMenu.requestFocus();
		if (NetUtil.isConnected(this)) {
			pubContainerLl.setClickable(true);
			mThreadPool.execute(new GetQuestionsDataThread());
		} else {
			// 或者本地缓存,有缓存就读取
			if (isDbHasData()) {
				getDataFromDb();
			} else {
				netSuccessLayout.setVisibility(View.GONE);
				netFailedLayout.setVisibility(View.VISIBLE);
			}
			pubContainerLl.setClickable(false);
		}

		// The disclaimer appears on every start until it is accepted. The map-list guide image is
		// shown only in that state, and only until it is tapped.
		isShowDisclaimerDialog();
		if (isShowDisclaimerDialog) {
			isShowGuide = preferences.getBoolean("map_list_guide_on", true);
			if (isShowGuide) {
				guideImage.setVisibility(View.VISIBLE);
			}
		}

	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		navPubBtn.setOnClickListener(this);
		netFailedLayout.setOnClickListener(this);
		navMenu.setOnClickListener(this);
		guideImage.setOnClickListener(this);
		pubContainerLl.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past questions.size() belong to a footer view, so taps on them
				// are ignored.
				if (position < questions.size()) {
					Question curQuestion = questions.get(position);
					Intent intent = new Intent(QuestionList.this,
							AnswerDetail.class);
					intent.putExtra("question", curQuestion);
					startActivity(intent);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Fires on any scroll-state change while the last adapter position, which includes
				// a footer, is visible. isLoading stops a second request while one is already
				// pending.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoading) {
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
	 * Requests the next page only while the handler hasn't marked the end and page is below total.
	 * For example, with total 3 and page 2 it moves to page 3 and then stops.
	 */
	private void loadRemnantListItem() {
		Log.d(TAG, "总页数：" + total + "----------" + isToEnd);
		if (!isToEnd && page < total) {
			Log.d(TAG, "总页数：" + total);
			// page goes up before the task runs, and the task reads page when it starts. A failed
			// or timed-out request rolls it back.
			page++;
			isLoading = true;
			mThreadPool.execute(new GetQuestionsDataThread());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qst_editor_container_ll:
			// Publishing a question needs a login; otherwise the register/login selection screen
			// opens.
			if (BaseApp.isLogin) {
				Intent intent = new Intent(this, PubQuestion.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, RegisterSelect.class);
				startActivity(intent);
				ToastFactory.toast(this, R.string.no_login, "info");
			}
			break;
		case R.id.qst_back_btn:
			BaseApp.backToHome(this);
			break;
		case R.id.qst_title_tv:
			showWindow(backBtn);
			break;
		case R.id.qst_menu_btn:
			// Opening the nearby-users map requires a login. On first use the location dialog
			// always shows. After that, is_public 2 shows the dialog again, is_public 1 opens the
			// map directly, and any other value does nothing.
			if (BaseApp.isLogin) {
				if (!isFirstUse) {
					Log.d(TAG, "------->>>>>>>>> 不是第一次使用");
					if (mobileUser.is_public == 2) { // 没有公开我的位置信息
						disclaimerLocationDialog();
					} else if (1 == mobileUser.is_public) {// 也是公开了的逻辑处理:
							Intent intent = new Intent(this,
									MapQuestionCircle.class);
							startActivity(intent);
					}
				} else {
					Log.d(TAG, "------->>>>>>>>> 第一次使用");
					disclaimerLocationDialog();
				}

			} else {
				ToastFactory.toast(this, "请先登录", "info");
			}
			break;

		case R.id.qst_net_fail_layout:
			// Retry from the failure layout. It acts only when the network is back: it swaps the
			// layouts and fetches the current page.
			isConnect = NetUtil.isConnected(this);
			if (isConnect) {
				netFailedLayout.setVisibility(View.GONE);
				netSuccessLayout.setVisibility(View.VISIBLE);
				mThreadPool.execute(new GetQuestionsDataThread());
			}
			break;
		case R.id.qst_guide_iv:
			// Storing false keeps the guide hidden on later starts.
			guideImage.setVisibility(View.GONE);
			sEditor.putBoolean("map_list_guide_on", false);
			sEditor.commit();
			break;
		default:
			break;
		}
	}

	/** 是否显示免责声明对话框 */
	private boolean isShowDisclaimerDialog = true;

	/**
	 * Shows the entry disclaimer while the stored flag still asks for it.
	 */
	private void isShowDisclaimerDialog() {
		if (isShowDisclaimerDialog) {// 显示免责声明
			disclaimerDialog();
		}
	}

	/**
	 * 免责声明
	 */
	private void disclaimerDialog() {
		// The positive button is the refusal and closes this screen through BaseApp.exitActivity.
		// The negative button is the agreement and stores show_faq_disclaimer as false, so later
		// starts skip the dialog. setCancelable(false) forces the user to pick one of the two.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.qdh_dialog_disclaimer_tag)
				.setTitle("免责声明")
				.setPositiveButton("不同意",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BaseApp.exitActivity(TAG);
								dialog.dismiss();
							}
						})
				.setNegativeButton("同意",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sEditor.putBoolean("show_faq_disclaimer", false);
								sEditor.commit();
								dialog.dismiss();
							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 免责声明
	 */
	private void disclaimerLocationDialog() {
		// Refusing only closes the dialog. Agreeing posts is_public=1 for the current user behind
		// a progress dialog. A network failure only closes that progress dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("查看周边车友需要公开你的位置信息，并可能会接收到车友的消息")
				.setTitle("免责声明")
				.setPositiveButton("不同意",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton("同意",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								final LoadingDialog probar = new LoadingDialog(
										QuestionList.this);
								probar.setLoadText("正在保存...");
								AjaxParams params = new AjaxParams();
								params.put("userId", mobileUser.id);
								params.put("is_public", "1");
								fh.post(
										"http://www.app-host.example:81/cheyouhui/VersionCarinfo/openAddress",
										params, new AjaxCallBack<String>() {
											@Override
											public void onStart() {
												probar.show();
												super.onStart();
											}

											@Override
											public void onFailure(Throwable t, String strMsg) {
												probar.dismiss();
											}

											@Override
											public void onSuccess(String t) {
												Log.d(TAG, "设置公开我的位置信息： " + t);
												probar.dismiss();
												// Only a reply of exactly "1" counts as success; any
												// other reply, including null, shows the
												// response_null toast and leaves the user's state
												// unchanged.
												if (t != null
														&& "1".equals(t)) {
													// 保存数据
													if (isFirstUse) {
														Log.d(TAG,
																"-------->>>第一使用<< 记录");
														// first_disclaimer_location is cleared only here.
														// After that, later taps on the menu button go
														// straight to the is_public check in onClick.
														sEditor.putBoolean(
																"first_disclaimer_location",
																false);
														sEditor.commit();
													}
													// Updating the shared MobileUser lets onClick open
													// the map directly next time without another
													// request.
													mobileUser.is_public = 1;
													Intent intent = new Intent(
															QuestionList.this,
															MapQuestionCircle.class);
													startActivity(intent);
												} else {
													ToastFactory
															.toast(QuestionList.this,
																	R.string.response_null,
																	"info");
												}

												super.onSuccess(t);
											}

										});

							}
						});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press closes this screen through BaseApp, and then the default key handling still
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds questions to list rows. It reads the list object it was given, which the handler
	 * passes as the activity's questions.
	 */
	class QuestionListAdapter extends BaseAdapter {

		private static final int MAN_ICON = 1;
		private Context context;
		/**
		 * A single holder field reused across calls; getView assigns it from a new row or from the
		 * recycled view's tag before any use.
		 */
		private QuestionListItemHolder itemHolder;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		private ArrayList<Question> questions;

		public QuestionListAdapter(ArrayList<Question> shops, Context context) {
			this.context = context;
			questions = shops;
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// New rows are inflated and their child views cached in a holder stored as the view's
			// tag; recycled rows read the holder back instead of calling findViewById again.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.question_list_item, null);
				itemHolder = new QuestionListItemHolder();
				view.setTag(itemHolder);

				itemHolder.avatarIv = (ImageView) view
						.findViewById(R.id.qli_avatar_tv);
				itemHolder.uName = (TextView) view
						.findViewById(R.id.qli_uname_tv);
				itemHolder.carName = (TextView) view
						.findViewById(R.id.qli_car_name_tv);
				itemHolder.content = (TextView) view
						.findViewById(R.id.qli_content_tv);
				itemHolder.createTime = (TextView) view
						.findViewById(R.id.qli_time_tv);
				itemHolder.cityName = (TextView) view
						.findViewById(R.id.qli_city_tv);
				itemHolder.goodCount = (TextView) view
						.findViewById(R.id.qli_good_tv);
				itemHolder.replyCount = (TextView) view
						.findViewById(R.id.qli_reply_tv);
				itemHolder.icover = (ImageView) view
						.findViewById(R.id.qli_cover_tv);
				
			} else {
				itemHolder = (QuestionListItemHolder) view.getTag();
			}
			final Question curQuestrion = questions.get(position);
			if (curQuestrion != null) {

				imageLoader.displayImage(curQuestrion.avatar,
						itemHolder.avatarIv, carLogoOptions,
						animateFirstListener);

				// Drawables are cleared before one is chosen because a recycled row keeps the
				// previous row's icon. Sex 1 gets the male icon and every other value the female
				// icon.
				itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				if (MAN_ICON == curQuestrion.sex) {
					itemHolder.uName
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									R.drawable.comment_male,
									0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.comment_femal, 0);
				}
				itemHolder.uName.setText(curQuestrion.userName);

				itemHolder.carName.setText(curQuestrion.series);
				itemHolder.createTime.setText(curQuestrion.createTime);
				itemHolder.cityName.setText(curQuestrion.cityCode);

				String content = curQuestrion.content;
				// When a recipient name is present, the text becomes "对@" + name + "说:" + content,
				// and the first name length + 3 characters get a color span, covering "对@", the
				// name and "说". For a 4-character name the span covers indices 0 to 7.
				if (!StringUtil.emptyAll(curQuestrion.toUserName)) {
					int length = curQuestrion.toUserName.length() + 3;
					Log.d(TAG, "pet_name length: " + length);
					content = "对@" + curQuestrion.toUserName + "说:" + content;
					Log.d(TAG, "content: " + content);
					SpannableStringBuilder style = new SpannableStringBuilder(
							content);
					style.setSpan(new ForegroundColorSpan(0xff536f85), 0,
							length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					itemHolder.content.setText(style);
				} else {
					itemHolder.content.setText(content);
				}
				// A row with a picture loads the small version into the cover, and tapping the
				// cover opens the original-size version through occ. Without a picture the cover
				// is hidden so a recycled row doesn't show a stale image.
				if (!StringUtil.emptyAll(curQuestrion.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);

					final String curImg = "http://www.app-host.example/public/upload/app/question/small/"
							+ curQuestrion.pic;
					
					imageLoader.displayImage(curImg, itemHolder.icover,
							coverOptions, animateFirstListener);
					
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String bigImgUrl = "http://www.app-host.example/public/upload/app/question/original/"
								+ curQuestrion.pic;
							occ.onclick(v, bigImgUrl);
						}
					});
					
				} else {
					itemHolder.icover.setVisibility(View.GONE);
				}

				itemHolder.replyCount
						.setText(String.valueOf(curQuestrion.count));
			}
			return view;
		}
	}

	/**
	 * Child views of one row, looked up once per inflated view.
	 */
	static class QuestionListItemHolder {
		ImageView avatarIv;
		TextView uName;
		TextView carName;
		TextView content;
		TextView createTime;
		TextView cityName;
		TextView goodCount;
		TextView replyCount;
		ImageView icover;
	}

	/**
	 * 更新数据
	 */
	private Handler handler = new Handler() {

		// Runs on the main thread, because the Handler is created with the activity's looper.
		// Every message clears isLoading first, whatever the outcome.
		public void handleMessage(Message msg) {
			isLoading = false;
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				adapter = new QuestionListAdapter(questions, QuestionList.this);
				Log.d(TAG, "--question -" + questions.toString());
				Log.d(TAG, "得到数据条数：" + questions.size());

				listView.setVisibility(View.VISIBLE);
				if (questions != null && questions.size() != 0) {
					int pageSize = questions.size();
					// Uses the cumulative size to decide whether more pages remain. With total 3,
					// after two loads there are 16 items at page 2; 16 % 8 == 0 and 2 < 3, so the
					// loading footer stays. A short page, or page reaching total, marks the end
					// and shows loadOverView.
					if (pageSize % PAGE_SIZE == 0 && total > 1 && page < total) {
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
						listView.addFooterView(loadOverView);
					}

				} else {
					isToEnd = true;
					adapter.notifyDataSetChanged();
				}
				// A new adapter is set on every success, which resets the scroll position, so the
				// selection below jumps to the first item of the newest page; for example, page 2
				// selects position 8.
				listView.setAdapter(adapter);
				int position = (page - 1) * PAGE_SIZE;
				listView.setSelection(position);

				progressBar.setVisibility(View.GONE);
				break;

			case GET_DATA_FAILED:
				// Undoes the page++ from loadRemnantListItem so the same page is requested again
				// next time; page 1 is never decremented.
				if (page > 1) {
					page--;
				}
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerview);
				}
				progressBar.setVisibility(View.GONE);
				break;
			// Opens the login selection screen and closes this one.
			case NO_LOGIN_SIGHN:
				Intent it = new Intent(QuestionList.this, RegisterSelect.class);
				startActivity(it);
				BaseApp.exitActivity(TAG);
				break;
			case REQUEST_TIME_OUT:
				if (page > 1) {
					page--;
				}
				// Also dismisses the loading dialog created in initData.
				mProgressDialog.dismiss();
				progressBar.setVisibility(View.GONE);
				ToastFactory.toast(QuestionList.this, R.string.request_out_time, "info", false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取问答数据线程
	 * 
	 */
	private class GetQuestionsDataThread implements Runnable {

		/**
		 * Posts page, page size, user id and type to the question endpoint. A response that fails
		 * StringUtil.isNetResponse is treated as a timeout, and one that doesn't parse to a list
		 * as a failure. A parsed list is merged through handler.post, so questions is changed only
		 * on the main thread.
		 */
		@Override
		public void run() {
			Log.d(TAG, "当前页数1----" + page);
			// isLoading is set when a scroll load is queued and again once this task starts on the
			// pool thread. The handler clears it on every message it gets, whatever the outcome.
			isLoading = true;
			Log.d(TAG, "当前页数2----" + page);

			Map<String, String> map = new HashMap<String, String>();
			map.put("page", String.valueOf(page));
			map.put("pagesize", String.valueOf(PAGE_SIZE));
			map.put("userId", mobileUser.id);
			map.put("type", curType + "");

			Log.d(TAG, "Qustion_list request params is :" + map.toString());
			hcUtil.connect("http://www.app-host.example:81/cheyouhui/QuestionFive/newindex", 
					map, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.d(TAG, "问题列表--response：" + response);
							if(StringUtil.isNetResponse(response)) {
								Type type = new TypeToken<List<Question>>() {
								}.getType();
								final ArrayList<Question> tmpshops = (ArrayList<Question>) GsonUtil.json2List(response,
										type);

								if (tmpshops != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (questions != null) {
												questions.addAll(tmpshops);
											} else {
												questions = tmpshops;
											}
											Log.d(TAG, "问题数量：" + questions.size());
											if (!questions.isEmpty()) {
												// total is the page count carried on each question;
												// the first question supplies it.
												total = questions.get(0).total;
											}
											// The message is handled after this runnable finishes,
											// so saveData2Db has already written the merged list
											// when the handler rebuilds the adapter.
											handler.sendEmptyMessage(GET_DATA_SUCCESS);
											saveData2Db();
										}
									});
								} else {
									handler.sendEmptyMessage(GET_DATA_FAILED);
								}
							} else {// 请求超时
								handler.sendEmptyMessage(REQUEST_TIME_OUT);;
							}
						}
					});
		}

	}

	/**
	 * Callback for cover taps; it receives the tapped view and the original-size image address.
	 */
	public interface OnCoverClick {
		void onclick(View v, String img_url);
	}
	
	/**
	 * Shows the picture in a RoadPicDialog, which closes when the picture itself is tapped.
	 */
	private OnCoverClick occ = new OnCoverClick() {
		
		@Override
		public void onclick(View v, String url) {
			Log.d(TAG, "点击的img url is : " + url);
			final RoadPicDialog dialog = new RoadPicDialog(QuestionList.this, url);
			ImageView bigImg = (ImageView) dialog.getWindow().findViewById(R.id.bpd_image_iv);
			bigImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by every adapter and keeps each URI shown so far.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
