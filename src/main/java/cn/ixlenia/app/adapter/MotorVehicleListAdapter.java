/*
 * Draws a list of titled rows split into two sections, choosing head, body or bottom layouts so
 * each section looks like a grouped block. positionOne marks the last row of the first section.
 * Each row's layout depends only on its position relative to positionOne and to the end of the
 * list.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixlenia.app.R;

import java.util.HashMap;
import java.util.List;

public class MotorVehicleListAdapter extends BaseAdapter {
	private static final String TAG="MotorVehicleListAdapter";
	private List<HashMap<String,String>> businessList;
	private int positionOne;
	private Context context;

	public MotorVehicleListAdapter(Context context,
			List<HashMap<String, String>> list, int poistion) {
		this.context = context;
		this.businessList = list;
		this.positionOne = poistion;
	}

	@Override
	public int getCount() {
		return businessList.size();
	}

	@Override
	public Object getItem(int position) {
		return businessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		TextView titleTv;
		String titleStr = businessList.get(position).get("title");
		// The head checks come first. With 6 rows and positionOne 2, rows 0 and 3 use the head
		// layout, rows 2 and 5 the bottom layout, and rows 1 and 4 the body layout.
		if (position == 0 || position == positionOne + 1) {
			view = inflater.inflate(R.layout.motor_vehicle_list_item_head_v,
					null);
			titleTv = (TextView) view.findViewById(R.id.mvli_head_title);
		} else if (position == positionOne || position == businessList.size()-1) {
			view = inflater.inflate(R.layout.motor_vehicle_list_item_bottom_v,
					null);
			titleTv = (TextView) view.findViewById(R.id.mvli_bottom_title);
		} else {
			view = inflater.inflate(R.layout.motor_vehicle_list_item_body_v,
					null);
			titleTv =(TextView) view.findViewById(R.id.mvli_body_title);
		}
		titleTv.setText(titleStr);
		return view;
	}

}
