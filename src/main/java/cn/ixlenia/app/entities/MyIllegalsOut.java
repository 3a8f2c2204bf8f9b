/*
 * Holds one violation query result as received through Gson: a record count as a string, the list
 * of MyIllInfo records and the update time.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MyIllegalsOut {
	
	@Expose
	public String count; // 查询时间段内的违章记录总个数
	
	@Expose/** 违章信息列表 */
	public List<MyIllInfo> info; // 违章记录数组
	
	@Expose
	public String updatetime; // 违章更新时间
	

	@Override
	public String toString() {
		return "MyIllegals [count=" + count + ", info=" + info
				+ ", updatetime=" + updatetime + "]";
	}
	
	
}
