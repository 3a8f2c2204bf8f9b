/*
 * Keeps a header view that is measured, laid out and drawn by the list itself rather than added as
 * a child, drawn over the rows after they are drawn. configureHeaderView runs on every layout and
 * scroll, asks the adapter for the section of the first visible row and lets it fill the header.
 * As the last row of a section leaves the top, the header moves up and fades. Any adapter other
 * than SosUniversalAdapter hides the header.
 */
package cn.ixlenia.app.widget.car.type;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the title of the top row's section pinned above the rows. When the next
 * section reaches the top, it pushes the pinned title up and out.
 */
public class SosUniversalListView extends ListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	/**
	 * Set only by configureHeaderView; dispatchDraw draws the header only while it is true.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private SosUniversalAdapter mAdapter;

	public SosUniversalListView(Context context) {
		super(context);
		// The list listens to its own scrolling; another setOnScrollListener call would replace
		// this and stop the header from following.
		setOnScrollListener(this);
	}

	public SosUniversalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public SosUniversalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves mAdapter null, which hides the header.
		mAdapter = adapter instanceof SosUniversalAdapter ? (SosUniversalAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Laid out at the top first; configureHeaderView then moves it if a section is pushing
			// it.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it lies on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void configureHeaderView(int position) {
		// Converts a list position to an adapter position by skipping the list's own header views.
		position -= getHeaderViewsCount();
		if (mHeaderView == null || mAdapter == null || position < 0
				|| position >= mAdapter.getCount() || mAdapter.getSectionForPosition(position) < 0) {
			mHeaderVisible = false;
			return;
		}
		int y = 0;
		int alpha = 255;
		int section = mAdapter.getSectionForPosition(position);
		// The last row of a section: the next section's first row pushes the header up.
		if (mAdapter.getPositionForSection(section + 1) == position + 1) {
			View first = getChildAt(0);
			if (first != null && first.getBottom() < mHeaderHeight) {
				// With a header 40 high and the first row's bottom at 10, y is -30 and alpha is
				// 255 * 10 / 40 = 63.
				y = first.getBottom() - mHeaderHeight;
				alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
			}
		}
		mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
		// Laid out again only when the offset changes.
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		}
		mHeaderVisible = true;
		invalidate();
	}
}
