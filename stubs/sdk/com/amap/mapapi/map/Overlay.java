/*
 * Stand-in for the AMap SDK's Overlay: a layer of a MapView (MapView.getOverlays()). The MapView
 * draws each overlay over the map and offers each a tap, topmost first, until one takes it.
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;

import com.amap.mapapi.core.GeoPoint;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true when this overlay handled the tap at point.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
