/*
 * Stand-in for the Baidu location SDK's BDLocation: a position found by a LocationClient, with the
 * kind of fix (getLocType) and, when an address was asked for and the host's Geocoder knows one,
 * its address parts. A BDLocation without a position has the type TypeNone.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeOffLineLocationNetworkFail = 68;
	public static final int TypeNetWorkLocation = 161;

	int locType = TypeNone;
	String time;
	double latitude;
	double longitude;
	float speed;
	int satelliteNumber;
	String province;
	String city;
	String district;
	String street;
	String streetNumber;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	/**
	 * The time of the fix, "yyyy-MM-dd HH:mm:ss".
	 */
	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The speed in metres per second.
	 */
	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
