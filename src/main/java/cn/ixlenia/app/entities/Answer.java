/*
 * Holds one answer as received through Gson: author name, id, avatar and sex, reply target,
 * content, question id, series, city code and a total count. Every field carries @Expose, so Gson
 * fills all of them even when it is built to skip unmarked fields.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class Answer {

	@Expose 
	public String id;
	
	@Expose 
	public String avatar;
	
	@Expose 
	public String series;
	
	@Expose 
	public String userName;
	
	@Expose 
	public String userId;
	
	@Expose 
	public String createTime;
	
	@Expose 
	public String toUserName;			
	
	@Expose 
	public String content;			
	
	@Expose 
	public String questionId;				
	
	@Expose 
	public int sex;	
	
	@Expose
	public int total;

	@Expose
	public String cityCode;
	
}
