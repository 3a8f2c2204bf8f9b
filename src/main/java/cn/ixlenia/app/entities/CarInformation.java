/*
 * One process-wide, serializable set of car details for the current user: plate number and type,
 * engine and frame numbers, licence and file data, and brand and series. The class creates exactly
 * one instance when it is loaded and hands it out through getInstance. The fields are public and
 * mutable, so a write from any caller is seen by every other caller.
 */
package cn.ixlenia.app.entities;

import java.io.Serializable;

public class CarInformation implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Eagerly built when the class loads, so getInstance never returns null.
	 */
	private static CarInformation carInfo = new CarInformation();
	
	/**
	 * The private constructor keeps other code from calling new, which makes this shared object
	 * the only one built in this class.
	 */
	private CarInformation(){}
	
	public static CarInformation getInstance(){
		return carInfo;
	}

	public String m_user_id; //用户ID
	public String mobile; //用户mobile
	public String Mobile_car_hphm;// 号牌号码
	public String Mobile_car_hpzl;// 号牌种类
	public String Mobile_car_engine;// 发动机号
	public String Mobile_car_frame;// 车架号
	public String Mobile_car_Driving_license;// 行驶证可显示字段
	public String Mobile_car_File_number;// 档案编号
	public String Brand_logo_url;// 品牌logo
	public String Brand_Series;// 车系
	public String Brand_Series_type;// 车型款式
	public String enable; 
	public String njsj;
	public String days;
	/**
	 * Prints every public field in declaration order; a field that was never set prints as "null".
	 */
	@Override
	public String toString() {
		return "CarInformation [m_user_id=" + m_user_id + ", mobile=" + mobile
				+ ", Mobile_car_hphm=" + Mobile_car_hphm + ", Mobile_car_hpzl="
				+ Mobile_car_hpzl + ", Mobile_car_engine=" + Mobile_car_engine
				+ ", Mobile_car_frame=" + Mobile_car_frame
				+ ", Mobile_car_Driving_license="
				+ Mobile_car_Driving_license + ", Mobile_car_File_number="
				+ Mobile_car_File_number + ", Brand_logo_url=" + Brand_logo_url
				+ ", Brand_Series=" + Brand_Series + ", Brand_Series_type="
				+ Brand_Series_type + ", enable=" + enable + ", njsj=" + njsj
				+ ", days=" + days + "]";
	}
	
	
	
}
