/*
 * Turns a map of document sections into an expandable list in which each non-empty section is one
 * group with a single child holding its text. The constructor runs initData once, which fills
 * three parallel lists (keys, titles, contents) in a fixed section order. Every later callback
 * indexes those lists by group position, so the list contents never change after construction.
 * Group rows get a coloured background chosen from the section key, and child rows show the
 * section text.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class DocumentDetailAdapter extends BaseExpandableListAdapter {
	private static final String TAG="DocumentDetailAdapter";
	private Context context;
	private HashMap<String,String> dataMap;
	/**
	 * Section texts, index-aligned with curGroupTitle and curIndexStr.
	 */
	private List<String> contents;//内容
	private List<String> curGroupTitle=null;//标题
	/**
	 * Every group has exactly one child, which is the whole section text.
	 */
	private static final int CONTENT_SIZE=1;
	private List<String> curIndexStr;//key
	
	public DocumentDetailAdapter(Context mContext,HashMap<String,String> map) {
		this.context=mContext;
		this.dataMap=map;
		initData();
	}
	
	/**
	 * Keeps only the keys whose value StringUtil.emptyAll rejects, in the order of the keys array.
	 * Example: if only "xycl" and "zzsx" have text, each list gets two entries, and groups 0 and 1
	 * are 需要材料 and 注意事项.
	 */
	private void initData(){
		// Maps each section key to its displayed title; it is only used for lookup.
		TreeMap<String, String> mData=new TreeMap<String, String>();
		mData.put("xycl", "需要材料");
		mData.put("ywlc", "业务流程");
		mData.put("zzsx", "注意事项");
		mData.put("zzfg", "政策法规");
		curGroupTitle=new ArrayList<String>();
		/**curIndexStr and contents 这两个集合一定要同时add*/
		curIndexStr=new ArrayList<String>();
		contents=new ArrayList<String>();
		String[] keys=new String[]{"xycl","ywlc","zzsx","zzfg"};
		for(int i=0;i<keys.length;i++){
			if(!StringUtil.emptyAll(dataMap.get(keys[i]))){
				curIndexStr.add(keys[i]);
				curGroupTitle.add(mData.get(keys[i]));
				contents.add(dataMap.get(keys[i]));
			}
		}
		Log.d(TAG,"document iis :"+curGroupTitle.toString()+"  || "+contents.toString());
	}
	@Override
	public int getGroupCount() {
		return curGroupTitle.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return CONTENT_SIZE;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return curGroupTitle.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child index is ignored because each group holds one child.
		return contents.get(groupPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view=LayoutInflater.from(context).inflate(R.layout.docment_detail_group, null);
		LinearLayout containerLl=(LinearLayout)view.findViewById(R.id.ddg_container_ll);
		// Group 0 always uses the green top background, whatever its key. Later groups pick
		// yellow, red or blue by key, so a document whose only section is "ywlc" still shows
		// green.
		if(groupPosition!=0){
			if("ywlc"==this.curIndexStr.get(groupPosition)){
				containerLl.setBackgroundResource(R.drawable.doc_yellow_icon);
			}else if("zzsx"==this.curIndexStr.get(groupPosition)){
				containerLl.setBackgroundResource(R.drawable.doc_red_icon);
			}else if("zzfg"==this.curIndexStr.get(groupPosition)){
				containerLl.setBackgroundResource(R.drawable.doc_blue_icon);
			}
		}else{
			containerLl.setBackgroundResource(R.drawable.doc_green_icon_top);
		}
		
		TextView titleTv=(TextView)view.findViewById(R.id.ddg_title_tv);
		String curGrouptitle=curGroupTitle.get(groupPosition);
		titleTv.setText(curGrouptitle);
		return view;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(context).inflate(R.layout.document_detail_item, null);
		TextView cotnentTv=(TextView)view.findViewById(R.id.ddi_city_name_tv);
		// Shows the same text that getChild returns for this group.
		cotnentTv.setText(this.contents.get(groupPosition));
		return view;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
