/*
 * Shows one question with its paged list of replies and lets a logged-in user post a reply, either
 * general or addressed to another replier, and toggle the solved state of their own question.
 * Worker runnables on a thread pool send HTTP POSTs through HttpConnectionUtil and report back to
 * a main-thread Handler by message code. The handler merges pages or the new reply into the shared
 * answers list, rebuilds AnswerAdapter and swaps the list footer. The adapter puts the question at
 * row 0 and answer i at row i+1, so click and lookup code subtracts one. The scroll listener, the
 * workers and the handler all share the paging fields page, total, isLoading and footType.
 */
package cn.ixlenia.app.faqs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.Answer;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Question;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.HttpConnectionUtil.HttpConnectionCallback;
import cn.ixlenia.app.util.HttpConnectionUtil.HttpMethod;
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

public class AnswerDetail extends Activity implements OnClickListener
{	
	/**
	 * TAG also keys this activity in BaseApp's activity manager, both when it registers in
	 * initBase and when it leaves through exitActivity.
	 */
	private static final String TAG = "AnswerDetail";
	private HttpConnectionUtil hcUtil;	
	private DisplayImageOptions carLogoOptions;
	private DisplayImageOptions coverOptions;

	/**
	 * Message codes read by handler; they only need to differ from each other and from
	 * GET_DATA_SUCCESS, GET_DATA_FAILED, NET_ERROR and REQUEST_TIME_OUT.
	 */
	private static final int CLICK_GOOD_SIGN = 6;
	private static final int PUB_QUESTION_SUCCESS = 4;
	private static final int PUB_QUESTION_FAILED = 5;
	private static final int SWITCH_QUESTION_STAE_SUCCESS = 7;
	private static final int SWITCH_QUESTION_STAE_FAILED = 8;
	private static final int MIN_CONTENT_LENGTH = 8;
	
	private static final int REQUEST_TIME_OUT = 18;
	
	private ImageButton backBtn;
	private ImageButton homeBtn;
	private TextView titleTv;	
	private ListView listView;
	private View loadingFoot;
	private View loadOverFoot;
	private View noDataFoot;
	private Button pubBtn;
	private EditText pubContentEt;
	private LinearLayout pubContainerLl;	
	private LoadingDialog mProgressDialog; 
	private AnswerAdapter adapter;
	private MobileUser mobileUser = MobileUser.getInstance();
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	private Question question;
	/**
	 * Starts null and is created by the first successful page or publish; every adapter built
	 * afterwards holds this same list reference.
	 */
	private ArrayList<Answer> answers;
	/**
	 * Numeric id the server returned for the last published reply, stored by the publish callback
	 * before it sends PUB_QUESTION_SUCCESS.
	 */
	private int mAid = 0;
	/**
	 * Footer currently attached, using addFootView's codes: 0 no-data, 1 loading, 2 all loaded;
	 * initData starts it at 1.
	 */
	private int footType = 0;
	/**
	 * One-based index of the newest page requested; it is raised before a fetch and lowered again
	 * when that fetch gets no network response.
	 */
	private int page = 1;// 当前页
	private final int PAGE_SIZE = 8;
	private boolean isToEnd = false;
	/**
	 * Blocks the scroll listener from queuing a second fetch while one is in flight; every handler
	 * message clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Page count taken from the total field of the first answer; it stays 0 until a page arrives.
	 */
	private int total = 0;
	private String mPubContent;//提交的内容
	private int activityFrom = 0;
	/**
	 * Reply target chosen by tapping an answer; these fields stay set after a publish and only
	 * another tap replaces them. answerId stays "0" until then.
	 */
	private String toUserName = "";
	private String toId;
	private String answerId = "0";	
	private boolean isFromPush = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private final int GET_DATA_SUCCESS = 0;
	private final int GET_DATA_FAILED = 1;
	private final int NET_ERROR = 17;
	
