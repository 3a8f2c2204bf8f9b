/*
 * Holds a violation summary as filled by Gson: a total score and total money as strings, three
 * lists of record maps, and a last-update time. getAllData reshapes these into one nested list.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

public class IllegalData {

	@Expose /** map封装 字符型的"总记分"score    字符型的"总罚款"money;以及一串对象串*/
	public String score;

	@Expose
	public String money;
	
	@Expose/**成员对象封装为list数组*/
	public ArrayList<HashMap<String, Object>> month;
	
	@Expose
	public ArrayList<HashMap<String, Object>> tmonth;

	@Expose
	public ArrayList<HashMap<String, Object>> year;
	
	@Expose
	public String lasttime;		
	
	/**
	 * Returns four lists in a fixed order: month at index 0, tmonth at 1, year at 2, and at 3 a
	 * one-element list holding a map with keys money, score and lasttime. The fields are added as
	 * they stand, so a null list takes its slot as null and the indexes do not shift; the returned
	 * outer list and the summary map are new on each call.
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> getAllData(){
		ArrayList<ArrayList<HashMap<String, Object>>> datas = new ArrayList<ArrayList<HashMap<String,Object>>>();
		datas.add(month);
		datas.add(tmonth);
		datas.add(year);
		
		ArrayList<HashMap<String, Object>> sumInfo = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("money", money);
		map.put("score", score);
		map.put("lasttime", lasttime);
		sumInfo.add(map);
		
		datas.add(sumInfo);
		return datas;
	}

	@Override
	public String toString() {
		return "IllegalData [month=" + month + ", tmonth=" + tmonth
				+ ", year=" + year + ", money=" + money + ", score=" + score
				+ ", lasttime=" + lasttime + "]";
	}

		
}
