/*
 * Holds three lists of monitoring record maps, for month, tmonth and year. getMoinitorList returns
 * them as one list in that order, the same order as the first three slots of
 * IllegalData.getAllData.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMonitor {
	
	@Expose 
	public ArrayList<HashMap<String, Object>> month;
	
	@Expose 
	public ArrayList<HashMap<String, Object>> tmonth;
	
	@Expose 
	public ArrayList<HashMap<String, Object>> year;
	
	/**
	 * Builds a new outer list on each call but holds the field lists themselves, so editing an
	 * inner list changes this object.
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> getMoinitorList(){
		ArrayList<ArrayList<HashMap<String, Object>>> datas = new ArrayList<ArrayList<HashMap<String,Object>>>();
		datas.add(month);
		datas.add(tmonth);
		datas.add(year);
		return datas;
	}

	/**
	 * Starts every list empty, so an object built here returns three empty lists rather than nulls
	 * until something replaces them.
	 */
	public MyMonitor() {
		month = new ArrayList<HashMap<String,Object>>();
		tmonth = new ArrayList<HashMap<String,Object>>();
		year = new ArrayList<HashMap<String,Object>>();
	}
}
