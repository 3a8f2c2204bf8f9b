/*
 * Lays its children out as equal-width pages in one row and moves between them by scrolling the
 * group itself, not by moving the children. onInterceptTouchEvent takes over a gesture once the
 * finger has moved more than the touch slop, or at once if a snap animation is still running;
 * onTouchEvent then drags the scroll position within the page range. On release snapToScreen
 * starts a Scroller animation that computeScroll advances frame by frame. curScreen ties layout,
 * snapping and the fling test together.
 */
package cn.ixlenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-screen pages side by side, one shown at a time. A horizontal drag moves them; on release
 * they settle on the nearest page (or the next one after a quick fling), and the listener is told
 * the page reached.
 */
public class SwitchLayout extends ViewGroup {

	/**
	 * In pixels per second, since the velocity is computed with units of 1000; a faster release
	 * moves one page whatever the drag distance.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnViewChangeListener onViewChangeListener;
	/**
	 * Index of the page last snapped to; onLayout scrolls back to it after a size change.
	 */
	private int curScreen;
	private int touchSlop;
	private float lastX;
	/**
	 * Where the gesture started, for the slop test; lastX is instead the previous point, for move
	 * deltas.
	 */
	private float downX;
	private boolean dragging;

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.onViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is forced to exactly the group's size, so each page fills the view.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i * width to (i + 1) * width; with width 480, page 2 spans 960 to
			// 1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// After a size change the old scroll offset no longer lands on a page boundary, so it
			// is recomputed from curScreen and the new width.
			scrollTo(curScreen * width, 0);
		}
	}

	/** Slides to the page at the given index (clamped to the pages there are). */
	public void snapToScreen(int whichScreen) {
		// With 3 pages, 5 becomes 2 and -1 becomes 0; with no children the min gives -1 and the
		// max turns it into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// The duration is twice the distance in milliseconds: 240 px takes 480 ms, and a delta of
		// 0 takes none.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// curScreen and the listener are updated when the slide starts, not when it ends.
		curScreen = whichScreen;
		invalidate();
		if (onViewChangeListener != null) {
			onViewChangeListener.onViewChange(curScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Keeps frames coming until the scroller reports it is finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch during a running snap is intercepted at once so the user can catch the
			// moving pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from downX, not from the last point, so a slow drift counts once its total
			// passes the slop.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture away from the child page.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// A finger moving left lowers x, so lastX - x is positive and the next page comes in;
			// the result is clamped to 0 .. (pages - 1) * width, so there is no overscroll.
			int newX = Math.max(0, Math.min(maxX, getScrollX() + (int) (lastX - x)));
			scrollTo(newX, 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// At least 1, so the division below cannot be by zero before the first layout.
			int width = Math.max(1, getWidth());
			// A positive velocity means the finger moved right, which goes back a page.
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				// Rounds to the nearest page: width 480 and scrollX 250 give 490 / 480 = 1,
				// scrollX 200 gives 440 / 480 = 0.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			// Recycled and cleared so the next gesture obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
