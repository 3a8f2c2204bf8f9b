/*
 * Stand-in for the AMap SDK's Route: the route between two points, here the straight leg from the
 * start to the end, whose length is the great-circle distance between them.
 */
package com.amap.mapapi.route;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;

import java.util.ArrayList;
import java.util.List;

public class Route {
	private final GeoPoint startPos;
	private final GeoPoint targetPos;

	private Route(GeoPoint startPos, GeoPoint targetPos) {
		this.startPos = startPos;
		this.targetPos = targetPos;
	}

	/**
	 * The routes from fromAndTo's start to its end, for any mode: the one straight leg.
	 */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode)
			throws AMapException {
		if (fromAndTo.from == null || fromAndTo.to == null) {
			throw new AMapException("A route needs a start and an end point");
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.from, fromAndTo.to));
		return routes;
	}

	public GeoPoint getStartPos() {
		return startPos;
	}

	public GeoPoint getTargetPos() {
		return targetPos;
	}

	/**
	 * The length in metres.
	 */
	public int getLength() {
		return Math.round(MapController.calculateDistance(startPos, targetPos));
	}

	@Override
	public String toString() {
		return "Route [" + startPos + " -> " + targetPos + ", " + getLength() + " m]";
	}

	public static class FromAndTo {
		final GeoPoint from;
		final GeoPoint to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}
}
