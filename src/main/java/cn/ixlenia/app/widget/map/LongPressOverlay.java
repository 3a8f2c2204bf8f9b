package cn.ixlenia.app.widget.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the point the user long-pressed on the map with the given marker.
 */
public class LongPressOverlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

	public LongPressOverlay(Drawable marker, Context context) {
		super(boundCenterBottom(marker));
		populate();
	}

	public void addOverlayItem(OverlayItem item) {
		GeoList.add(item);
		// populate() reads size() and createItem(), so it runs after every change to GeoList.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}
}
