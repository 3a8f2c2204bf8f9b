package cn.ixlenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The home screen's sliding layer. It lays its children side by side: first a transparent view as
 * wide as the side menu, then the home view as wide as the screen. It starts scrolled onto the
 * home view; clickLeftButton slides it right to uncover the menu lying beneath, and back. Only the
 * button moves it; a touch on the uncovered part passes through to the menu.
 */
public class HomePageHorizontalScrollView extends HorizontalScrollView {

	public boolean leftMenuOut;

	private View[] children;
	private SizeCallbackForMenu sizeCallback;
	private View leftMenu;
	private boolean placed;

	public HomePageHorizontalScrollView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
	}

	public HomePageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void initViews(View[] children, SizeCallbackForMenu sizeCallback, View leftMenu) {
		this.children = children;
		this.sizeCallback = sizeCallback;
		this.leftMenu = leftMenu;
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (View child : children) {
			row.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		removeAllViews();
		addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		leftMenuOut = false;
		placed = false;
		leftMenu.setVisibility(View.INVISIBLE);
	}

	/**
	 * Slides the menu out, leaving visibleWidth of the home view in sight, or slides it back.
	 */
	public void clickLeftButton(int visibleWidth) {
		int menuWidth = children[0].getMeasuredWidth();
		leftMenuOut = !leftMenuOut;
		if (leftMenuOut) {
			leftMenu.setVisibility(View.VISIBLE);
			smoothScrollTo(Math.max(0, menuWidth + visibleWidth - getMeasuredWidth()), 0);
		} else {
			smoothScrollTo(menuWidth, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (children != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			children[0].getLayoutParams().width = sizeCallback.getMenuWidth(width);
			for (int i = 1; i < children.length; i++) {
				children[i].getLayoutParams().width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (children != null && !placed) {
			placed = true;
			scrollTo(children[0].getMeasuredWidth(), 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (children != null && !leftMenuOut && l >= children[0].getMeasuredWidth()) {
			leftMenu.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return children == null && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (children == null) {
			return super.onTouchEvent(ev);
		}
		return ev.getX() + getScrollX() >= children[0].getWidth();
	}
}
