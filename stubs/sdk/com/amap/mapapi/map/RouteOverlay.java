/*
 * Stand-in for the AMap SDK's RouteOverlay: draws a Route on a MapView as a line from its start to
 * its end, with a dot at each end. Its points cannot be dragged, so a registered
 * RouteMessageHandler gets no events.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.mapapi.route.Route;

public class RouteOverlay extends Overlay {
	private final Route route;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Context context, Route route) {
		this.route = route;
		paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
		paint.setStrokeWidth(6);
	}

	public void enableDrag(boolean enable) {
		// Nothing to drag on the stand-in map.
	}

	public void registerRouteMessage(RouteMessageHandler handler) {
		// Nothing on the stand-in map raises route events.
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point start = mapView.getProjection().toPixels(route.getStartPos(), null);
		Point end = mapView.getProjection().toPixels(route.getTargetPos(), null);
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		canvas.drawCircle(start.x, start.y, 10, paint);
		canvas.drawCircle(end.x, end.y, 10, paint);
	}
}
