package cn.ixlenia.app.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A turning wheel of text items. The current item sits in the middle band with its neighbours
 * above and below; a vertical drag or fling turns the wheel, which then settles on one item.
 * Every change of the current item by touch or by setCurrentItem is told to the changing
 * listeners with the old and the new index; setAdapter only clamps it to the new item count,
 * silently.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint;
	private Paint bandPaint;
	private int itemHeight;
	private int offset;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int lastScrollY;
	private boolean settling;
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint = new Paint();
		bandPaint.setColor(0x332196F3);
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Makes the item at index current (clamped to the items there are). */
	public void setCurrentItem(int index) {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		settling = false;
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** Turns the wheel by dy pixels; the item passing the middle becomes the current one. */
	private void turnBy(int dy) {
		offset += dy;
		int half = itemHeight / 2;
		while (offset > half && currentItem > 0) {
			offset -= itemHeight;
			changeCurrentItem(currentItem - 1);
		}
		while (offset < -half && currentItem < itemsCount() - 1) {
			offset += itemHeight;
			changeCurrentItem(currentItem + 1);
		}
		offset = Math.max(-half, Math.min(half, offset));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < itemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				textWidth = Math.max(textWidth, textPaint.measureText(item));
			}
		}
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		float x = getWidth() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = centerY - (fm.ascent + fm.descent) / 2;
		int reach = centerY / itemHeight + 1;
		for (int i = -reach; i <= reach; i++) {
			String item = adapter == null ? null : adapter.getItem(currentItem + i);
			if (item != null) {
				textPaint.setColor(i == 0 ? 0xFF222222 : 0xFF888888);
				canvas.drawText(item, x, baseline + i * itemHeight + offset, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			scroller.forceFinished(true);
			settling = false;
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			turnBy((int) (y - lastTouchY));
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollY = 0;
			if (Math.abs(velocityY) > minFlingVelocity) {
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			} else {
				settle();
			}
			invalidate();
			break;
		}
		return true;
	}

	/** Slides the current item back into the middle of the band. */
	private void settle() {
		lastScrollY = 0;
		settling = offset != 0;
		if (settling) {
			scroller.startScroll(0, 0, 0, -offset, SETTLE_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			turnBy(y - lastScrollY);
			lastScrollY = y;
			if (settling) {
				if (scroller.isFinished()) {
					settling = false;
					offset = 0;
				}
			} else if (scroller.isFinished() || (currentItem == 0 && offset > 0)
					|| (currentItem == itemsCount() - 1 && offset < 0)) {
				// A fling that ran out, or hit an end of the wheel, settles on the current item.
				scroller.forceFinished(true);
				settle();
			}
			postInvalidateOnAnimation();
		}
	}
}
