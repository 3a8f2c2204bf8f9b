/*
 * Puts a map marker on each ad shop whose latitude and longitude parse as numbers, and opens that
 * shop's detail screen when its marker is tapped. The constructor builds the items first and then
 * calls populate(), after which the base overlay reads them through size() and createItem().
 * itemShops is filled in step with GeoList, so a tapped index finds its own shop even when shops
 * with bad coordinates were skipped.
 */
package cn.ixlenia.app.widget.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import cn.ixlenia.app.entities.MapAdShop;
import cn.ixlenia.app.faqs.MapQuestionCircle;
import cn.ixlenia.app.ui.ShopV;
import cn.ixlenia.app.util.Log;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class MapCircleAdShopOverItem extends ItemizedOverlay<OverlayItem> {

	private static String TAG = "NearUserOverItem";
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>(); // 存放mPoint坐标集合
	private Context mContext;
	private Drawable iconMarker;
	private List<MapAdShop> nearAdShop;
	private List<MapAdShop> itemShops = new ArrayList<MapAdShop>(); // shop for each entry of GeoList

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param markerIcon
	 *            样式
	 */
	public MapCircleAdShopOverItem(Context context, Drawable markerIcon,
			List<MapAdShop> shopList) {
		// 调用父类的构造方法,传入一个比布默认值,就是传入跟图层的的centerbottem设置成一样 默认的就是中心点 中间底部...
		super(boundCenterBottom(markerIcon));
		this.iconMarker = markerIcon;
		this.mContext = context;
		this.nearAdShop = shopList;
		// The items must exist before populate(), which asks for size() and createItem().
		uer2Overlay();
		populate();

	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// 调用父类的方法绘制图层
		super.draw(canvas, mapView, shadow);
		// 设置标注的图标
		boundCenterBottom(iconMarker);
	}

	public void uer2Overlay() {
		for (MapAdShop as : nearAdShop) {
			// 解析客户端启动回来的经纬度

			try {
				double lat = Double.valueOf(as.Business_Latitude_new).doubleValue();
				double lon = Double.valueOf(as.Business_Longitude_new).doubleValue();
				// Degrees become integer microdegrees, e.g. 39.9 becomes 39900000; the cast
				// truncates any remaining fraction.
				int latit = (int) (lat * 1E6);
				int loti = (int) (lon * 1E6);
				GeoPoint mp = new GeoPoint(latit, loti);
				GeoList.add(new OverlayItem(mp, null, null));
				itemShops.add(as);
			} catch (Exception e) {
				// A null or non-numeric coordinate adds neither a marker nor a shop, so the two
				// lists stay aligned.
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
		// 得到坐标点
		MapAdShop as = itemShops.get(i);
		GeoPoint pt = new GeoPoint(GeoList.get(i).getPoint().getLatitudeE6(),
				GeoList.get(i).getPoint().getLongitudeE6());

		// Centres the map through the controller held statically by MapQuestionCircle, then opens
		// ShopV with the shop id passed as a string.
		MapQuestionCircle.mMapController.animateTo(pt);
        Intent it=new Intent(mContext, ShopV.class);
        it.putExtra("Business_id", as.Business_id+"");
        mContext.startActivity(it);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		return super.onTap(point, mapView);
	}
}
