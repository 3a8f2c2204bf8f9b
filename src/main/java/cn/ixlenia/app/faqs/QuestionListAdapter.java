/*
 * Adapter that turns a list of Question objects into rows showing avatar, name with a sex icon,
 * car series, content, time, city, solved state and reply count. It reuses row views through a
 * holder stored in the view tag. Avatars load asynchronously, and the ImageView tag lets a
 * callback drop an image that arrives after its row was recycled.
 */
package cn.ixlenia.app.faqs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.Question;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.StringUtil;

import java.util.ArrayList;

public class QuestionListAdapter extends BaseAdapter {
	
	private static String TAG = "QuestionListAdapter";
	private Context context;
	/**
	 * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
	 */
	private ArrayList<Question> questions;
	private static final int MAN_ICON = 1;
	
	/**
	 * Reassigned on every getView call; the image callback captures its own final copy instead of
	 * reading this field later.
	 */
	private QuestionListItemHolder itemHolder;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	public QuestionListAdapter(ArrayList<Question> shops, Context context){
		this.context = context;
		this.questions = shops;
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
		
		// A new row is inflated only when no recycled view is offered; otherwise the holder stored
		// in its tag is reused.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.question_list_item, null);
			itemHolder = new QuestionListItemHolder();
			view.setTag(itemHolder);
			itemHolder.avatarIv = (ImageView) view.findViewById(R.id.qli_avatar_tv);
			itemHolder.uName = (TextView) view.findViewById(R.id.qli_uname_tv);
			itemHolder.carName = (TextView) view.findViewById(R.id.qli_car_name_tv);
			itemHolder.content = (TextView) view.findViewById(R.id.qli_content_tv);
			itemHolder.createTime = (TextView) view.findViewById(R.id.qli_time_tv);
			itemHolder.cityName = (TextView) view.findViewById(R.id.qli_city_tv);
			itemHolder.goodCount = (TextView) view.findViewById(R.id.qli_good_tv);
			itemHolder.replyCount = (TextView) view.findViewById(R.id.qli_reply_tv);
		}else{
			itemHolder = (QuestionListItemHolder) view.getTag();
		}
		Question curQuestrion = questions.get(position);
		if(curQuestrion != null){
			if(!StringUtil.empty(curQuestrion.avatar)){
				// The cache file name is the part after the last slash: a/b/c.png gives c.png, and
				// with no slash lastIndexOf returns -1, so the whole string is used.
				String filename = curQuestrion.avatar.substring(curQuestrion.avatar.lastIndexOf("/") + 1);
				// 异步回调时要更新的是本行的视图
				final QuestionListItemHolder rowHolder = itemHolder;
				final String avatarUrl = curQuestrion.avatar;
				// Tagging the view with this URL lets the callback check that the row still shows
				// the same question; a recycled row carries a newer tag or null.
				rowHolder.avatarIv.setTag(avatarUrl);
				Drawable drawable = asyncImageLoader.loadDrawable(curQuestrion.avatar,"cheyouhui/car/brand",filename, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if(imageDrawable != null && avatarUrl.equals(rowHolder.avatarIv.getTag()))
							rowHolder.avatarIv.setImageDrawable(imageDrawable);	
					}
				});
				// A non-null return is shown at once; otherwise the placeholder stays until
				// imageLoaded delivers a drawable whose URL matches the tag.
				if (drawable != null) {
					itemHolder.avatarIv.setImageDrawable(drawable);
				}else
					itemHolder.avatarIv.setImageResource(R.drawable.car_default);
			}else{
				// Clearing the tag makes any callback still pending for this recycled view fail
				// its URL check.
				itemHolder.avatarIv.setTag(null);
				itemHolder.avatarIv.setImageResource(R.drawable.car_default);
			}
			
			itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if(MAN_ICON == curQuestrion.sex )
				itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.comment_male , 0);
			else
				itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.comment_femal , 0);
			
			itemHolder.uName.setText(curQuestrion.userName);
			itemHolder.carName.setText(curQuestrion.series);
			itemHolder.createTime.setText(curQuestrion.createTime);
			itemHolder.cityName.setText(curQuestrion.cityCode);
			
			
			String content = curQuestrion.content;
			if(!StringUtil.emptyAll(curQuestrion.toUserName)){
				// The span covers the two-character prefix, the name and one more character. For
				// toUserName Li that is 5, which colours the prefix, Li and 说 and leaves the colon
				// plain.
				int length = curQuestrion.toUserName.length() + 3;
				Log.d(TAG, "pet_name length: " + length);
				content = "对@" +curQuestrion.toUserName+"说:"+content;
				Log.d(TAG, "content: " + content);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xff536f85);
				SpannableStringBuilder style = new SpannableStringBuilder(content);
				style.setSpan(blueSpan,0, length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				itemHolder.content.setText(style);
			}else
				itemHolder.content.setText(content);			
			// Only 2 means unsolved; every other value, including 0, shows solved.
			if(curQuestrion.solve == 2){
				itemHolder.goodCount.setText("未解决");
			}else{
				itemHolder.goodCount.setText("已解决");
			}
			itemHolder.replyCount.setText(curQuestrion.count + "");
		}
		return view;
	}

	
	private static class QuestionListItemHolder{
		ImageView avatarIv;
		TextView uName;
		TextView carName;
		TextView content;
		TextView  createTime;
		TextView cityName;
		TextView goodCount;
		TextView  replyCount;
		ImageView icover;
	}
}
