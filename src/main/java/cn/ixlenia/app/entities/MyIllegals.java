/*
 * Pairs two IllegalData summaries, one for leave and one for solve, with a shared last-update
 * time, as received through Gson.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class MyIllegals {

	@Expose
	public IllegalData leave;

	@Expose
	public IllegalData solve;
	
	@Expose
	public String lasttime;

	@Override
	public String toString() {
		return "MyIllegals [leave=" + leave + ", solve=" + solve
				+ ", lasttime=" + lasttime + "]";
	}
	
	
}
