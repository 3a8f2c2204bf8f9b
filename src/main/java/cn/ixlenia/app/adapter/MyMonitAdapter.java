/*
 * Feeds an expandable list of monitored violations: groups come from groupTitles, and children
 * from the matching list in data. Child rows are numbered continuously across groups by
 * getMonitorIndex. The last group is treated as a summary: its child shows a formatted total with
 * fine, points and last update time, using one of two string templates picked by type. Group rows
 * reuse their views through a holder kept in the view tag, while child rows are inflated anew each
 * time.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMonitAdapter extends BaseExpandableListAdapter {
	private final static String TAG = " MyMonitAdapter -";
	private ArrayList<ArrayList<HashMap<String, Object>>> data=new ArrayList<ArrayList<HashMap<String, Object>>>();
	/**
	 * Indexed by group position, so it covers group positions 0 to 3; the last two groups share
	 * the green icon.
	 */
	private static int[] iconRes = new int[] { R.drawable.red_group_icon,
			R.drawable.yellow_group_icon, R.drawable.green_group_icon,
			R.drawable.green_group_icon };

	private Context context;
	private String[] groupTitles;
	private int groupCount;
	private ExpandableGroupHolder groupHolder;
	private ExpandableItemHolder itemHolder;
	private int type;

	public MyMonitAdapter(Context context,ArrayList<ArrayList<HashMap<String, Object>>> data,String[] groupTitles,int type) {
		this.data=data;
		Log.d(TAG, "cur data is :"+data.toString());
		this.context = context;
		this.groupTitles = groupTitles;
		// Cached once from groupTitles, so getChildView's test for the summary group uses the
		// title count taken at construction.
		this.groupCount = getGroupCount();
		this.type = type;
		Log.e(TAG, data.toString());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group list counts as zero children.
		return data.get(groupPosition)!=null?data.get(groupPosition).size():0;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's child list, not its title.
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled view already carries its holder in the tag, so only new views look up their
		// children.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.illegal_monit_group_layout, null);
			groupHolder = new ExpandableGroupHolder();
			convertView.setTag(groupHolder);
			groupHolder.title = (TextView) convertView
					.findViewById(R.id.img_group_title_tv);
			groupHolder.circleIcon = (ImageButton) convertView
					.findViewById(R.id.img_group_icon_ib);
		} else {
			groupHolder = (ExpandableGroupHolder) convertView.getTag();
		}
		groupHolder.circleIcon.setImageResource(iconRes[groupPosition]);
		groupHolder.title.setText(groupTitles[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		Log.e(TAG, "cur groupPosition is "+groupPosition);
		// The last group renders the summary footer instead of a numbered item.
		if(groupPosition==this.groupCount-1){
			Log.e(TAG, "------  3");
			view=LayoutInflater.from(this.context).inflate(R.layout.my_illegal_points_foot, null);
			TextView sumShowTv=(TextView)view.findViewById(R.id.mlg_foot_tag_tv);
			TextView placeTag=(TextView)view.findViewById(R.id.mlg_place_tag_tv);
			Log.d(TAG, "----type is ---"+this.type);
			if(this.type==1){
				placeTag.setVisibility(View.VISIBLE);
			}else{
				placeTag.setVisibility(View.GONE);
			}
			String tmpSumMoney="0";
			String tmpSumScore="0";
			String tmpSumUpdateTime="2012-00-00";
			// One less than this child's running number, which is the count of children in earlier
			// groups plus childPosition. Groups of 3 and 2 items before a footer at child 0 give
			// 1+5+0-1 = 5.
			int total=getMonitorIndex(groupPosition, childPosition)-1;
			// The defaults stay if reading the row throws. A missing key yields null rather than
			// an exception.
			try {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map = data.get(groupPosition).get(childPosition);
				tmpSumMoney=(String)map.get("money");
				tmpSumScore=(String)(map.get("score"));
				tmpSumUpdateTime=(String)(map.get("lasttime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String sumStr;
			if(this.type==1){//违章模板
				sumStr=context.getString(R.string.mlg_peccancy_sum);
			}else{
				sumStr=context.getString(R.string.mlg_no_peccancy_sum);//没违章模板
			}
			// The template receives the total as an int, followed by the money, score and last
			// update time strings, in that order.
			sumStr=String.format(sumStr, total, tmpSumMoney, tmpSumScore, tmpSumUpdateTime);
			sumShowTv.setText(sumStr);	
		}else{
		view=LayoutInflater.from(this.context).inflate(R.layout.illegal_monit_item_layout, null);
		itemHolder=new ExpandableItemHolder();
		itemHolder.content=(TextView)view.findViewById(R.id.imi_content_tv);
		itemHolder.divider=(ImageView)view.findViewById(R.id.imi_divider_iv);
		
		
			
		HashMap<String,Object> itemDatas=new HashMap<String, Object>();
		itemDatas=(HashMap<String, Object>) data.get(groupPosition).get(childPosition);
		if(itemDatas!=null){
			// Items are prefixed with their running number, so the first item of the second group
			// after a 3-item group reads "4. ".
			int curIndex=getMonitorIndex(groupPosition, childPosition);
			String context = StringUtil.toTextView(itemDatas.get("content").toString());
			itemHolder.content.setText(curIndex + ". " +context);
			// Hides the divider under the last item of each group.
			if(isLastChild){
				itemHolder.divider.setVisibility(View.INVISIBLE);
			}else{
				itemHolder.divider.setVisibility(View.VISIBLE);
			}
		}
	}
		return view;
	}
	/**
	 * Returns a 1-based running number: one, plus the sizes of all earlier groups (a null group
	 * counts as zero), plus childPosition. With groups of sizes 3 and 2, child 1 of group 1 gets
	 * 1+3+1 = 5.
	 */
	private int getMonitorIndex(int groupPosition,int childPosition){
		int count=1;
		for(int i=0;i<groupPosition;i++){
			count+=data.get(i)!=null?data.get(i).size():0;
		}
		return count+childPosition;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class ExpandableGroupHolder {
		TextView title;
		ImageButton circleIcon;
	}
	
	private static class ExpandableItemHolder{
		TextView content;
		ImageView divider;
	}
}
