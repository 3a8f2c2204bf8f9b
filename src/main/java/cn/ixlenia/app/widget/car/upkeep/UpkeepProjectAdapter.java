/*
 * Shows upkeep project names, each with a check box set from a shared map keyed by row position.
 * The adapter only reads the map, so the caller changes it and refreshes the list to update the
 * boxes.
 */
package cn.ixlenia.app.widget.car.upkeep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.ixlenia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Upkeep projects to pick from: each row shows the project name and a check box whose state is
 * kept in checkboxStateMap under the row's position.
 */
class UpkeepProjectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mList;
	/**
	 * The same map object the caller passed in, public so others can reach it.
	 */
	public Map<Integer, Boolean> checkboxStateMap;

	public UpkeepProjectAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			Map<Integer, Boolean> checkedStates) {
		mInflater = LayoutInflater.from(context);
		mList = data;
		checkboxStateMap = checkedStates;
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
			convertView = mInflater.inflate(R.layout.select_upkeep_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.spli_pname_tv);
		// "pName" must hold a String or null, since it is cast.
		name.setText((String) mList.get(position).get("pName"));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.spli_isSlected_cb);
		// A missing or null entry shows unchecked; Boolean.TRUE.equals avoids unboxing a null. The
		// states follow positions, not items, if the list is reordered.
		checkBox.setChecked(Boolean.TRUE.equals(checkboxStateMap.get(position)));
		return convertView;
	}
}
