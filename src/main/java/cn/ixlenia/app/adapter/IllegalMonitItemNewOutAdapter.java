/*
 * Lists MyIllInfo violation records as numbered one-line summaries: a 1-based index, then the
 * date, address and violation item. getView reads every field of the record and logs it, but only
 * time, address and item reach the row. timeFile turns the record's time from epoch seconds into a
 * yyyy-MM-dd string.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MyIllInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class IllegalMonitItemNewOutAdapter extends BaseAdapter {

	public static final String TAG = "IllegalMonitItemNewOutAdapter";
	private List<MyIllInfo> list;
	private Context context;

	public IllegalMonitItemNewOutAdapter(Context context,
			List<MyIllInfo> list) {
		this.list = list;
		this.context = context;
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
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 拿到列表的值
		String id = list.get(arg0).id; // 每一条信息的ID
		String platenumber=list.get(arg0).platenumber;//车牌号
		String time=list.get(arg0).time;//违章时间
		String timeFat=timeFile(time);//转换后的时间
		String dispose=list.get(arg0).dispose;//扣的分
		String address=list.get(arg0).address;//违章地址
		String item = list.get(arg0).item;// 违章项目
		String enforcement=list.get(arg0).enforcement;//执法机关
		String status=list.get(arg0).status;//违章状态
		String serialnumber=list.get(arg0).serialnumber;//车架号
		Log.d(TAG, "-----------要要要要！适配的信息"+id+":"+platenumber+":"+time+":"+dispose+":"+address+":"+item+":"+enforcement+":"+status+":"+serialnumber);
		View view = inflater.inflate(R.layout.illegal_monit_item_new_out_layout, null);
		TextView tv01 = (TextView) view.findViewById(R.id.iminol01);			
		TextView tv02 = (TextView) view.findViewById(R.id.iminol02);

		// The number shown is position + 1, so the first row reads "1、".
		tv01.setText(arg0 + 1 + "、");
		tv02.setText(timeFat + ","+address + ","+item+ ".");	

		return view;
	}
	/**
	 * Parses time as seconds since the epoch and multiplies by 1000 to get the milliseconds
	 * SimpleDateFormat expects. The date uses the device's default time zone. A non-numeric time
	 * makes Long.valueOf throw NumberFormatException.
	 */
	private String timeFile(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		Long fff=new Long(Long.valueOf(time)*1000);
		String newtime=sdf.format(fff);
		Log.d(TAG, "----转换后的违章时间"+newtime);
		return newtime;
	}

}
