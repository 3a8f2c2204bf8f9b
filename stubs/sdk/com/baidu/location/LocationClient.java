/*
 * Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager.
 * start() and requestLocation() look up the newest last known location of the enabled providers
 * (GPS only when the option opens it; see LocationClientOption) and deliver it as a BDLocation to
 * every registered listener on the main thread: a GPS fix as TypeGpsLocation, any other as
 * TypeNetWorkLocation, and no location as a BDLocation of TypeNone. With the address type "all"
 * the host's Geocoder fills in the address. A scan span of 1000 ms or more repeats the delivery until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.removeCallbacks(this);
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public void requestLocation() {
		if (started) {
			handler.post(deliver);
		}
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		Location location = lastKnownLocation();
		if (location == null) {
			return result;
		}
		result.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
		result.latitude = location.getLatitude();
		result.longitude = location.getLongitude();
		result.speed = location.getSpeed();
		if (location.getExtras() != null) {
			result.satelliteNumber = location.getExtras().getInt("satellites");
		}
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					result.province = address.getAdminArea();
					result.city = address.getLocality();
					result.district = address.getSubLocality();
					result.street = address.getThoroughfare();
					result.streetNumber = address.getSubThoroughfare();
					result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
				}
			} catch (IOException e) {
				// No address: the position alone is delivered.
			}
		}
		return result;
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		List<String> providers = new ArrayList<String>(manager.getProviders(true));
		if (!option.openGps) {
			providers.remove(LocationManager.GPS_PROVIDER);
		} else if (option.priority == LocationClientOption.GpsFirst && providers.contains(LocationManager.GPS_PROVIDER)) {
			Location gps = lastKnownLocation(manager, LocationManager.GPS_PROVIDER);
			if (gps != null) {
				return gps;
			}
		}
		Location best = null;
		for (String provider : providers) {
			Location location = lastKnownLocation(manager, provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	private static Location lastKnownLocation(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		}
	}
}
