/*
 * Projects the fixed GeoPoint to screen pixels on each map draw and paints the bitmap, then the
 * text above it.
 */
package cn.ixlenia.app.widget.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

/**
 * Draws one place on the map: the bitmap with its bottom centre on the point, and the text above it.
 */
public class MyLocationOverlay extends Overlay {

	private GeoPoint mPoint;
	private Bitmap mBitmap;
	private String mText;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(Context context, GeoPoint point, Bitmap bitmap, String text) {
		mPoint = point;
		mBitmap = bitmap;
		mText = text;
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 14 scaled by screen density, so 21 px at density 1.5.
		mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (shadow) {
			// The shadow pass draws nothing, so the marker is painted once per frame.
			return;
		}
		Point p = mapView.getProjection().toPixels(mPoint, null);
		int top = p.y;
		if (mBitmap != null) {
			// With no bitmap, top stays on the point and the text sits right above it.
			top -= mBitmap.getHeight();
			canvas.drawBitmap(mBitmap, p.x - mBitmap.getWidth() / 2f, top, mPaint);
		}
		if (mText != null) {
			// The baseline is raised by the descent, so descenders end at the bitmap's top edge.
			canvas.drawText(mText, p.x, top - mPaint.descent(), mPaint);
		}
	}
}
