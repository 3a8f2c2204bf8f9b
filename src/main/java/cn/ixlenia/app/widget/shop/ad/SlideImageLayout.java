package cn.ixlenia.app.widget.shop.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixlenia.app.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds the pages and page dots of the ad slide show. A tap on a page hands the current page
 * index to the OnAdItemClick listener.
 */
public class SlideImageLayout {

	public interface OnAdItemClick {
		public void onclick(View v, int position);
	}

	private Context mContext;
	private ImageView[] mCircleViews;
	private int pageIndex = 0;
	private OnAdItemClick adItemClickListener;

	public SlideImageLayout(Context context, String[] titles, String[] urls) {
		mContext = context;
	}

	public void setAdItemClickListener(OnAdItemClick listener) {
		adItemClickListener = listener;
	}

	/**
	 * Makes room for one dot per page.
	 */
	public void setCircleImageLayout(int size) {
		mCircleViews = new ImageView[size];
	}

	/**
	 * One page: the image at url, loaded by the app's ImageLoader.
	 */
	public View getSlideImageLayout(String url) {
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adItemClickListener != null) {
					adItemClickListener.onclick(v, pageIndex);
				}
			}
		});
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}

	/**
	 * The dot of page index; the first page's dot starts selected.
	 */
	public ImageView getCircleImageLayout(int index) {
		ImageView dot = new ImageView(mContext);
		dot.setBackgroundResource(index == pageIndex ? R.drawable.point_pressed : R.drawable.point);
		mCircleViews[index] = dot;
		return dot;
	}

	/**
	 * Wraps view in a padded LinearLayout of the given size.
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		layout.setPadding(5, 0, 5, 0);
		layout.addView(view);
		return layout;
	}

	public void setPageIndex(int index) {
		pageIndex = index;
		for (int i = 0; i < mCircleViews.length; i++) {
			if (mCircleViews[i] != null) {
				mCircleViews[i].setBackgroundResource(i == index ? R.drawable.point_pressed
						: R.drawable.point);
			}
		}
	}
}
