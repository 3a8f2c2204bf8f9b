/*
 * Shows a single province as an expandable list. The constructor turns one CityData into one group
 * title and one TreeMap from city code to city name. Children come from that map's values, so rows
 * appear in city-code order rather than input order. Views are recycled through holders stored as
 * tags, and on each bind the arrow icon follows the expanded state and the last row hides its
 * divider.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.CityData;
import cn.ixlenia.app.entities.CityInfo;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CopyOfCitySelectAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "CitySelectAdapter";
	private Context context;

	private List<String> provice;
	private List<TreeMap<Object, String>> citys;

	private List<String> curGroup;

	private ExpandableGroupHolder groupHolder;
	private ExpandableItemHolder itemHolder;

	public static class ExpandableItemHolder {
		TextView cityName;
		ImageView divider;
	}

	public static class ExpandableGroupHolder {
		TextView title;
		ImageView foldIcon;
	}

	/**
	 * One group, titled with cityData's name; its cities are keyed by city code.
	 */
	public CopyOfCitySelectAdapter(Context mContext, CityData cityData) {
		this.context = mContext;
		// A TreeMap sorts keys by natural order, so city_code values must be mutually comparable.
		// A repeated code keeps only the last city's name; for example, two cities sharing one
		// code leave a single row.
		TreeMap<Object, String> cityMap = new TreeMap<Object, String>();
		for (CityInfo city : cityData.cities) {
			cityMap.put(city.city_code, city.city);
		}
		// singletonList fixes both lists at one entry, so getGroupCount always returns 1 and only
		// group position 0 is valid.
		this.provice = Collections.singletonList(cityData.name);
		this.citys = Collections.singletonList(cityMap);
	}


	public int getGroupCount() {
		return provice.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Counts distinct codes, which is fewer than cityData.cities whenever codes repeat.
		return citys.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return citys.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Builds a fresh array of values on each call; position 0 is the city with the smallest
		// code.
		return citys.get(groupPosition).values().toArray()[childPosition];
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_select_group, null);
			groupHolder = new ExpandableGroupHolder();
			groupHolder.title = (TextView) convertView
					.findViewById(R.id.cts_province_tv);
			groupHolder.foldIcon = (ImageView) convertView
					.findViewById(R.id.cts_fold_icon_iv);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (ExpandableGroupHolder) convertView.getTag();
		}
		if (isExpanded) {
			groupHolder.foldIcon
					.setBackgroundResource(R.drawable.arrows_below);
		} else {
			groupHolder.foldIcon.setBackgroundResource(R.drawable.arrows_right);
		}

		groupHolder.title.setText(provice.get(groupPosition));
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_select_item, null);
			itemHolder = new ExpandableItemHolder();
			itemHolder.cityName = (TextView) convertView
					.findViewById(R.id.cts_city_name_tv);
			itemHolder.divider = (ImageView) convertView
					.findViewById(R.id.cts_divider_iv);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ExpandableItemHolder) convertView.getTag();
		}
		// Uses the same value order as getChild, so row positions and item positions match.
		Object[] cityList =  citys.get(groupPosition).values().toArray();
		itemHolder.cityName.setText(cityList[childPosition].toString());
		
		// INVISIBLE keeps the divider's space, so the last row keeps its height.
		if (isLastChild) {
			itemHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			itemHolder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
