/*
 * Shows a dimmed dialog at the top of the screen with swipeable ad images, one page per AdShop.
 * The constructor copies each ad's picture URL and activity name into two parallel lists, then
 * builds the pages, indicator dots and title from them. It then stretches the window to screen
 * width. initAdShopData must run before initeViews, because the views are built only from those
 * lists. Swiping updates the title and dots, and tapping a page opens ShopV for that ad's
 * Business_id.
 */
package cn.ixlenia.app.widget.shop.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.AdShop;
import cn.ixlenia.app.ui.ShopV;
import cn.ixlenia.app.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdDialog extends Dialog {

	private static final String TAG = "AdDialog";
	private TextView loadtext;
	private Context mContext;

	// 网络图片
	ArrayList<String> imgs = new ArrayList<String>();
	/**
	 * Activity names kept in the same order as imgs and ads, so one position indexes all three.
	 */
	ArrayList<String> adTags = new ArrayList<String>();
	List<AdShop> ads;
	/**
	 * Maps a tapped page position back to the ads list; the size check keeps an out-of-range
	 * position from opening anything.
	 */
	SlideImageLayout.OnAdItemClick adItemClickListener=new SlideImageLayout.OnAdItemClick() {
		
	
		@Override
		public void onclick(View v, int position) {
			Log.e("", "position is "+position+" ID :"+ads.get(position).Business_id);
			if(ads!=null&&position<ads.size()){
				// 跳转到商家详情页面
				Intent it=new Intent(mContext,ShopV.class);
				// Business_id is concatenated with an empty string so the extra is passed as a
				// String.
				it.putExtra("Business_id", ads.get(position).Business_id+"");
				mContext.startActivity(it);
			}
		}
	};

	private WindowManager.LayoutParams lp;

	public AdDialog(Context context, List<AdShop> ads) {
		super(context, R.style.loading_dialog);
		mContext = context;
		this.ads = ads;
		// This first content view is replaced in initeViews by a separately inflated copy of the
		// same layout. Only that copy's ViewPager is wired up.
		setContentView(R.layout.page_topic_news);
		initAdShopData();
		initeViews();

		// Window attributes are changed after the content is set and then written back with
		// setAttributes; editing lp alone does not update the window.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		lp.dimAmount = 0.5f; // 黑暗度
		lp.alpha = 1.0f;
		lp.width = BaseApp.getScreenWidth();
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Touching outside the dialog dismisses it.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * One prebuilt page view per ad, in ad order; the adapter only attaches and detaches these.
	 */
	private ArrayList<View> mImagePageViewList = null;// 滑动的图片集合

	private ViewGroup mMainView = null;
	private ViewPager mViewPager = null;
	private ViewGroup mImageCircleView = null;// 圆形图片View
	private ImageView[] mImageCircleViews = null;// 圆形ImageView
	private TextView mSlideTitle = null;// 标题
	private SlideImageLayout mSlideLayout = null;// 页面管理
	private NewsXmlParser mParser = null;// 数据解析

	/**
	 * 初始化View
	 */
	private void initeViews() {
		mImagePageViewList = new ArrayList<View>();

		mMainView = (ViewGroup) ((LayoutInflater) mContext
				.getSystemService("layout_inflater")).inflate(
				R.layout.page_topic_news, null);
		mViewPager = (ViewPager) mMainView.findViewById(R.id.image_slide_page);

		// 解析数据
		mParser = new NewsXmlParser(adTags.toArray(new String[adTags.size()]), imgs
				.toArray(new String[imgs.size()]));
		// 设置圆点图片
		int length = mParser.getSlideTitles().length;
		// One indicator dot per slide title, so the dots and pages share indices.
		mImageCircleViews = new ImageView[length];

		// 获得圆点图片ParentView和获取过来的新闻Layout
		mImageCircleView = (ViewGroup) mMainView
				.findViewById(R.id.layout_circle_images);
		mSlideLayout = new SlideImageLayout(mContext, adTags.toArray(new String[adTags.size()]),
				imgs.toArray(new String[imgs.size()]));
		mSlideLayout.setAdItemClickListener(adItemClickListener);
		// 设置默认背景，原点
		mSlideLayout.setCircleImageLayout(length);
		// 循环创建相应动画显示页面和原点图
		for (int i = 0; i < length; i++) {
			// Page i is built from the i-th URL, keeping it aligned with ads for the click
			// listener.
			mImagePageViewList.add(mSlideLayout.getSlideImageLayout(mParser
					.getSlideUrls()[i]));
			mImageCircleViews[i] = mSlideLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideLayout.getLinearLayout(
					mImageCircleViews[i], ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// 设置默认的新闻标题
		mSlideTitle = (TextView) mMainView.findViewById(R.id.tvSlideTitle);
		mSlideTitle.setText(mParser.getSlideTitles()[0]);

		// Swaps in the inflated view so the pager, dots and title set up above are the ones shown.
		setContentView(mMainView);
		// 设置每次滑动的动画
		mViewPager.setAdapter(new SlideImageAdapter());
		// 设置当前动画切换监听
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());

	}

	/**
	 * Appends rather than replaces, so it relies on being called once, from the constructor.
	 */
	private void initAdShopData() {
		for (AdShop ad : ads) {
			String imgUrl = ad.pic;
			String adTag = ad.Business_activity_name;
			imgs.add(imgUrl);
			adTags.add(adTag);
		}
	}

	/**
	 * 每次图片变换的监听
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int index) {
			// 设置当前动画的position
			mSlideLayout.setPageIndex(index);
			// 设置当前动画的标题
			mSlideTitle.setText(mParser.getSlideTitles()[index]);
			// 更新圆点图片
			for (int i = 0; i < mImageCircleViews.length; i++) {
				// The selected dot gets the pressed image and every other dot gets the plain one.
				// For example, with index 2 of 4, dot 2 is pressed and dots 0, 1 and 3 are plain.
				mImageCircleViews[index]
						.setBackgroundResource(R.drawable.point_pressed);
				if (index != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.point);
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Because instantiateItem returns the page view itself, isViewFromObject can compare by
	 * identity.
	 */
	private class SlideImageAdapter extends PagerAdapter {

		public int getCount() {
			return mImagePageViewList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The inherited result reports positions as unchanged, so pages are not rebuilt on
		 * notifyDataSetChanged.
		 */
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(View view, int position, Object obj) {
			((ViewPager) view).removeView(mImagePageViewList.get(position));
		}

		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mImagePageViewList.get(position));
			return mImagePageViewList.get(position);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			// No pager state is saved, so the dialog starts fresh each time.
			return null;
		}

		public void startUpdate(View view) {
		}

		public void finishUpdate(View view) {
		}

	}

	/**
	 * 添加文本
	 * 
	 * @param msg
	 */
	public void setLoadText(String msg) {
		loadtext.setText(msg);
	}

	/**
	 * 添加文本
	 * 
	 * @param strId
	 */
	public void setLoadText(int strId) {
		loadtext.setText(strId);
	}

}
