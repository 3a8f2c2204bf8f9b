package cn.ixlenia.app.cache;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Local copy of a traffic-law document: MotorVehicleList stores id, type, title and the
 * time it was saved (seconds); DocumentDetail fills in the four text sections.
 */
public class CarDocDetail {
	private int id;
	private int type;
	private String title;
	private long updateTime;
	private String xycl;
	private String ywlc;
	private String zzfg;
	private String zzsx;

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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public String getXycl() {
		return xycl;
	}
	public void setXycl(String xycl) {
		this.xycl = xycl;
	}
	public String getYwlc() {
		return ywlc;
	}
	public void setYwlc(String ywlc) {
		this.ywlc = ywlc;
	}
	public String getZzfg() {
		return zzfg;
	}
	public void setZzfg(String zzfg) {
		this.zzfg = zzfg;
	}
	public String getZzsx() {
		return zzsx;
	}
	public void setZzsx(String zzsx) {
		this.zzsx = zzsx;
	}
}
