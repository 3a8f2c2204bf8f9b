/*
 * Supplies a plain ListView as the pullable view and decides when a drag counts as a pull. A
 * downward drag counts only when the first item sits at or below the top padding, an upward drag
 * only when the last item ends at or above the bottom padding, and an empty list allows both.
 */
package com.telbefen.widget.autopage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that can be pulled past its top (or bottom, by ptr_mode) to refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the platform list id, so lookups by android.R.id.list find it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// An empty list has nothing to scroll, so either pull may start at once.
		if (listView.getCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		// For example, with top padding 0, a first child at top 0 passes, while one at top -5 is
		// partly scrolled off and fails.
		return listView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getCount();
		if (count == 0) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// The last attached child must end inside the padded height: with height 800 and bottom
		// padding 0, a bottom at 800 passes and 812 fails.
		return listView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
