/*
 * A data holder for one cached question row: each field is a column with a plain getter and setter
 * and no checks. Nothing here parses, trims or validates values; they are stored and returned
 * exactly as set. cid, marked by @Id, is the local row key, kept apart from id, the question's own
 * number.
 */
package cn.ixlenia.app.cache;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Local copy of the last question list QuestionList showed (the fields of entities.Question
 * it keeps).
 */
public class QuestionCache {
	private int id;
	private String avatar;
	private String series;
	private String userName;
	private int sex;
	private String content;
	private String cityCode;
	/**
	 * Kept as text, unlike the long seconds CarDocDetail uses, so nothing here can compare it with
	 * MyTime.
	 */
	private String createTime;
	private int collectTimes;
	/**
	 * The capitalised, underscored field names are carried into the accessor names below
	 * unchanged.
	 */
	private String Brand_Series_type;
	private String Brand_logo_name;
	/**
	 * total and count are stored as given; nothing in this class relates them to each other or to
	 * the row count.
	 */
	private int total;
	private int count;

	/**
	 * Row key, mapped to column "cid"; id is the server's id and only a plain column.
	 */
	@Id(column = "cid")
	private int cid;

	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getCollectTimes() {
		return collectTimes;
	}
	public void setCollectTimes(int collectTimes) {
		this.collectTimes = collectTimes;
	}
	public String getBrand_Series_type() {
		return Brand_Series_type;
	}
	public void setBrand_Series_type(String Brand_Series_type) {
		this.Brand_Series_type = Brand_Series_type;
	}
	public String getBrand_logo_name() {
		return Brand_logo_name;
	}
	public void setBrand_logo_name(String Brand_logo_name) {
		this.Brand_logo_name = Brand_logo_name;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
