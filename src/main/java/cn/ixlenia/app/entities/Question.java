/*
 * Carries one posted question: its author, car series, text, counters and optional picture with
 * its sizes. The question list adapter reads avatar, sex, userName, series, content, createTime,
 * cityCode, toUserName, solve and count from it to fill a row.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Question implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Expose
	public int id;
	
	@Expose
	public String avatar;
	
	/**
	 * 品牌
	 */
	@Expose
	public String series;
	
	@Expose
	public String userName;
	
	/**
	 * The list adapter compares this with 1: a value of 1 picks the male icon, and any other value
	 * picks the female icon.
	 */
	@Expose
	public int sex ;
	
	@Expose
	public String content;
	
	@Expose
	public String cityCode;
	
	@Expose
	public String createTime;
	
	@Expose
	public int collectTimes;
	
	@Expose
	public String Brand_Series_type;
	
	@Expose
	public String Brand_logo_name;
	
	/**
	 * 关注数
	 */
	@Expose
	public int total;
	
	/**
	 * 回复数
	 */
	@Expose
	public int count;
	
	/**
	 * 2 为未解决，其他为已解决
	 */
	@Expose
	public int solve;
	
	/**
	 * 回复者姓名
	 */
	@Expose
	public String toUserName;
	
	@Expose
	public int userId;
	
	@Expose
	public String pic;
	
	@Expose
	public String pic_width;
	
	@Expose
	public String pic_height;
	
	@Expose
	public int is_public;

	/**
	 * Leaves out toUserName, userId, pic, its width and height, and is_public, so log output does
	 * not show them.
	 */
	@Override
	public String toString() {
		return "Question [id=" + id + ", avatar=" + avatar + ", series="
				+ series + ", userName=" + userName + ", sex=" + sex
				+ ", content=" + content + ", cityCode=" + cityCode
				+ ", createTime=" + createTime + ", collectTimes="
				+ collectTimes + ", Brand_Series_type=" + Brand_Series_type
				+ ", Brand_logo_name=" + Brand_logo_name + ", total=" + total
				+ ", count=" + count + ", solve=" + solve + "]";
	}

}
