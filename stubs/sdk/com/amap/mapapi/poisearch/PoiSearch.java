/*
 * Stand-in for the AMap SDK's PoiSearch: a search for places by keyword and category within a
 * circle, asked of AMap's place service (its stand-in is in stubs/server: SdkRoutes), which
 * answers the places nearest first.
 */
package com.amap.mapapi.poisearch;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final String SERVICE = "http://amap.example/place/around";

	private final Query query;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public PoiPagedResult searchPOI() throws AMapException {
		// The query's city is never sent: unlike AMap, where the city narrows the search, this
		// stub's results depend only on the keyword, the category and the bound's circle.
		String url = SERVICE + "?keyword=" + encode(query.keyword) + "&category=" + encode(query.category)
				+ "&lat=" + bound.center.getLatitudeE6() + "&lon=" + bound.center.getLongitudeE6()
				+ "&radius=" + bound.radius;
		List<Place> places;
		try (InputStream in = new URL(url).openStream()) {
			places = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
					new TypeToken<List<Place>>() {
					}.getType());
		} catch (IOException e) {
			throw new AMapException("Place search failed: " + e.getMessage());
		}
		List<PoiItem> items = new ArrayList<PoiItem>();
		for (Place p : places) {
			items.add(new PoiItem(p.id, new GeoPoint((int) (p.lat * 1E6), (int) (p.lon * 1E6)), p.name, p.address, p.tel));
		}
		return new PoiPagedResult(items);
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** A place as the service answers it. */
	private static class Place {
		String id;
		String name;
		String address;
		String tel;
		double lat;
		double lon;
	}

	public static class Query {
		final String keyword;
		final String category;
		final String city;

		public Query(String keyword, String category) {
			this(keyword, category, null);
		}

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}
	}

	/**
	 * A circle of radius metres round center.
	 */
	public static class SearchBound {
		final GeoPoint center;
		final int radius;

		public SearchBound(GeoPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}
}
