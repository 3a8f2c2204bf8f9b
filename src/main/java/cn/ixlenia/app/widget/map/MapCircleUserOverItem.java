/*
 * Builds marker items from each user's last latitude and longitude, skipping users whose values
 * fail to parse. geoUserIndexes records, for each item, that user's position in the caller's list.
 * Items are created in the constructor before populate(), and onTap calls the OnOverItemClick
 * listener without a null check, so it must be set through setPopClick before any marker is
 * tapped.
 */
package cn.ixlenia.app.widget.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.ixlenia.app.entities.MapCircleUser;
import cn.ixlenia.app.faqs.MapQuestionCircle;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.Log;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay with one marker per circle user. A tap centres the map and passes the user's index
 * in the user list to the OnOverItemClick listener.
 */
public class MapCircleUserOverItem extends ItemizedOverlay<OverlayItem> {

	private static String TAG = "NearUserOverItem";
	private Context mContext;
    private List<OverlayItem> GeoList = new ArrayList<OverlayItem>(); // 存放mPoint坐标集合
	private Drawable maleMarker;
	private List<MapCircleUser> nearUsers;
	/**
	 * Parallel to GeoList, e.g. users 0, 1 and 2 with user 1 unparseable give two items and
	 * indexes [0, 2].
	 */
	private List<Integer> geoUserIndexes = new ArrayList<Integer>(); // nearUsers index of each GeoList entry
	private OnOverItemClick ooic;
	private OnPopClickListender opcl;
	private AsyncImageLoader asyncImageLoader;
	private Drawable femalMarker;
	public interface OnPopClickListender{
		public void onclick(View view,int index);
	}
	public interface OnOverItemClick{
		public void onclick(int index);
	}
	private void initMarker() {
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param markerIcon
	 *            样式
	 */
	public MapCircleUserOverItem(Context context, Drawable markerIcon,
			List<MapCircleUser> userList) {
		// 调用父类的构造方法,传入一个比布默认值,就是传入跟图层的的centerbottem设置成一样 默认的就是中心点 中间底部...
		super(boundCenterBottom(markerIcon));
		this.maleMarker = markerIcon;
		this.mContext = context;
		this.nearUsers = userList;
		uer2Overlay();
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// 调用父类的方法绘制图层
		super.draw(canvas, mapView, shadow);
		// 设置标注的图标
		for(MapCircleUser nu:nearUsers){
			boolean ismale="1".equals(nu.sex);
		}
		boundCenterBottom(maleMarker);
	}
	public void setPopClick(OnPopClickListender opcl){
		this.opcl=opcl;
	}
	/**
	 * The overload is chosen by argument type; this one sets the listener that onTap calls.
	 */
	public void setPopClick(OnOverItemClick ooic){
		this.ooic=ooic;
	}


	public void uer2Overlay() {
		// Starts at -1 and increments at the top of the loop, so n is the current user's position
		// even when parsing fails and no item is added.
		int n = -1;
		for (MapCircleUser nu : nearUsers) {
			n++;
			// 解析客户端启动回来的经纬度

			try {
				double lat = Double.valueOf(nu.lastLatitude).doubleValue();
				double lon = Double.valueOf(nu.lastLongitude).doubleValue();
				// Converts degrees to integer microdegrees, e.g. 31.23 becomes 31230000,
				// truncating the rest.
				int latit = (int) (lat * 1E6);
				int loti = (int) (lon * 1E6);
				GeoPoint mp = new GeoPoint(latit, loti);
				GeoList.add(new OverlayItem(mp, null, null));
				geoUserIndexes.add(n);
			} catch (Exception e) {
				Log.e(TAG, "geopoint  convent error");
				e.printStackTrace();
			}

		}
	}

	@Override
	protected int getIndexToDraw(int arg0) {
		return super.getIndexToDraw(arg0);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		// 修改图层位置
		setFocus(GeoList.get(i));
		MapCircleUser nu = nearUsers.get(geoUserIndexes.get(i));
		final GeoPoint pt = new GeoPoint(GeoList.get(i).getPoint()
				.getLatitudeE6(), GeoList.get(i).getPoint().getLongitudeE6());
		// The listener receives the index in nearUsers, not a user id.
		ooic.onclick(geoUserIndexes.get(i));
		// Centres on the tapped point through the controller held statically by MapQuestionCircle.
		MapQuestionCircle.mMapController.animateTo(pt);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		return super.onTap(point, mapView);
	}

}
