/*
 * Stand-in for the AMap SDK's MyLocationOverlay: the device's own position on a MapView, taken
 * from Android's LocationManager (the newest last known location of its providers) when it is
 * enabled. The Runnables given to runOnFirstFix run once that first position is known.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableMyLocation() {
		Location best = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			for (String provider : manager.getProviders(true)) {
				Location location;
				try {
					location = manager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					location = null;
				}
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		}
		if (best == null) {
			return false;
		}
		myLocation = new GeoPoint((int) (best.getLatitude() * 1E6), (int) (best.getLongitude() * 1E6));
		List<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
		firstFixTasks.clear();
		for (Runnable task : tasks) {
			task.run();
		}
		return true;
	}

	public void disableMyLocation() {
		// Positions are read only when enabled, so there is nothing to stop.
	}

	/**
	 * Runs the task now when a position is known, else once the first one is.
	 */
	public boolean runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
			return true;
		}
		firstFixTasks.add(task);
		return false;
	}
}
