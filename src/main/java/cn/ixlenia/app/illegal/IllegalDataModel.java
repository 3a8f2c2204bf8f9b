/*
 * Plain data holder for one violation record, filled by Gson from the server's JSON; @Expose marks
 * each field for Gson instances configured to honor that annotation.
 */
package cn.ixlenia.app.illegal;

import com.google.gson.annotations.Expose;

public class IllegalDataModel {

	/**
	 * 违章地址
	 * */
	@Expose
	public String WFDZ;

	/**
	 * 违章描述
	 * */
	@Expose
	public String WFMS;
	/**
	 * 罚款金额
	 * */
	@Expose
	public String FKJE_MAX;
	/**
	 * 扣分
	 * */
	@Expose
	public String WFJFS;
	/**
	 * 类型
	 * "1" 代表未处理（红色）
	 * 其他代表已处理（绿色）
	 * */
	@Expose
	public String type;
	
	/**
	 * 月份
	 * */
	@Expose
	public String month;
	
	/**
	 * 天
	 * */
	@Expose
	public String day;
	
	/**
	 * 时间
	 * */
	@Expose
	public String time;

	@Override
	public String toString() {
		// String concatenation prints any null field as the text null.
		return "IllegalDataModel [WFDZ=" + WFDZ + ", WFMS=" + WFMS
				+ ", FKJE_MAX=" + FKJE_MAX + ", WFJFS=" + WFJFS + ", type="
				+ type + ", month=" + month + ", day=" + day + ", time=" + time
				+ "]";
	}
	
}
