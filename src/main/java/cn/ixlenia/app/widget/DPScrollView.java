/*
 * On each ACTION_DOWN the view records whether the touch lies on the inner view set by
 * setInsideScrollViewId, and for that whole gesture it declines to intercept, so the child keeps
 * every event. Scroll changes are passed to the listener after the normal handling.
 */
package cn.ixlenia.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener, and leaves a gesture that starts inside
 * one inner scrolling view (a photo strip, a map) to that view instead of taking it over.
 */
public class DPScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(View view, int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener scrollViewListener;
	/**
	 * 0 means no inner view, and isInsideView then always answers false.
	 */
	private int insideScrollViewId;
	/**
	 * Decided once per gesture at ACTION_DOWN and held for every later event until the next down.
	 */
	private boolean touchInside;

	public DPScrollView(Context context) {
		super(context);
	}

	public DPScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DPScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setInsideScrollViewId(int id) {
		this.insideScrollViewId = id;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchInside = isInsideView(ev);
		}
		if (touchInside) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isInsideView(MotionEvent ev) {
		View inside = insideScrollViewId == 0 ? null : findViewById(insideScrollViewId);
		if (inside == null || inside == this || inside.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		inside.getDrawingRect(rect);
		// The child's rect is moved into this view's content coordinates, so the touch point needs
		// the scroll offset added: a touch at y=100 with scrollY 300 is tested at 400.
		offsetDescendantRectToMyCoords(inside, rect);
		return rect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