	/**
	 * The order matters: initBase reads the question from the intent before initData hands it to
	 * the adapter, and initUI must find the views before initData and initListen use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail_v);

		initBase();
		initUI();
		initData();
		initListen();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}	
	/**
	 * 移除所有底部脚注视图
	 * 
	 * @param type
	 *            当前脚注类型
	 */
	private void removeFootView(int type)
	{
		try
		{
			listView.removeFooterView(noDataFoot);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			listView.removeFooterView(loadingFoot);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			listView.removeFooterView(loadOverFoot);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 添加底部脚注视图
	 * 
	 * @param type
	 *            0代表NoDataFoot,1代表loadingFoot,2代表loadOverFoot
	 */
	private void addFootView(int type)
	{
		if (type == 0)
		{
			listView.addFooterView(noDataFoot);
		} else if (type == 1)
		{
			listView.addFooterView(loadingFoot);
		} else if (type == 2)
		{
			listView.addFooterView(loadOverFoot);
		}
	}
	
	/**
	 * Needs answers to be non-empty, because it reads the page count from the first answer. For
	 * example, with a total of 3, page 2 shows the loading footer and page 3 shows the all-loaded
	 * footer.
	 */
	private void initFootView()
	{
		int curPageCount = answers.get(0).total;
		removeFootView(footType);
		// 脚注视图
		if (page < curPageCount)// 判断是否没有更多数据
		{
			footType = 1;
		} else
		{
			footType = 2;
		}
		addFootView(footType);
		
	}
	
	/**
	 * 初始化基本数据
	 */
	private void initBase()
	{
		// Registers under TAG so that BaseApp.exitActivity(TAG) can later close this instance.
		BaseApp.actManager.putActivity(TAG, this);
		hcUtil = new HttpConnectionUtil();
		// The intent must carry a Question under "question"; the log line at the end of this
		// method dereferences it.
		question = (Question) getIntent().getSerializableExtra("question");
		activityFrom = getIntent().getIntExtra("from", 0);
		isFromPush = getIntent().getBooleanExtra("from_push",false);
	    
		//从动态通知过来的  此条消息为已读
		if ((activityFrom == 21||isFromPush) && NetUtil.isConnected(this))
		{
			Log.d(TAG, "更新本条信息为已读");
			mThreadPool.execute(new UpdateMyReplys());
		}		
		initImgLoading();
		Log.d(TAG, "get question data is " + question.toString());
	}
	
	private void initImgLoading()
	{
		// Car logos use one placeholder for loading, an empty URI and a failure, and are cached in
		// memory and on disk; covers below are cached only in memory.
		carLogoOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.car_default).showImageForEmptyUri(R.drawable.car_default).showImageOnFail(R.drawable.car_default).cacheInMemory().cacheOnDisc().build();

		coverOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.faq_default_cover).showImageForEmptyUri(R.drawable.faq_default_cover).showImageOnFail(R.drawable.faq_default_cover).cacheInMemory().build();
	}
	
	private void initUI()
	{
		hcUtil = new HttpConnectionUtil();
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		listView = (ListView) findViewById(R.id.qst_list_lv);
		loadingFoot = getLayoutInflater().inflate(R.layout.footerview, null);
		loadOverFoot = getLayoutInflater().inflate(R.layout.footer_load_over_v, null);
		noDataFoot = getLayoutInflater().inflate(R.layout.foot_no_data_v, null);
		pubContainerLl = (LinearLayout) findViewById(R.id.qst_editor_container_ll);		
		pubContentEt = (EditText) findViewById(R.id.qst_content_et);
		pubBtn = (Button) findViewById(R.id.qst_pub_btn);
	}
	
