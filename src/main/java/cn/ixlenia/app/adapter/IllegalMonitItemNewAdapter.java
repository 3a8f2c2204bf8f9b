/*
 * Renders each traffic-violation record, a map of fields, as a row with date, time, place,
 * description, fine and penalty points. The type passed in only picks which of two icons every row
 * shows. Each getView inflates a fresh row and fills it straight from the map at that position.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新的违章监控item
 */
public class IllegalMonitItemNewAdapter extends BaseAdapter {
	private static final String TAG = "IllegalMonitItemNewAdapter";
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * A value of 1 selects the weizhang01 icon; any other value selects weizhang02.
	 */
	private int type;
	
	public IllegalMonitItemNewAdapter(Context context,ArrayList<HashMap<String, Object>> list,int type) {
		this.context=context;
		this.list=list;
		this.type=type;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(context);
		//拿到列表的值
		String date=(String) list.get(position).get("WFSJ_Y");
		String time=(String) list.get(position).get("WFSJ_S");
		String place=(String) list.get(position).get("WFDZ");
		String action=(String) list.get(position).get("WFMS");
		// Fine and points are built by string concatenation around the raw values, so an FKJE_MAX
		// of 200 gives "罚200元".
		String fine="罚"+list.get(position).get("FKJE_MAX")+"元";
		String points="扣"+list.get(position).get("WFJFS")+"分";
		// An empty place falls back to a fixed unknown-road-section label.
		if(StringUtil.empty(place)||place==null){
			place="未知违章路段";
		}
		View view=inflater.inflate(R.layout.illegal_monit_item_new_layout, null);
		TextView dateView=(TextView) view.findViewById(R.id.ill_new_list_textview_data);
		TextView timeView=(TextView) view.findViewById(R.id.ill_new_list_textview_time);
		TextView placeView=(TextView) view.findViewById(R.id.ill_new_list_textview_lu);
		TextView actionView=(TextView) view.findViewById(R.id.ill_new_list_textview02);
		TextView fineView=(TextView) view.findViewById(R.id.ill_new_list_textview03);
		TextView pointsView=(TextView) view.findViewById(R.id.ill_new_list_textview04);
		ImageView iconIv=(ImageView)view.findViewById(R.id.ill_new_icon_iv);
		if(type==1){
			iconIv.setImageResource(R.drawable.weizhang01);
		}else{
			iconIv.setImageResource(R.drawable.weizhang02);
		}		
		
		dateView.setText(date);
		timeView.setText(time);
		placeView.setText(place);
		actionView.setText(action);
		fineView.setText(fine);
		pointsView.setText(points);
		return view;
	}

}
