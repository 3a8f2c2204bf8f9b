/*
 * Holds one comment as delivered through Gson: source, purpose, type, origin and content, plus the
 * commenter's nickname, sex and avatar, a picture URL and the target's nickname.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class Comment {

	@Expose
	public String comment_source;			
												
	@Expose
	public String comment_purpose;			
												
	@Expose
	public String comment_type;			
													
	@Expose
	public String origin;			

	@Expose
	public String Business_comment_content;		
	
	public String id;			
	
	/**
	 * This is an int, so it reads 0 when the JSON omits it.
	 */
	@Expose
	public int total;			
	
	@Expose
	public String createtime;		
	
	@Expose
	public String source_pet_name;			
	
	@Expose
	public String source_sex;	
	
	@Expose
	public String source_avatar;	
	
	@Expose
	public String picurl;	 

	@Expose
	public String purpose_pet_name;	
	
	@Override
	public String toString() {
		return "Comment [id=" + id + ", Business_comment_content="
				+ Business_comment_content + ", comment_source="
				+ comment_source + ", comment_purpose=" + comment_purpose
				+ ", comment_type=" + comment_type + ", origin=" + origin
				+ ", createtime=" + createtime + ", source_pet_name="
				+ source_pet_name + ", source_sex=" + source_sex
				+ ", source_avatar=" + source_avatar + ", picurl=" + picurl
				+ ", purpose_pet_name=" + purpose_pet_name + ", total=" + total
				+ "]";
	}
	
	
	
}
