/*
 * Mirrors the user profile returned as JSON: identity, city, membership and login flags. It also
 * holds three car entries, an unsuffixed one plus slots suffixed 1 and 2, each with carNo,
 * carEengine and carColor fields.
 */
package cn.ixlenia.app.entities;

import com.google.gson.annotations.Expose;

public class User {	
	public User(){}
	
	@Expose
	public String userName;
	@Expose
	public String userPic;
	@Expose
	public String mobile;
	@Expose
	public String carEengine;
	@Expose
	public String carNo;
	@Expose
	public String sex;
	/**
	 * An int flag rather than a boolean, so a numeric JSON value maps onto it directly.
	 */
	@Expose
	public int islogin;
	@Expose
	public String Brand_Series;
	@Expose
	public String Brand_Series_type;
	@Expose
	public String Brand_logo_name;
	
	@Expose
	public String Manufacturer_logo_name;
	
	@Expose
	public String gid;
	@Expose
	public String var2;
	@Expose
	public String id;
	/**
	 * 4s 标识 默认值为1 原数据返回为0
	 */
	@Expose
	public String default1;
	@Expose
	public int is_public;// 1如果为1说明此用户不是普通用户 也不是关注用户，就是4s普通用户
	
	@Expose
	public String subid;
	@Expose
	public String error;
	@Expose
	public String cityCode;
	@Expose
	public String cityname;
	@Expose
	public int authcode;
	@Expose
	public int vipState;
	@Expose
	public String multiple;//会员类型	
	@Expose
	public String illegal_updatetime;

	@Expose
	public int isUpdate1;
	@Expose
	public int isUpdate2;

	@Expose
	public String carNo1;
	@Expose
	public String carEengine1;
	@Expose
	public String carColor1;

	@Expose
	public String carNo2;
	@Expose
	public String  carEengine2;
	@Expose
	public String carColor2;
	
	@Expose
	public String carColor;
	
}
