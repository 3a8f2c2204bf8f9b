/*
 * Shows the traffic-violation list for a car passed in through the launching intent, and lets the
 * user share one entry. onCreate reads the car and the share template once. Every onResume then
 * posts the car's city code, plate and colour to the server. The JSON reply replaces the
 * illegalDatas list, which the inner adapter reads directly when it builds rows. Tapping a row
 * opens a dialog that fills the template with that row's fields and sends the text to a microblog
 * client, the SMS app or the system chooser.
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
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import com.telbefen.broadcast.PushCarModel;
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
 *  我的违章点
 */
public class PushMyIllegalPoints extends FinalActivity {
	public static final String TAG="PushMyIllegalPoints";
	
	@ViewInject(id=R.id.mlg_new_loading_pb)
	ProgressBar loadingPbar;
	@ViewInject(id=R.id.mlg_tag_tv)
	TextView tagTv;
	@ViewInject(id=R.id.ilv_list_lv)
	ListView illegalInfoLv;
	@ViewInject(click="btnClick",id=R.id.dml_back_btn)
	ImageButton backBtn;
	@ViewInject(click="btnClick",id=R.id.dml_home_btn)
	ImageButton homeBtn;
	@ViewInject(click="btnClick",id=R.id.dml_title_tv)
	TextView titleTv;
	
