/*
 * Holds one violation record as received through Gson: serial id, plate, time, address, violation
 * code, points deducted, fine, handling status and a handling order number. Points and fine are
 * strings here, so any arithmetic needs parsing by the caller.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class MyIllInfo {

	@Expose
	public String id; // 序号

	@Expose
	public String platenumber; // 车牌号

	@Expose
	public String time; // 违反时间

	@Expose
	public String address; // 地址

	@Expose /** item即violation*/
	public String item; // 违章代码

	@Expose
	public String enforcement; // 扣分

	@Expose
	public String dispose; // 罚款

	@Expose
	public String status; // 处理状态

	@Expose
	public String serialnumber; // 处理该违章单号,推送消息

	/**
	 * Prints all nine fields, but in a different order from their declarations.
	 */
	@Override
	public String toString() {
		return "MyIllInfo[id =" + id + ",platenumber=" + platenumber
				+ ",time=" + time + ",dispose=" + dispose + ",address="
				+ address + ", item = " + item +",enforcement= " + enforcement 
				+ ",status+"+status +",serialnumber="+serialnumber+"]";
	}
}
