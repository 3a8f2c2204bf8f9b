/*
 * Push payload parsed from JSON, where type 1 means carInfo is used and type 2 means question is
 * used. It is Serializable so it can travel as an intent extra.
 */
package com.telbefen.broadcast;

import cn.ixlenia.app.entities.Question;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PushDataModel implements Serializable {

	@Expose
	public int type;
	@Expose
	public String data;
	@Expose
	public String title;
	@Expose
	public int id;
	@Expose
	public Question question;
	@Expose
	public PushCarModel carInfo;

	@Override
	public String toString() {
		return "PushDataModel [type=" + type + ", data=" + data + ", title="
				+ title + ", id=" + id + ", question=" + question
				+ ", carInfo=" + carInfo  + "]";
	}

}
