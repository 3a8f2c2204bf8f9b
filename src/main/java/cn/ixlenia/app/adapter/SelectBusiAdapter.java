/*
 * Shows one row per string in the given list, putting the string in a text view and showing a
 * marker image only on the row whose position equals num. Each row is inflated once and reused
 * when the list hands it back, but its two child views are looked up again on every call.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.R;

import java.util.ArrayList;

public class SelectBusiAdapter extends BaseAdapter {

	private static final String TAG = "SelectBusiAdapter";
	private ArrayList<String> business;
	private Context context;
	private TextView tv;
	private ImageView iv;
	/**
	 * Position of the marked row; a value outside 0 to size-1, such as -1, leaves every marker
	 * hidden.
	 */
	private int num;

	public SelectBusiAdapter(ArrayList<String> business, Context context,
			int num) {
		this.business = business;
		this.context = context;
		this.num = num;
	}

	@Override
	public int getCount() {
		return business.size();
	}

	@Override
	public Object getItem(int position) {
		return business.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selectshop_menu_item, null);
		}
		// These fields are overwritten on every call, so they only ever hold the views of the row
		// built last.
		tv = (TextView) convertView.findViewById(R.id.selectbus_spmi_name_tv);
		iv = (ImageView) convertView.findViewById(R.id.selectbus_spmi_name_iv);
		Log.d("------selebusAdap-------------", business.get(position)
				+ business.size());
		tv.setText(business.get(position));
		// Recycled rows keep their old visibility, so the else branch must hide the marker;
		// without it a reused row that once held the marked position would still show it.
		if (position == num) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		return convertView;
	}

}
