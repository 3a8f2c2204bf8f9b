package com.telbefen.widget.autopage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.R;

/**
 * A vertical layout holding a refreshable view with a hidden header above it (ptr_mode
 * pullDownFromTop, the default) and/or below it (pullUpFromBottom; both). Pulling the view past
 * its top (or bottom) uncovers the header; let go after pulling more than the header's height and
 * the header stays shown as "refreshing" while the listener's onRefresh runs, until
 * onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int MODE_PULL_DOWN = 0x1;
	private static final int MODE_PULL_UP = 0x2;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** Finger travel per pixel of pull. */
	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private View header;
	private View footer;
	private int headerHeight;
	private int state = STATE_RESET;
	/** 1 while pulling down from the top, -1 while pulling up from the bottom, else 0. */
	private int pullDirection;
	private boolean pullToRefreshEnabled = true;
	private OnRefreshListener onRefreshListener;
	private String pullLabel;
	private String releaseLabel;
	private String refreshingLabel;
	private int touchSlop;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		int mode = a.getInteger(R.styleable.PullToRefresh_ptr_mode, MODE_PULL_DOWN);
		refreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_ptr_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptr_adapterViewBackground));
		}
		if ((mode & MODE_PULL_DOWN) != 0) {
			header = createHeader(context, a, R.drawable.pulltorefresh_down_arrow);
			addView(header);
		}
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		if ((mode & MODE_PULL_UP) != 0) {
			footer = createHeader(context, a, R.drawable.pulltorefresh_up_arrow);
			addView(footer);
		}
		a.recycle();

		View shown = header != null ? header : footer;
		if (shown != null) {
			shown.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerHeight = shown.getMeasuredHeight();
		}
		// The headers sit just outside the visible area; scrolling this layout uncovers them.
		setPadding(0, header != null ? -headerHeight : 0, 0, footer != null ? -headerHeight : 0);
	}

	private View createHeader(Context context, TypedArray a, int arrow) {
		View view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		((ImageView) view.findViewById(R.id.pull_to_refresh_image)).setImageResource(arrow);
		TextView text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		if (a.hasValue(R.styleable.PullToRefresh_ptr_headerTextColor)) {
			text.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_ptr_headerTextColor));
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptr_headerBackground)) {
			view.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptr_headerBackground));
		}
		showState(view, STATE_RESET);
		return view;
	}

	/** Makes the view that is refreshed; it fills the layout between the headers. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view shows its very bottom, so an upward drag is a pull. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		this.pullToRefreshEnabled = enabled;
	}

	public void setRefreshingLabel(String label) {
		this.refreshingLabel = label;
		if (state == STATE_REFRESHING) {
			setState(STATE_REFRESHING);
		}
	}

	/** Hides the header again once the refresh is done. */
	public void onRefreshComplete() {
		pullDirection = 0;
		setState(STATE_RESET);
		scrollTo(0, 0);
	}

	private void setState(int newState) {
		state = newState;
		View view = pullDirection < 0 ? footer : header;
		if (view != null) {
			showState(view, newState);
		}
	}

	private void showState(View view, int newState) {
		TextView text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		ImageView image = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);
		text.setText(newState == STATE_REFRESHING ? refreshingLabel
				: newState == STATE_RELEASE ? releaseLabel : pullLabel);
		image.setVisibility(newState == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		image.setRotation(newState == STATE_RELEASE ? 180 : 0);
		progress.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && header != null && isReadyForPullDown()) {
				pullDirection = 1;
			} else if (dy < -touchSlop && footer != null && isReadyForPullUp()) {
				pullDirection = -1;
			}
			break;
		}
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullDirection == 0 || state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int pulled = Math.max(0, (int) (pullDirection * (ev.getY() - downY) / FRICTION));
			scrollTo(0, -pullDirection * pulled);
			setState(pulled > headerHeight ? STATE_RELEASE : STATE_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				scrollTo(0, -pullDirection * headerHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
