/*
 * Shows one row per map in the list, reading its text from the keys "pName", "pLastTime" and
 * "pNextTime".
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixlenia.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per upkeep project: its name and the last and next service text.
 */
class MyUpkeepHomeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy; changes show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mList;

	public MyUpkeepHomeListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled row; the text views are looked up on every
			// bind.
			convertView = mInflater.inflate(R.layout.upkeep_project_item, null);
		}
		// Each of the three values must be a String or null, since they are cast to String.
		HashMap<String, Object> item = mList.get(position);
		((TextView) convertView.findViewById(R.id.ukpi_name_tv)).setText((String) item.get("pName"));
		((TextView) convertView.findViewById(R.id.ukpi_last_info_tv)).setText((String) item.get("pLastTime"));
		((TextView) convertView.findViewById(R.id.ukpi_next_info_tv)).setText((String) item.get("pNextTime"));
		return convertView;
	}
}
