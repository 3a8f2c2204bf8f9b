/*
 * Shows the signed-in user's traffic violation records and lets any record be shared. On every
 * resume the title bar is set from connectivity, login, plate and membership state, and the
 * records are fetched again through an asynchronous HTTP post keyed on city code, plate number and
 * plate color. The JSON reply replaces the shared record list, and the inner adapter reads that
 * same list, so the list is assigned before a new adapter is built. Tapping a row opens a share
 * dialog whose text is filled into a format string resource.
 */
package cn.ixlenia.app.illegal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.ui.SwitchCarNum;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.KV;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的违章记录
 * 
 */
public class MyIllegalPoints extends FinalActivity {

	public static final String TAG = "MyIllegalPoint";

	/**
	 * Static, so it outlives this instance; it is loaded in initBase and read as a format string
	 * when sharing.
	 */
	private static String shareTxt;

	@ViewInject(id = R.id.ilv_list_lv)
	// 主体listview
	ListView illegalInfoLv;
	@ViewInject(id = R.id.mlg_tag_tv)
	// 提示的文字
	TextView tagTv;

	private IllegalInfoAdapter adapter;
	@ViewInject(id = R.id.mlg_new_loading_pb)
	// loading框
	ProgressBar loadingPbar;

	@ViewInject(click = "btnClick", id = R.id.dml_title_tv)
	TextView titleTv;
	@ViewInject(click = "btnClick", id = R.id.dml_back_btn)
	ImageButton backBtn;

	@ViewInject(click = "btnClick", id = R.id.dml_home_btn)
	ImageButton homeBtn;

	/**
	 * Starts empty in initBase and is replaced wholesale by each successful response, so the
	 * adapter and the click listener always read whichever list is current.
	 */
	private LinkedList<IllegalDataModel> illegalDatas; // 违章记录数据体

	private MobileUser user = MobileUser.getInstance();
	/**
	 * When the screen was opened from a push, leaving it goes to the home screen instead of just
	 * closing this activity.
	 */
	private boolean isFromPush = false;

	private boolean isVisibile = true;

