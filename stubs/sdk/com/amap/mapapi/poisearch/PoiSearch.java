/*
 * Stand-in for the AMap SDK's PoiSearch: a search for places by keyword and category within a
 * circle. The stand-in has no place data, so every search finds nothing (a result with no pages).
 */
package com.amap.mapapi.poisearch;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	private final Query query;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public PoiPagedResult searchPOI() throws AMapException {
		return new PoiPagedResult(new ArrayList<PoiItem>());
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
