/*
 * Stand-in for the AMap SDK's PoiPagedResult: the places a PoiSearch found, in pages of 20
 * numbered from 1.
 */
package com.amap.mapapi.poisearch;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {
	private static final int PAGE_SIZE = 20;

	private final List<PoiItem> items;

	PoiPagedResult(List<PoiItem> items) {
		this.items = items;
	}

	public int getPageCount() {
		return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	public List<PoiItem> getPage(int page) throws AMapException {
		if (page < 1 || page > getPageCount()) {
			throw new AMapException("No page " + page + " of " + getPageCount());
		}
		int from = (page - 1) * PAGE_SIZE;
		return new ArrayList<PoiItem>(items.subList(from, Math.min(from + PAGE_SIZE, items.size())));
	}
}
