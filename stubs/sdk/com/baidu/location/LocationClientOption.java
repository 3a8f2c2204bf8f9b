/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient looks for the
 * position. The GPS provider is used only when GPS is opened, and with GpsFirst its fix wins over
 * newer ones of other providers; a scan span of 1000 ms or more repeats the lookup that often; the
 * address type "all" asks for the address parts. The coordinate type and the cache setting change
 * nothing in the stand-in.
 */
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;

	boolean openGps;
	int priority;
	int scanSpan;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		// Positions are handed on in the host's own coordinates.
	}

	public void disableCache(boolean disable) {
		// Each lookup reads the host's last known location afresh.
	}
}
