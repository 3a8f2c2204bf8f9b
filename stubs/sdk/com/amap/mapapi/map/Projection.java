/*
 * Stand-in for the AMap SDK's Projection: converts between points on the earth and pixels of a
 * MapView, with the Web Mercator projection at the view's zoom (256 << zoom pixels round the
 * world) and the view's centre in the middle of the view.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = worldSize();
		GeoPoint center = mapView.center;
		out.x = (int) Math.round(x(point, world) - x(center, world) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(y(point, world) - y(center, world) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize();
		GeoPoint center = mapView.center;
		double px = x(center, world) + x - mapView.getWidth() / 2.0;
		double py = y(center, world) + y - mapView.getHeight() / 2.0;
		double lon = px / world * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0 * Math.PI * py / world)));
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private static double x(GeoPoint p, double world) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * world;
	}

	private static double y(GeoPoint p, double world) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}
}