	private KV kv;
	private FinalHttp fh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_list_v);
		initBase();
		initListen();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the title and a fresh request are set up on every return
		// to this screen, not only the first.
		initData();
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isVisibile = false;
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void initBase() {
		// Registered under TAG so that exitCurActivity can later close it through the same key.
		BaseApp.actManager.putActivity(TAG, this);
		isFromPush = getIntent().getBooleanExtra("from_push", false);
		shareTxt = getString(R.string.mtp_share_text);
		illegalDatas = new LinkedList<IllegalDataModel>();
		kv = new KV(this);
		fh = new FinalHttp();
	}

	private void initData() {
		backBtn.setVisibility(View.VISIBLE);
		if (NetUtil.isConnected(this)) {
			// The title shows the plate and becomes a tappable switcher only for a logged-in user
			// with a plate whose vipState is not 3, 4 or 5; otherwise it shows the app name and
			// has no arrow icon.
			if (BaseApp.isLogin && !StringUtil.emptyAll(user.carNo)
					&& user.vipState != 4 && user.vipState != 5
					&& user.vipState != 3) {
				Log.e(TAG, "--------------------****--------------------");
				titleTv.setClickable(true);
				titleTv.setText(user.carNo);
				titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.doc_title_n, 0);
			} else {
				titleTv.setClickable(false);
				titleTv.setText(R.string.app_name);
				titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			titleTv.setClickable(false);
			titleTv.setText(R.string.no_connect);
			titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// The cache check always returns false, so every call triggers a network fetch.
		if (!isCacheIllgalInfo()) {
			getIllegalDataThread(); // 获取数据
		}
	}

	private void initListen() {
		illegalInfoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the list size is ignored, since get would throw for it; any
				// other row shares its address, description and fine with an empty fourth value.
				if (position != illegalDatas.size()) {
					String curItemName = illegalDatas.get(position).WFDZ;
					String curItemBehavior = illegalDatas.get(position).WFMS;
					String curItemFine = illegalDatas.get(position).FKJE_MAX;
					showShareDialog(curItemName, curItemBehavior, curItemFine,
							"");
				}
			}
		});
	}

	private void getIllegalDataThread() {
		// With no connection nothing is requested, and the list keeps whatever it last showed.
		if (NetUtil.isConnected(this, null)) {
			Log.e(TAG, "---用户--" + user.toString());
			AjaxParams params = new AjaxParams();
			params.put("citycode", user.cityCode); // 城市代码
			params.put("carNo", user.carNo); // 车牌号
			params.put("carColor", user.carColor); // 车牌颜色
			Log.d(TAG, " params is :" + params.toString());
			// The result arrives on the callback methods below, not on a new thread.
			fh.post("http://www.carservice.example:81/cheyouhui/Peccancy/lists", params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							// The list is hidden while loading; both success and failure later
							// hide the progress bar again.
							loadingPbar.setVisibility(View.VISIBLE);
							illegalInfoLv.setVisibility(View.GONE);
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d(TAG, " illegal is :" + t);
							Type type = new TypeToken<LinkedList<IllegalDataModel>>() {
							}.getType();
							// The parsed list replaces the old one; a null or empty result shows
							// the no-violations text instead of the list.
							illegalDatas = (LinkedList<IllegalDataModel>) GsonUtil.json2List(t, type);
							if (illegalDatas != null && illegalDatas.size() > 0) {
								initCurListViewData(false);
							} else {
								Log.d(TAG, " illegal is wrong ");
								initCurListViewData(true);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// On failure the previous list, if any, is shown again along with a
							// busy-network toast.
							loadingPbar.setVisibility(View.GONE);
							illegalInfoLv.setVisibility(View.VISIBLE);
							ToastFactory.toast(MyIllegalPoints.this,
									R.string.net_busy, "error");
							super.onFailure(t, strMsg);
						}
					});
		}
	}

	/**
	 * Passing false builds a fresh adapter over the current list and hides the tag text; passing
	 * true hides the list and shows the no-violations message.
	 */
	private void initCurListViewData(boolean isEmpty) {
		loadingPbar.setVisibility(View.GONE);
		if (!isEmpty) {
			illegalInfoLv.setVisibility(View.VISIBLE);
			adapter = new IllegalInfoAdapter();
			illegalInfoLv.setAdapter(adapter);
			tagTv.setVisibility(View.GONE);
		} else {
			illegalInfoLv.setVisibility(View.GONE);
			tagTv.setVisibility(View.VISIBLE);
			tagTv.setText(R.string.mgl_no_peccancy);
		}
	}

	private boolean isCacheIllgalInfo() {
		return false;
	}

	// 按键点击事件
	public void btnClick(View v) {
		// Bound by name through the click attribute of @ViewInject; the title opens the plate
		// switcher with extra from set to 2.
		if (v == titleTv) {
			Intent intent = new Intent(this, SwitchCarNum.class);
			intent.putExtra("from", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v == backBtn) {
			// Back and home buttons both return to the home screen.
			BaseApp.backToHome(this);
		} else if (v == homeBtn) {
			BaseApp.backToHome(this);
		}
	}

	/**
	 * 分享违章点
	 */
	private void showShareDialog(final String mPosition,
			final String mReason, final String mPunish, final String mMonitDetail) {
		// Item index order matters: 0 opens the microblog client, 1 opens SMS, 2 opens the system
		// chooser.
		CharSequence[] items = { "微博分享", "短信分享", "更多" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("分享违章点")
				.setIcon(R.drawable.shar_icon)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Log.d(TAG, "shareText before :" + shareTxt);
						// The four arguments fill the share template in order: address,
						// description, fine and detail, where detail is empty from the list click.
						String shareStr = String.format(shareTxt, mPosition,
								mReason, mPunish, mMonitDetail);
						Log.d(TAG, "shareText after:" + shareStr);
						Uri smsToUri;
						switch (item) {
						case 0:
							try {
								Intent intent = new Intent();
								// Relies on the installed microblog client handling this URI
								// scheme; any exception, such as no app handling it, becomes an
								// info toast.
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse("sinaweibo://sendweibo?content="
										+ URLEncoder.encode(shareStr));
								intent.setData(content_url);
								startActivity(intent);
							} catch (Exception e) {
								ToastFactory.toast(MyIllegalPoints.this, "你没没有安装微博客户端",
										"info", false);
							}
							break;
						case 1:
							// An empty smsto address lets the user pick the recipient, with the
							// body prefilled.
							smsToUri = Uri.parse("smsto:");
							Intent sendIntent = new Intent(
									Intent.ACTION_SENDTO, smsToUri);
							sendIntent.putExtra("sms_body", shareStr);
							try {
								startActivity(sendIntent);
							} catch (ActivityNotFoundException e) {
								ToastFactory.toast(MyIllegalPoints.this, "没有可用的短信应用",
										"info", false);
							}
							break;
						case 2:
							showShareMore(MyIllegalPoints.this, shareStr);
							break;
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * 更多分享方式
	 */
	public static void showShareMore(Activity context, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject gets a share prefix while the body carries the bare text.
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	// =====================系统方法=============================

	public void exitCurActivity() {
		// Closes through the activity manager under TAG unless opened from a push.
		if (!isFromPush) {
			BaseApp.exitActivity(TAG);
		} else {
			BaseApp.backToHome(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitCurActivity();
		}
		// Returns the default handling even after exitCurActivity runs, so the back key also does
		// its normal work.
		return super.onKeyDown(keyCode, event);
	}

	// ===================适配器================================
	private static class IllegalDataItemHolder {
		TextView dateTv; // 日
		TextView mouthTv; // 月份
		RelativeLayout timeBgIv; // 日期的背景图
		TextView allTimeTv; // 整体时间
		TextView reasonTv; // 违章内容
		TextView conditionTv; // 违章状态
		TextView addressTv; // 违章地点
	}

	// 违章记录的列表数据
	public class IllegalInfoAdapter extends BaseAdapter {

		/**
		 * One holder field reused across calls; each getView sets it to the holder of the row
		 * being bound before use.
		 */
		private IllegalDataItemHolder itemHolder;

		public int getCount() {
			return illegalDatas.size();
		}

		public Object getItem(int position) {
			return illegalDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its holder stored as the tag; recycled rows take the
			// stored holder back instead of repeating findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyIllegalPoints.this)
						.inflate(R.layout.illegal_point_item_v, null);
				itemHolder = new IllegalDataItemHolder();
				convertView.setTag(itemHolder);
				itemHolder.dateTv = (TextView) convertView
						.findViewById(R.id.ipi_day_tv);
				itemHolder.mouthTv = (TextView) convertView
						.findViewById(R.id.ipi_month_tv);
				itemHolder.addressTv = (TextView) convertView
						.findViewById(R.id.ipi_address_tv);
				itemHolder.allTimeTv = (TextView) convertView
						.findViewById(R.id.ipi_time_tv);
				itemHolder.reasonTv = (TextView) convertView
						.findViewById(R.id.ipi_reason_tv);
				itemHolder.timeBgIv = (RelativeLayout) convertView
						.findViewById(R.id.ipi_icon_tv);
				itemHolder.conditionTv = (TextView) convertView
						.findViewById(R.id.ipi_condition_tv);
			} else {
				itemHolder = (IllegalDataItemHolder) convertView.getTag();
			}
			final IllegalDataModel data = illegalDatas.get(position);
			itemHolder.addressTv.setText(data.WFDZ + "");
			String money = data.FKJE_MAX;
			// Fine is trimmed only when not empty, so a null fine prints as null.
			if (!StringUtil.empty(money)) {
				money = money.trim();
			}
			// For example, description X with fine " 200 " and points 6 shows "X  ,罚200元扣6分".
			itemHolder.reasonTv
					.setText(data.WFMS + "  ," + "罚" + money
							+ "元扣" + data.WFJFS + "分");
			// Appending an empty string turns a null value into the text null instead of passing
			// null to setText.
			itemHolder.allTimeTv.setText(data.time + "");
			itemHolder.dateTv.setText(data.day + "");
			itemHolder.mouthTv.setText(data.month + "月");
			// Only the exact string "1" marks a record unhandled with the red background; any
			// other value, including null, shows green and handled.
			if ("1".equals(data.type)) {
				itemHolder.timeBgIv
						.setBackgroundResource(R.drawable.illegal_red_icon);
				itemHolder.conditionTv.setText("未处理");
			} else {
				itemHolder.timeBgIv
						.setBackgroundResource(R.drawable.illegal_green_icon);
				itemHolder.conditionTv.setText("已处理");
			}
			return convertView;
		}

	}

}
