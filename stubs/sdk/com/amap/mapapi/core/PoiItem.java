/*
 * Stand-in for the AMap SDK's PoiItem: a place a PoiSearch finds, with its id and phone number;
 * the title is its name (toString) and the snippet its address.
 */
package com.amap.mapapi.core;

public class PoiItem extends OverlayItem {
	private final String poiId;
	private final String tel;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet, String tel) {
		super(point, title, snippet);
		this.poiId = poiId;
		this.tel = tel;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getTel() {
		return tel;
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