	/**
	 * Starts empty and is replaced by each parsed response; the adapter and the click listener
	 * both read this field rather than a copy, so they always index the latest list.
	 */
	private LinkedList<IllegalDataModel> illegalDatas;	//查询的违章数据
	private IllegalInfoAdapter adapter;		//违章提示的适配器
	private PushCarModel mCar;			//推送的车辆信息
	/**
	 * Static, so it holds the template loaded by the latest onCreate of any instance;
	 * showShareDialog uses it as a String.format pattern with four arguments.
	 */
	private static String shareTxt;		//分享内容
	private FinalHttp fh;
	private boolean isVisibile=true;	//判断activity是否可见
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_list_v);
		// initBase must run before onResume calls initData, because initData dereferences mCar and
		// the request uses fh.
		initBase();
		initListen();
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to this screen requests the list again.
		initData();
		isVisibile=true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		isVisibile=false;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private void initBase() {
		BaseApp.actManager.putActivity("PushMyIllegalPoints", this);
		// Must be present in the intent: initData reads mCar.carNo without a null check.
		mCar=(PushCarModel) getIntent().getSerializableExtra("push_data");
		shareTxt=getString(R.string.mtp_share_text);
		illegalDatas=new LinkedList<IllegalDataModel>();
		fh=new FinalHttp();
	}
	private void initData() {
		backBtn.setVisibility(View.VISIBLE);
		titleTv.setClickable(false);
		// The title shows the plate, with the fixed text passed as getRealStr's second argument.
		titleTv.setText(StringUtil.getRealStr(mCar.carNo,"我的违章"));
		titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// initData requests data only when this check returns false.
		if(!isCacheIllgalInfo()){
			getIllegalDataThread();
		}
	}
	private void initListen() {
		illegalInfoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Skips a position equal to the list size, so get(position) is never asked for
				// index size.
				if(position!=illegalDatas.size()){
					String curItemName= illegalDatas.get(position).WFDZ;
					String curItemBehavior=illegalDatas.get(position).WFMS;
					String curItemFine=illegalDatas.get(position).FKJE_MAX;
					// Rows from this list pass an empty fourth template argument.
					showShareDialog(curItemName,curItemBehavior,curItemFine,"");
				}
			}
		});
	}
	
	/**
	 * 获取违章信息
	 */
	private void getIllegalDataThread(){
		// With no connection nothing is requested and the spinner is never shown, so the list
		// keeps its current state.
		if(NetUtil.isConnected(this, null)){
			AjaxParams params=new AjaxParams();
			params.put("citycode",mCar.cityCode);
			params.put("carNo", mCar.carNo);
			params.put("carColor", mCar.carColor);
			Log.d(TAG, " params is :"+params.toString());
			fh.post("http://www.carservice.example:81/cheyouhui/Peccancy/lists", params, new AjaxCallBack<String>() {
				public void onStart() {
					// The list stays hidden until onSuccess, through initCurListViewData, or
					// onFailure restores the views.
					loadingPbar.setVisibility(View.VISIBLE);
					illegalInfoLv.setVisibility(View.GONE);
					super.onStart();
				}
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d(TAG, " illegal is :"+t);
					Type type = new TypeToken<LinkedList<IllegalDataModel>>() {}.getType();
					// The reply must be a JSON array of IllegalDataModel objects; a null parse
					// result is shown as "no violations" rather than as an error.
					illegalDatas=(LinkedList<IllegalDataModel>) GsonUtil.json2List(t, type);
					if(null==illegalDatas){
						Log.d(TAG, " illegal is wrong ");
						initCurListViewData(true);
					}else{
						initCurListViewData(false);
					}
					
				}
				public void onFailure(Throwable t, String strMsg) {

					// On failure the list reappears with its earlier data, along with a
					// network-busy toast.
					loadingPbar.setVisibility(View.GONE);
					illegalInfoLv.setVisibility(View.VISIBLE);
					ToastFactory.toast(PushMyIllegalPoints.this, R.string.net_busy, "error");
					super.onFailure(t, strMsg);
				}
			});
		}
	}
	
	/**
	 * 初始化ListView的数据
	 */
	private void initCurListViewData(boolean isEmpty) {
		loadingPbar.setVisibility(View.GONE);
		if(!isEmpty){
			illegalInfoLv.setVisibility(View.VISIBLE);
			// A new adapter is set each time so the ListView rebinds to the newly assigned
			// illegalDatas.
			adapter=new IllegalInfoAdapter();
			illegalInfoLv.setAdapter(adapter);
			tagTv.setVisibility(View.GONE);
		}else{
			// List visibility is not changed here, so the list stays GONE from onStart and only
			// the message shows.
			tagTv.setVisibility(View.VISIBLE);
			tagTv.setText(R.string.mgl_no_peccancy);
		}
	}
	
	/**
	 * 判断是否缓存了违章信息
	 */
	private boolean isCacheIllgalInfo(){
		boolean cache=false;
		
		return cache;
	}
	
	public void btnClick(View v){
		// The back and home buttons act the same; titleTv is also wired to btnClick but matches
		// neither branch, and initData makes it unclickable.
		if(v==backBtn){
			BaseApp.backToHome(this);
		}else if(v==homeBtn){
			BaseApp.backToHome(this);
		}
	}
	
	/**
	 * 显示分享弹出框
	 */
	private void showShareDialog(final String mPosition,final String mReason,final String mPunish,final String mMonitDetail){ 
		// The switch below maps indexes 0, 1 and 2 to these entries in this order.
		CharSequence[] items={"微博分享","短信分享","更多"};
		AlertDialog dialog=new AlertDialog.Builder(this)
		   .setTitle("分享违章点")
		   .setIcon(R.drawable.shar_icon)
		   .setItems(items, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int item) {
				Log.d(TAG, "shareText before :"+shareTxt);
				// Built once per tap, before the channel is chosen. Example: the pattern "%s %s
				// fine %s %s" with ("Road A", "Speeding", "200", "") gives "Road A Speeding fine
				// 200 ".
				final String shareStr=String.format(shareTxt, mPosition,mReason,mPunish,mMonitDetail);
				Log.d(TAG, "shareText after:"+shareStr);
				switch (item) {
				case 0:
					try {
						Intent intent = new Intent();
			            intent.setAction(Intent.ACTION_VIEW);
			            // The text is URL-encoded into the scheme URI; if no app handles the
			            // scheme, startActivity throws and the catch shows a toast.
			            intent.setData(Uri.parse("sinaweibo://sendweibo?content="+URLEncoder.encode(shareStr)));
			            startActivity(intent);
					} catch (Exception e) {
						ToastFactory.toast(PushMyIllegalPoints.this, "你没没有安装微博客户端","info",false);
					}
					break;
				case 1:
					// The empty smsto: address lets the user pick the recipient, and sms_body
					// prefills the message.
					Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", shareStr);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastFactory.toast(PushMyIllegalPoints.this, "没有可用的短信应用", "info", false);
                    }
					break;
				case 2:
					showShareMore(PushMyIllegalPoints.this,shareStr);
					break;
				default:
					break;
				}
			}
		}).create();
		dialog.show();
	}
	/**
	 * 分享到其他平台
	 */
	public static void showShareMore(Activity context,String title){
		// Static so any Activity can call it; the text serves as both the subject (with a prefix)
		// and the body, and createChooser shows the picker every time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");  
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享："+title); 
		intent.putExtra(Intent.EXTRA_TEXT,title);  
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}
	
	/**
	 * 违章提醒信息适配器
	 */
	public class IllegalInfoAdapter extends BaseAdapter{
		/**
		 * One field reused across getView calls; it holds only the holder of the row currently
		 * being bound.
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
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows already carry their holder in the tag, so findViewById runs only when
			// a row is first inflated.
			if(view==null){
				view=LayoutInflater.from(PushMyIllegalPoints.this).inflate(R.layout.illegal_point_item_v, null);
				itemHolder=new IllegalDataItemHolder();
				view.setTag(itemHolder);
				itemHolder.dateTv=(TextView) view.findViewById(R.id.ipi_day_tv);
				itemHolder.mouthTv=(TextView) view.findViewById(R.id.ipi_month_tv);
				itemHolder.addressTv=(TextView) view.findViewById(R.id.ipi_address_tv);
				itemHolder.allTimeTv=(TextView) view.findViewById(R.id.ipi_time_tv);
				itemHolder.reasonTv=(TextView) view.findViewById(R.id.ipi_reason_tv);
				itemHolder.timeBgIv=(RelativeLayout) view.findViewById(R.id.ipi_icon_tv);
			}else{
				itemHolder=(IllegalDataItemHolder) view.getTag();
			}
			IllegalDataModel data=illegalDatas.get(position);
			// String.valueOf turns a null field into the text "null" instead of throwing.
			itemHolder.addressTv.setText(new StringBuilder(String.valueOf(data.WFDZ)).toString());
			
			String money=data.FKJE_MAX;
			// The fine is trimmed only when it is non-empty. Example: " 200 " with WFJFS 3 gives
			// "…  ,罚200元扣3分".
			if(!StringUtil.empty(money)){
				money=money.trim();
			}
			itemHolder.reasonTv.setText(new StringBuilder(String.valueOf(data.WFMS)).append("  ,罚").append(money).append("元扣").append(data.WFJFS).append("分").toString());
			// Concatenating with "" turns any value, null included, into text.
			itemHolder.allTimeTv.setText(data.time+"");
			itemHolder.dateTv.setText(data.day+"");
			itemHolder.mouthTv.setText(data.month+"月");
			// A type of "1" picks the red badge; any other value, null included, picks the green
			// one.
			if("1".equals(data.type)){
				itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_red_icon);
			}else{
				itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_green_icon);
			}
			return view;
		}
	}
	/**
	 * Caches the child views of one row and is stored in that row's tag.
	 */
	private static class IllegalDataItemHolder{
		TextView dateTv;
		TextView mouthTv;
		TextView addressTv;
		TextView allTimeTv;
		TextView reasonTv;
		RelativeLayout timeBgIv;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of Back calls the BaseApp exit; the event still goes to the
		// superclass for normal back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  	
			BaseApp.exitActivity("PushMyIllegalPoints");
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
