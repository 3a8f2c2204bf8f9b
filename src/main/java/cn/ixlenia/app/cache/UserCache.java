/*
 * Plain persistent record of one signed-in user: profile and city fields, a primary car held in
 * carNo, carColor and carEengine, two extra car slots with suffixes 1 and 2, and an error text.
 * The afinal sqlite mapping stores it with cid as its identifier column. Every other member is a
 * getter or setter that reads or writes one field unchanged, with no checks, so null strings and
 * zero ints pass straight through. The field names match the fields MobileUser copies in
 * convertToThis. MobileUser also carries is_public, var2, multiple, illegal_updatetime and
 * authcode, which have no place here, so they do not survive a round trip through this record.
 */
package cn.ixlenia.app.cache;

import net.tsz.afinal.annotation.sqlite.Id;

public class UserCache {
	private String userName;
	private String sex;
	/**
	 * Unset ints such as vipState, islogin, isUpdate1, isUpdate2 and cid read as 0, so 0 cannot be
	 * told apart from a value that was never set.
	 */
	private int vipState;
	private String cityCode;
	private String cityname;
	private String gid;
	private int islogin;
	private String mobile;
	private String id;
	private String userPic;
	private String Manufacturer_logo_name;
	private String Brand_Series_type;
	private String Brand_Series;
	private String Brand_logo_name;
	private String carNo;
	private String carColor;
	private String carEengine;
	private String carNo1;
	private String carColor1;
	private int isUpdate1;
	private String carEengine1;
	private String carNo2;
	private String carColor2;
	private int isUpdate2;
	private String carEengine2;
	/**
	 * In MobileUser.convertToThis, "1" or "2" here selects which numbered slot becomes the primary
	 * car; this class only stores the string.
	 */
	private String default1;
    private String subid;
	private String error;
	
	@Id(column = "cid")
	private int cid;
	
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public int getVipState() {
		return vipState;
	}
	public void setVipState(int vipState) {
		this.vipState = vipState;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public int getIslogin() {
		return islogin;
	}
	public void setIslogin(int islogin) {
		this.islogin = islogin;
	}

    public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserPic() {
		return userPic;
	}
	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
	public String getManufacturer_logo_name() {
		return Manufacturer_logo_name;
	}
	public void setManufacturer_logo_name(String manufacturer_logo_name) {
		// The parameter differs from the field only in its first letter's case, and Java names are
		// case-sensitive, so this bare assignment writes the field without needing this.
		Manufacturer_logo_name = manufacturer_logo_name;
	}
	public String getBrand_Series_type() {
		return Brand_Series_type;
	}
	public void setBrand_Series_type(String brand_Series_type) {
		Brand_Series_type = brand_Series_type;
	}
	public String getBrand_Series() {
		return Brand_Series;
	}
	public void setBrand_Series(String brand_Series) {
		Brand_Series = brand_Series;
	}
	public String getBrand_logo_name() {
		return Brand_logo_name;
	}
	public void setBrand_logo_name(String brand_logo_name) {
		Brand_logo_name = brand_logo_name;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getCarEengine() {
		return carEengine;
	}
	public void setCarEengine(String carEengine) {
		this.carEengine = carEengine;
	}
	public String getCarNo1() {
		return carNo1;
	}
	public void setCarNo1(String carNo1) {
		this.carNo1 = carNo1;
	}
	public String getCarColor1() {
		return carColor1;
	}
	public void setCarColor1(String carColor1) {
		this.carColor1 = carColor1;
	}
	public int getIsUpdate1() {
		return isUpdate1;
	}
	public void setIsUpdate1(int isUpdate1) {
		this.isUpdate1 = isUpdate1;
	}
	public String getCarEengine1() {
		return carEengine1;
	}
	public void setCarEengine1(String carEengine1) {
		this.carEengine1 = carEengine1;
	}
	public String getCarNo2() {
		return carNo2;
	}
	public void setCarNo2(String carNo2) {
		this.carNo2 = carNo2;
	}
	public String getCarColor2() {
		return carColor2;
	}
	public void setCarColor2(String carColor2) {
		this.carColor2 = carColor2;
	}
	public int getIsUpdate2() {
		return isUpdate2;
	}
	public void setIsUpdate2(int isUpdate2) {
		this.isUpdate2 = isUpdate2;
	}
	public String getCarEengine2() {
		return carEengine2;
	}
	public void setCarEengine2(String carEengine2) {
		this.carEengine2 = carEengine2;
	}
	
	
	public String getDefault1() {
		return default1;
	}
	public void setDefault1(String default1) {
		this.default1 = default1;
	}
	public String getSubid() {
		return subid;
	}
	public void setSubid(String subid) {
		this.subid = subid;
	}
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
		
	/**
	 * Builds a one-line dump in declaration order; a null field prints as "null", and cid is left
	 * out, so two stored rows can print the same text.
	 */
	@Override
	public String toString() {
		return "UserCache [userName=" + userName + ", sex=" + sex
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
				+ ", default1=" + default1 + ", subid=" + subid + ", error="
				+ error + "]";
	}
	
	
}
