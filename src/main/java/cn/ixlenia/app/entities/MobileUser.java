/*
 * Keeps the profile of the current mobile user in one shared, serializable instance of User.
 * convertToThis fills it from a User and also works out the active car. clean empties every field
 * that convertToThis writes. Because getInstance always hands back the same object, a
 * convertToThis call or a clean call is seen at once by every caller holding it.
 */
package cn.ixlenia.app.entities;

import cn.ixlenia.app.util.StringUtil;

import java.io.Serializable;

public class MobileUser extends User implements Serializable{

	public static final long serialVersionUID = 1L;
	
	/**
	 * Built when the class loads; the private constructor below keeps it the only instance this
	 * class makes.
	 */
	private static MobileUser mobileUser = new MobileUser();
	
	private MobileUser(){}
	
	public static MobileUser getInstance(){
		return mobileUser;
	}
	
	
	/**
	 * Copies the profile, both car slots, default1, subid, update flags, points fields and
	 * authcode from user into this shared object. A null user throws NullPointerException on the
	 * first field read. The copy does not take user's own carNo, carColor or carEengine; the
	 * primary car is rebuilt from the numbered slots instead.
	 */
	public void convertToThis(User user){
		/** User 属性 */
		this.Brand_Series = user.Brand_Series;
		this.Brand_Series_type = user.Brand_Series_type;
		this.cityCode = user.cityCode;
		this.error = user.error;
		this.gid = user.gid;
		this.id = user.id;
		this.islogin = user.islogin;
		this.Manufacturer_logo_name = user.Manufacturer_logo_name;
		this.mobile = user.mobile;
		this.sex = user.sex;
		this.userName = user.userName;
		this.userPic = user.userPic;
		this.vipState = user.vipState;

		this.Brand_logo_name = user.Brand_logo_name;
		this.cityname = user.cityname;

		this.carColor1 = user.carColor1;
		this.carNo1 = user.carNo1;
		this.carEengine1 = user.carEengine1;
		this.carColor2 = user.carColor2;
		this.carNo2 = user.carNo2;
		this.carEengine2 = user.carEengine2;
		this.default1 = user.default1;
		this.is_public = user.is_public;
		// When StringUtil.empty reports no error, default1 picks the slot: for example default1
		// "2" with carNo2 "A1" sets carNo to "A1". Any other value, null included, leaves the
		// three primary car fields as they were before this call. A non-empty error clears them to
		// null.
		if (StringUtil.empty(user.error)) {
			// The literal comes first, so a null default1 gives false here instead of throwing.
			if ("1".equals(user.default1)) {
				this.carColor = user.carColor1;
				this.carEengine = user.carEengine1;
				this.carNo = user.carNo1;
			} else if ("2".equals(user.default1)) {
				this.carColor = user.carColor2;
				this.carEengine = user.carEengine2;
				this.carNo = user.carNo2;
			}
		} else {
			this.carColor = null;
			this.carEengine = null;
			this.carNo = null;
		}
		this.subid = user.subid;
		this.isUpdate1 = user.isUpdate1;//添加车辆标记1
		this.isUpdate2 = user.isUpdate2;//添加车辆标记2
		this.var2 = user.var2;//累计积分
		this.multiple = user.multiple;//积分倍率
		this.illegal_updatetime = user.illegal_updatetime;//违章更新时间
		this.authcode = user.authcode;
	}
	
	
	/**
	 * Resets each field convertToThis writes: strings become null, and the numeric fields islogin,
	 * vipState, isUpdate1, isUpdate2, is_public and authcode become 0. Call it when the user signs
	 * out so that stale values do not leak into the next convertToThis.
	 */
	public void clean(){
		Brand_Series=null;
		Brand_Series_type=null;
		carColor=null;
		carEengine=null;
		carNo=null;
		cityCode=null;
		error=null;
		gid=null;
		id=null;
		islogin=0;
		Manufacturer_logo_name=null;
		mobile=null;
		sex=null;
		userName=null;
		userPic=null;
		vipState=0;
		Brand_logo_name=null;
		cityname=null;
		carColor1 = null;
		carEengine1 = null;
		carNo1 = null;
		carColor2 = null;
		carEengine2 = null;
		carNo2 = null;
		default1 = null;
        subid = null;
    	isUpdate1=0;
    	isUpdate2=0;
    	is_public = 0;
    	var2 = null;
    	multiple = null;
    	illegal_updatetime = null;
    	authcode = 0;
}
	
	/**
	 * Dumps the copied fields, including var2, multiple and illegal_updatetime, but leaves
	 * authcode out.
	 */
	@Override
	public String toString() {
		return "MobileUser [userName=" + userName + ", sex=" + sex
				+ ", vipState=" + vipState + ", cityCode=" + cityCode
				+ ", cityname=" + cityname + ", gid=" + gid + ", islogin="
				+ islogin + ", mobile=" + mobile + ", id=" + id + ", userPic="
				+ userPic + ", Manufacturer_logo_name="
				+ Manufacturer_logo_name + ", Brand_Series_type="
				+ Brand_Series_type + ", Brand_Series=" + Brand_Series
				+ ", Brand_logo_name=" + Brand_logo_name + ", carNo=" + carNo
				+ ", carColor=" + carColor + ", carEengine=" + carEengine
				+ ", carNo1=" + carNo1 + ", carColor1=" + carColor1
				+ ", isUpdate1=" + isUpdate1 + ", carEengine1=" + carEengine1
				+ ", carNo2=" + carNo2 + ", carColor2=" + carColor2
				+ ", isUpdate2=" + isUpdate2 + ", carEengine2=" + carEengine2
				+ ", default1=" + default1 + ", subid=" + subid
				+ ", is_public=" + is_public + ", error=" + error + ", var2="
				+ var2 + ", multiple=" + multiple + ","
						+ "illegal_updatetime=" + illegal_updatetime + "]";
	}



	
}
