package cn.ixlenia.app.widget.car.type;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * A sectioned list adapter for SosUniversalListView. Each row comes from getAmazingView, and
 * bindSectionHeader is told whether the row starts its section, so the row can show the section
 * title. When the last row is shown, onNextPageRequested asks for the next page (once per list
 * length).
 */
public abstract class SosUniversalAdapter extends BaseAdapter implements SectionIndexer {

	private int page = 1;
	private int requestedAtCount = -1;

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Sets the pinned header to the section of position; alpha (0..255) fades it while the next
	 * section pushes it up.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	public abstract int getPositionForSection(int section);

	public abstract int getSectionForPosition(int position);

	public abstract String[] getSections();

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		bindSectionHeader(res, position, section >= 0 && getPositionForSection(section) == position);
		if (position == getCount() - 1 && requestedAtCount != getCount()) {
			requestedAtCount = getCount();
			onNextPageRequested(++page);
		}
		return res;
	}
}