	private void initData()
	{
		titleTv.setText(R.string.qdh_title);
		// answers is still null here, so the adapter counts one row and only the question header
		// shows above the loading footer.
		adapter = new AnswerAdapter(answers, question);
	    adapter.setOnQuestionStateListender(OnQuestionStateListender);
		// The footer is added before setAdapter; on older Android releases addFooterView must come
		// before setAdapter.
		listView.addFooterView(loadingFoot);
		footType = 1;

		listView.setAdapter(adapter);

		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText(R.string.dialog_pubish_tag);
		
		// When offline, only a toast appears; total stays 0, so scrolling will not start a fetch
		// either.
		if (NetUtil.isConnected(this))
		{
			//首次进入此页面  查询所有评论
			mThreadPool.execute(new GetCommentDataThread());
		} else
		{
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}
	}
	//初始化监听器
	private void initListen()
	{
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		pubBtn.setOnClickListener(this);
		//列表点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//0位置的item为问题
				if (position != 0 && answers != null && position <= answers.size())
				{
					Answer curAnswer = answers.get(position-1);						
					Log.i(TAG, "点击评论");
					// A reply is refused when the answer has no author id or was written by the
					// current user.
					if (curAnswer.userId==null||curAnswer.userId.equals(mobileUser.id))
					{
						ToastFactory.toast(AnswerDetail.this, "你不用对自己回复", "info");
						return;
					}
					toUserName = curAnswer.userName;
					toId = curAnswer.userId;
					answerId = curAnswer.id;
					// The prefix uses the same full-width colon that contentFilter and the publish
					// branch of onClick look for, so both can recognise it.
					String indexString = "@"+curAnswer.userName+"：";
					pubContentEt.setText(indexString);
					pubContentEt.setSelection(indexString.length());	
				}					
				
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

				// getCount includes the header and the footers, so this fires when the footer is
				// the last visible row, on any scroll-state change.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && isLoading == false)
				{
					// 滚动到底部时加载下一页
					Log.d(TAG, "执行到了");
					loadRemnantListItem();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
	
		
	}
	/**
	 * 查询加载余下集结数据
	 */
	private void loadRemnantListItem()
	{

		Log.d(TAG, "总页数：" + total + "----------" + isToEnd);
		// 判断是否已经加载至最后一页
		if (isToEnd == false && page < total)
		{
			Log.d(TAG, "总页数：" + total);
			page++;
			// Set here on the UI thread right away, so repeated scroll events are blocked before
			// the worker even starts.
			isLoading = true;
			mThreadPool.execute(new GetCommentDataThread());// 开始查询数据
		}
	}
	/**
	 * 分页获取本问题的回复数据
	 *
	 */
	private class GetCommentDataThread implements Runnable
	{
		public GetCommentDataThread()
		{
		}

		@Override
		public void run()
		{
			Log.d(TAG, "当前页数1----" + page);

			// 加载完返回false
			isLoading = true;
			Log.d(TAG, "当前页数2----" + page);

			// 请求参数集合
			Map<String, String> map = new HashMap<String, String>();
			// The server gets the question id, the one-based page and the fixed page size of 8.
			map.put("id", String.valueOf(question.id));
			map.put("page", String.valueOf(page));
			map.put("pagesize", String.valueOf(PAGE_SIZE));
			Log.d(TAG, "Question_Comment_LIST request params is :" + map.toString());
			// 连接服务器，获取问题的回复数据
			hcUtil.connect("http://www.carclub.example:81/cheyouhui/Question/newanswerlist", map, HttpMethod.POST, new HttpConnectionCallback()
			{
				@Override
				public void execute(String response)
				{
					Log.d(TAG, "answer--response：" + response);
					// A network-level failure takes the timeout path; a response that parses to an
					// empty or null list is reported as GET_DATA_FAILED instead.
					if (StringUtil.isNetResponse(response))
					{

						Type type = new TypeToken<List<Answer>>()
						{
						}.getType();
						ArrayList<Answer> tmpshops = (ArrayList<Answer>) GsonUtil.json2List(response, type);

						// An empty page means there is nothing more to show; the handler then
						// works out the footer from total and page alone.
						if (tmpshops == null || tmpshops.size() == 0)
						{
							handler.sendEmptyMessage(GET_DATA_FAILED);
						} else
						{
							// The page is merged into the shared list on the UI thread.

							handler.obtainMessage(GET_DATA_SUCCESS, tmpshops).sendToTarget();
						}
					} else
					{
						// Example: a scroll raised page to 3 and the fetch failed, so page goes
						// back to 2 and the next scroll asks for page 3 again.
						if (page > 1)
						{
							page--;
						}
						handler.sendEmptyMessage(REQUEST_TIME_OUT);
					}
				}
			});
		}
	}

		
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the activity,
	 * the main thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 当前页第一条数据的位置
			int position = (page - 1) * PAGE_SIZE;
			isLoading = false;
			switch (msg.what)
			{
			case GET_DATA_SUCCESS:
				Log.d(TAG, "---get--data--success:");
				ArrayList<Answer> pageAnswers = (ArrayList<Answer>) msg.obj;
				if (answers != null)
				{
					// Pages arrive one at a time in order, so appending keeps the answers in
					// server order.
					answers.addAll(pageAnswers);
				} else
				{
					answers = pageAnswers;
				}
				Log.d(TAG, "问答 答案数量：" + answers.size());
				// 获取总页数
				total = answers.get(0).total;
				// The adapter computes its row count only in its constructor, so it is rebuilt
				// here; notifyDataSetChanged alone would keep the old count.
				adapter = new AnswerAdapter(answers, question);
				adapter.setOnQuestionStateListender(OnQuestionStateListender);
				// The footer is swapped before setAdapter, for the same ordering reason as in
				// initData.
				initFootView();

				listView.setAdapter(adapter);
				Log.d(TAG, "scroll to cur page :" + page);

				listView.setSelection(position);
				break;

			case GET_DATA_FAILED:
				Log.d(TAG, "---get-data-success:");
				// 如果查询的数据为null，去除之前的校正视图
				removeFootView(footType);

				// If page is above total, none of these three branches applies and footType keeps
				// its previous value.
				if (total == 0)
				{
					footType = 0;
				}
				if (total != 0 && page < total)// 当前集结显示未显示完毕
				{
					footType = 1;// 设置该集结标记为"加载中"视图
				}
				if (total != 0 && page == total)// 当前集结已经显示完毕
				{
					footType = 2;// 设置该集结标记为"加载完成"视图
				}

				// 添加脚注视图
				addFootView(footType);

				listView.setAdapter(adapter);
				Log.d(TAG, "scroll to cur page :" + page);

				listView.setSelection(position);
				break;
			case REQUEST_TIME_OUT:
				
				ToastFactory.toast(AnswerDetail.this, R.string.request_out_time, "info", false);
				// Dismisses the progress dialog in case the timeout came from a publish rather
				// than a page fetch.
				mProgressDialog.dismiss();
				break;
				
			case PUB_QUESTION_SUCCESS:
				// 发布回复成功
				Answer mAnswer = new Answer();
				mAnswer.avatar = mobileUser.Manufacturer_logo_name;
				mAnswer.series = mobileUser.Brand_Series;
				mAnswer.userName = mobileUser.userName;
				mAnswer.sex = "1".equals(mobileUser.sex)? 1 : 0;
				// The author id and target name are set only for an addressed reply; isPrivate is
				// then reset for the next publish.
				if (isPrivate)
				{
					mAnswer.toUserName = toUserName;	
					mAnswer.userId = mobileUser.id;
				}
				isPrivate= false;
				mAnswer.content = mPubContent;			
				mAnswer.createTime = "刚刚";
				// Copying total keeps answers.get(0).total equal to the page count for
				// initFootView. For example, with no earlier pages total is 0, page 1 is not below
				// 0, and the all-loaded footer is chosen.
				mAnswer.total = total;

				Log.d(TAG, "cur answer is :" + mAnswer.toString());

				if (answers != null)
				{
				    Log.d(TAG, "----befor----"+answers.toString());
					// Inserting at index 0 puts the new reply directly under the question header.
					answers.add(0, mAnswer);
				} else
				{
					answers = new ArrayList<Answer>();
					answers.add(mAnswer);
				}
				
				adapter = new AnswerAdapter(answers, question);
				adapter.setOnQuestionStateListender(OnQuestionStateListender);

				initFootView();

				listView.setAdapter(adapter);					
				listView.setSelection(0);
				Log.d(TAG, "----after----"+answers.toString());
				// Only the input is cleared; toUserName, toId and answerId keep their last values.
				pubContentEt.setText("");
				mProgressDialog.dismiss();
				ToastFactory.toast(AnswerDetail.this, R.string.qdh_pub_success, "success", false);
				break;
				
			case PUB_QUESTION_FAILED:
				// 发布回复失败
				ToastFactory.toast(AnswerDetail.this, R.string.qdh_pub_failed, "failed", false);
				mProgressDialog.dismiss();
				break;
			
				
			case SWITCH_QUESTION_STAE_SUCCESS:
				// 标记问题成功
				mProgressDialog.cancel();
				adapter.notifyDataSetChanged();
				break;

			case SWITCH_QUESTION_STAE_FAILED:
				// 标记问题失败
				mProgressDialog.cancel();
				ToastFactory.toast(AnswerDetail.this, R.string.qdh_pub_failed, "failed", false);
				break;
			case CLICK_GOOD_SIGN:
			{
				adapter.notifyDataSetChanged();
			}
			default:
				break;
			}
		}

	};
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.nav_back_btn:
			// Coming from a push, back goes to the home screen; otherwise only this activity is
			// closed.
			if (isFromPush)
			{
				BaseApp.backToHome(this);
				break;
			}else {
				BaseApp.exitActivity(TAG);
				break;
			}

		case R.id.nav_home_btn:
			BaseApp.backToHome(this);
			break;

		case R.id.qst_pub_btn:
			// 发布评论的内容
			if (!NetUtil.isConnected(this))
			{
				ToastFactory.toast(this, R.string.net_error, "info", false);
			} else if (!BaseApp.isLogin)
			{
				ToastFactory.toast(this, R.string.no_login, "info", false);
			} else
			{
				String curContent = pubContentEt.getText().toString();

				if (contentFilter(curContent))
				{
					// Kept so the locally built reply row can show the text that was sent.
					mPubContent = curContent;
					mProgressDialog.setLoadText(R.string.dialog_pubish_tag);
					mProgressDialog.show();
					HashMap<String, String> params = new HashMap<String, String>();
					
					params.put("userId", mobileUser.id);
					params.put("content", curContent);
					params.put("cityCode", mobileUser.cityCode);
					params.put("questionId", question.id+"");
					// answerId stays "0" unless an answer row was tapped.
					params.put("answerId", answerId+"");
					if (isPersonalComment())
					{
						params.put("toId", toId);
						// 去掉内容开头的@对方标记
					    String indexLable = "@"+toUserName+"："; 
					    // String.replace removes every occurrence of the mention, not only the
					    // leading one.
					    String newContent = curContent.replace(indexLable,"");
					    params.put("content", newContent);
					    //页面显示的是删减后的
					    mPubContent = newContent;
					}
					
					Log.d(TAG, " pub-answer--thread-parmas" + params.toString());
					mThreadPool.execute(new PubAnswerThread(params));// 开始发布回复
				}
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Set by isPersonalComment at publish time and read by the PUB_QUESTION_SUCCESS branch to
	 * decide whether the local row names a recipient.
	 */
	private boolean isPrivate =false;
    //是否为私信回复
	private boolean isPersonalComment()
	{
		// The check matches "@" + toUserName without the colon, so any text starting with the
		// mention counts as a reply to that user. Otherwise it resets isPrivate to false.
		boolean result = true;
		String curEditText = pubContentEt.getText().toString();
		String indexLable = "@"+toUserName;
		if (toUserName == null || !curEditText.startsWith(indexLable))
		{
			result = false;
			isPrivate = false;
		}else {
		    isPrivate = true;	
		}
		return result;
	}
	/**
	 * Returns true for text that is non-empty and not just the bare mention prefix; when
	 * StringUtil.empty reports toUserName as empty, only emptiness is checked.
	 */
	private boolean contentFilter(String content)
	{
		boolean result = false;
		if (content == null || content.length() == 0)
		{
			ToastFactory.toast(AnswerDetail.this, R.string.qdh_content_null, "info", false);
		} else
		{
		    if (!StringUtil.empty(toUserName))
			{
				// Rejects content that is only the bare mention prefix. For example,
				// toUserName "ab" gives "@ab：", so only that exact text is refused.
				String title = "@"+toUserName+"：";
				int title_legth = title.length();
				if (content.length() == title_legth && content.equals(title))
				{
					ToastFactory.toast(AnswerDetail.this, "您还没有填写评论内容", "info",false);
				    return result;
				}
			}
		    
		    result = true;
		}
		return result;
	}
	
	/**
	 * Sends a prepared reply; the server is expected to answer with the new reply's numeric id.
	 */
	class PubAnswerThread implements Runnable
	{
		private Map<String, String> params;

		public PubAnswerThread(HashMap<String, String> params)
		{
			this.params = params;
		}
		@Override
		public void run()
		{
			hcUtil.connect("http://www.carclub.example:81/cheyouhui/Question/newAnswerQuestion", params, HttpMethod.POST, new HttpConnectionCallback()
			{
				@Override
				public void execute(String response)
				{
					Log.d(TAG, "pub-answer-response：" + response);

					if (StringUtil.isNetResponse(response))
					{
						int responseCode = 0;
						try
						{
							// Example: "57" gives 57, which is stored in mAid and reported as
							// success; a non-numeric body stays 0 and is reported as failure.
							responseCode = Integer.valueOf(response);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						if (responseCode != 0)
						{
							mAid = responseCode;
							handler.sendEmptyMessage(PUB_QUESTION_SUCCESS);
						} else
						{
							handler.sendEmptyMessage(PUB_QUESTION_FAILED);
						}
					} else
					{
						handler.sendEmptyMessage(REQUEST_TIME_OUT);
					}

				}
			});

		}
	}

	/**
	 * Toggles the question's solve state: a current value of 2 requests 1, and any other value
	 * requests 2.
	 */
	class SwitchMyQuestionState implements Runnable
	{
		@Override
		public void run()
		{
			// aimType为 2代表本问题未解决
			// aimType为  1 代表 本问题已解决
			int aimType = 2;
			if (question.solve == 2)
			{
				aimType = 1;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("questionId", String.valueOf(question.id));
			params.put("type", String.valueOf(aimType));

			Log.d(TAG, "switch state： " + question.toString());

			final int finalAimType = aimType;

			hcUtil.connect("http://www.carclub.example:81/cheyouhui/QuestionFive/solve", params, HttpMethod.POST, new HttpConnectionCallback()
			{
				@Override
				public void execute(String response)
				{
					Log.d(TAG, "switch question state  -response：" + response);
					if ("1".equals(response))
					{
						// question.solve changes only after the server answers "1", and before the
						// message is posted, so the header redraw reads the new value.
						question.solve = finalAimType;
						handler.sendEmptyMessage(SWITCH_QUESTION_STAE_SUCCESS);
					} else
					{
						handler.sendEmptyMessage(SWITCH_QUESTION_STAE_FAILED);
					}
				}
			});
		}
	}
	//更新消息状态    本人收到的回复
	class UpdateMyReplys implements Runnable
	{
		@Override
		public void run()
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(mobileUser.id));
			Log.d(TAG, "update reply state ： " + question.toString());
			hcUtil.connect("http://www.carclub.example:81/cheyouhui/VersionFour/read", params, HttpMethod.POST, new HttpConnectionCallback()
			{
				@Override
				public void execute(String response)
				{
					Log.d(TAG, "news--update -response：" + response);
				}
			});
		}
	}
	
	/**
	 * 问题详情及回复列表的适配器
	 */
	public class AnswerAdapter extends BaseAdapter
	{
		private static final int MAN_ICON = 1;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private AsyncImageLoader asyncImageLoader;
		private ArrayList<Answer> answers;
		private Question question;
		private int count;
		private OnQuestionStateListender osqsl;

		public AnswerAdapter(ArrayList<Answer> answers, Question question)
		{
			asyncImageLoader = new AsyncImageLoader();
			this.answers = answers;
			this.question = question;
			initItemSize();
		}

		/**
		 * Example: 8 answers give 9 rows; a null or empty list still gives 1 row, the header.
		 */
		private void initItemSize()
		{
			if (answers == null || answers.size() == 0)
			{
				count = 1;
			} else
			{
				count = answers.size() + 1;
			}
		}

		@Override
		public int getCount()
		{
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// Row 0 returns the question and later rows return the answer at one index lower.
			return position == 0 ? question : answers.get(position - 1);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		public void setOnQuestionStateListender(OnQuestionStateListender osqsl)
		{
			this.osqsl = osqsl;
		}		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView;
			if (position == 0)
			{
				//问题头部
				itemView = LayoutInflater.from(AnswerDetail.this).inflate(R.layout.question_detail_head, null);
				TextView uName = (TextView) itemView.findViewById(R.id.qdh_uname_tv);
				ImageView avatar = (ImageView) itemView.findViewById(R.id.qdh_avatar_iv);
				TextView carName = (TextView) itemView.findViewById(R.id.qdh_car_name_tv);
				TextView content = (TextView) itemView.findViewById(R.id.qdh_content_tv);
				TextView createTime = (TextView) itemView.findViewById(R.id.qdh_time_tv);
				TextView cityName = (TextView) itemView.findViewById(R.id.qdh_city_tv);
				TextView replyCount = (TextView) itemView.findViewById(R.id.qdh_answer_tv);
				TextView qState = (TextView) itemView.findViewById(R.id.qdh_state_tv);
				
				Button mQuestionSwitchBtn = (Button) itemView.findViewById(R.id.qdh_switch_btn);
				ImageView coverIv = (ImageView) itemView.findViewById(R.id.qdh_cover_iv);
				mQuestionSwitchBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if (osqsl != null)
						{
							osqsl.onclick(v);
						}
					}
				});
				// A thumbnail path is shown in the list, and the original-size path is passed to
				// occ when the cover is tapped.
				if (!StringUtil.empty(question.pic))
				{
					coverIv.setVisibility(View.VISIBLE);
					String curImg = "http://www.carclub.example/public/upload/carclub/question/small/"+question.pic;
						imageLoader.displayImage(curImg, coverIv, coverOptions,
								animateFirstListener);
					coverIv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							String bigImgUrl = "http://www.carclub.example/public/upload/carclub/question/original/"+question.pic;
							occ.onclick(v, bigImgUrl);
						}
					});
				}else {
					coverIv.setVisibility(View.GONE);
				}
				
				if (!StringUtil.empty(question.Brand_logo_name))
				{
					imageLoader.displayImage(question.Brand_logo_name, avatar, carLogoOptions,
							animateFirstListener);
			
				} else
				{
					avatar.setImageResource(R.drawable.car_default);
				}
				if (MAN_ICON==question.sex)
				{
					Log.d(TAG, "sex is man");
					uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				}else {
					uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				uName.setText(question.userName);
			    if (MAN_ICON==question.sex)
				{
					uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				}else {
					uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				
				String carSeries;
				if (StringUtil.emptyAll(question.Brand_Series_type))
				{
					carSeries = "未知车型";
				} else
				{
					carSeries = question.Brand_Series_type;
				}
				carName.setText(carSeries);
				//是否是本人提问的
				
				if (BaseApp.isLogin&&isQuestionOwer(question.userId + ""))
				{
					//用户已登陆并且是本人提问的
					mQuestionSwitchBtn.setVisibility(View.VISIBLE);
					mQuestionSwitchBtn.setText(question.solve == 1 ? "已解决" : "未解决");
					qState.setVisibility(View.GONE);
				} else
				{
					//非本人提问的
					mQuestionSwitchBtn.setVisibility(View.GONE);
					qState.setVisibility(View.GONE);
				}
				String newContent = question.content;
				if (!StringUtil.emptyAll(question.toUserName))
				{
					// The span covers the prefix up to, but not including, its trailing colon. For
					// example, a three-character name gives length 6 over the seven-character
					// prefix.
					int length = question.toUserName.length()+3;
					Log.d(TAG, "pet_name length: " + length);
					newContent = "对@"+question.toUserName+"说:"+newContent;
					Log.d(TAG, "content: " + content);
					SpannableStringBuilder style = new SpannableStringBuilder(newContent); 
					
					// @对方的部分着色
					style.setSpan(new ForegroundColorSpan(0xff536F85), 0 , length , Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
					content.setText(style);
				}else{
					content.setText(newContent);
				}
				createTime.setText(question.createTime);
				cityName.setText(question.cityCode);
				// The resource string is a format pattern filled with the question's reply count.
				String countStr = content.getResources().getString(R.string.qdh_reply_tag);
				countStr = String.format(countStr, question.count);
				replyCount.setText(countStr);
			} else
			{
				//问题回复列表
				itemView = LayoutInflater.from(AnswerDetail.this).inflate(R.layout.answer_list_item, null);
				ImageView avatarIv = (ImageView) itemView.findViewById(R.id.ali_avatar_tv);
				TextView uName = (TextView) itemView.findViewById(R.id.ali_uname_tv);
				TextView carName = (TextView) itemView.findViewById(R.id.ali_car_name_tv);
				TextView contentTv = (TextView) itemView.findViewById(R.id.ali_content_tv);
				TextView createTime = (TextView) itemView.findViewById(R.id.ali_time_tv);
				TextView cityName = (TextView) itemView.findViewById(R.id.ali_city_tv);

				// Shifts by one because row 0 is the question header.
				Answer curQuestrion = answers.get(position - 1);
				if (curQuestrion != null)
				{
					if (!StringUtil.empty(curQuestrion.avatar))
					{
	
						imageLoader.displayImage(curQuestrion.avatar, avatarIv, carLogoOptions,
								animateFirstListener);
					} else
					{
						avatarIv.setImageResource(R.drawable.car_default);
					}
					uName.setText(curQuestrion.userName);
				    if (MAN_ICON==curQuestrion.sex)
					{
						uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
					}else {
						uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
					}
					String carSeries;
					if (StringUtil.emptyAll(curQuestrion.series))
					{
						carSeries = "未知车型";
					} else
					{
						carSeries = curQuestrion.series;
					}
					carName.setText(carSeries);
					String content = curQuestrion.content;
					if (!StringUtil.emptyAll(curQuestrion.toUserName))
					{
						// Same span rule as the header: the name length plus 3 colours everything
						// in the prefix before the colon.
						int length = curQuestrion.toUserName.length()+3;
						Log.d(TAG, "pet_name length: " + length);
						content = "对@"+curQuestrion.toUserName+"说:"+content;
						Log.d(TAG, "content: " + content);
						SpannableStringBuilder style = new SpannableStringBuilder(content); 
						
						// @对方的部分着色
						style.setSpan(new ForegroundColorSpan(0xff6FA5D6), 0 , length , Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
						contentTv.setText(style);
					}else{
						contentTv.setText(content);
					}
					createTime.setText(curQuestrion.createTime);
					cityName.setText(curQuestrion.cityCode);
				}
			}
			return itemView;
		}

		/**
		 * 本人是否为提问的
		 * 
		 * @param uid
		 * @return
		 */
		private boolean isQuestionOwer(String uid)
		{
			boolean result = false;
			if (uid == null)
			{
				Log.d(TAG, "非本人提问的");
			} else
			{
				MobileUser mobileUser = MobileUser.getInstance();
				if (uid.equals(mobileUser.id))
				{
					Log.d(TAG, "是本人提问的");
					result = true;
				} else
				{
					Log.d(TAG, "非本人提问的");
				}
			}
			return result;
		}
	}


	public interface OnGoodReplyClickListender
	{
		public void onclick(View v);
	}

	public interface OnQuestionStateListender
	{
		public void onclick(View v);
	}


	/**
	 * Wired to the header's switch button; when offline it does nothing and shows nothing.
	 */
	private OnQuestionStateListender OnQuestionStateListender = new OnQuestionStateListender() {
		
		@Override
		public void onclick(View v)
		{
			Log.d(TAG, "-------点击------");
       	 if (NetUtil.isConnected(AnswerDetail.this))
       	 {
				mThreadPool.execute(new SwitchMyQuestionState());
				mProgressDialog.setLoadText("提交中...");
				mProgressDialog.show();
       	 }
			
		}
	};
		
 public interface OnCoverClick{
	 public void onclick(View v,String url);
 }
 /**
  * Opens the original-size image in a dialog that closes when the image itself is tapped.
  */
 private OnCoverClick occ = new OnCoverClick() { 
	@Override
	public void onclick(View v, String url)
	{
		Log.d(TAG, "点击的img url is : "+url);
		final RoadPicDialog dialog = new RoadPicDialog(AnswerDetail.this, url);
		ImageView bigImg = (ImageView) dialog.getWindow().findViewById(R.id.bpd_image_iv);
		bigImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();	
	}
};
	/**
	 * The list is static, so each image URI fades in for 500 ms only the first time it loads while
	 * the process lives, across all adapters.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back also removes this activity from BaseApp's manager before the default key handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
}
