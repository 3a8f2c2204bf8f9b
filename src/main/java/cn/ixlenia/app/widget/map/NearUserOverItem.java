/*
 * Places a marker for each nearby user with parseable coordinates and, on a tap, fills and shows a
 * popup view held statically by ShopComment. The popup is anchored at the marker and centred
 * there, and any tap on the map hides it. geoUsers grows in step with GeoList, so a tap index maps
 * straight to its user. The constructor creates the items before populate(). onTap relies on
 * ShopComment.mMapView, mPopView and mMapController being set before any marker is tapped.
 */
package cn.ixlenia.app.widget.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.NearUser;
import cn.ixlenia.app.ui.ShopComment;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.Log;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class NearUserOverItem extends ItemizedOverlay<OverlayItem> {

	private static String TAG = "NearUserOverItem";
    private List<OverlayItem> GeoList = new ArrayList<OverlayItem>(); // 存放mPoint坐标集合
	private Context mContext;
	private Drawable marker;
	private List<NearUser> nearUsers;
	private List<NearUser> geoUsers = new ArrayList<NearUser>(); // users whose markers are in GeoList, same order
	private AsyncImageLoader asyncImageLoader;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param markerIcon
	 *            样式
	 */
	public NearUserOverItem(Context context, Drawable markerIcon,
			List<NearUser> userList) {
		// 调用父类的构造方法,传入一个比布默认值,就是传入跟图层的的centerbottem设置成一样 默认的就是中心点 中间底部...
		super(boundCenterBottom(markerIcon));
		this.marker = markerIcon;
		this.mContext = context;
		this.nearUsers = userList;
		uer2Overlay();
		populate();

	}

	public void uer2Overlay() {
		for (NearUser nu : nearUsers) {
			// 解析客户端启动回来的经纬度

			try {
				double lat = Double.valueOf(nu.Mobile_user_Latitude)
						.doubleValue();
				double lon = Double.valueOf(nu.Mobile_user_Longitude)
						.doubleValue();
				// Degrees times 1E6, cast to int, give microdegrees, e.g. 121.47 becomes
				// 121470000.
				int latit = (int) (lat * 1E6);
				int loti = (int) (lon * 1E6);
				GeoPoint mp = new GeoPoint(latit, loti);
				GeoList.add(new OverlayItem(mp, null, null));
				// Added only after its point parses, so a user with bad coordinates has neither a
				// marker nor a geoUsers entry.
				geoUsers.add(nu);
			} catch (Exception e) {
				Log.e(TAG, "geopoint  convent error");
				e.printStackTrace();
			}

		}
	}

	/**
	 * 初始化marker图标，根据性别不同初始化不同的图标
	 * 
	 * @param sex
	 * @return
	 */
	private Drawable initMarkerIcon(String sex) {
		// Sex "0" gets the female icon; any other value, null included, gets the male one. Bounds
		// are set to the drawable's intrinsic size.
		Drawable marker;
		if ("0".equals(sex)) {
			marker = mContext.getResources().getDrawable(R.drawable.map_femal);
		} else {
			marker = mContext.getResources().getDrawable(R.drawable.map_male);
		}
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		return marker;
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
		// 显示一个泡泡view
		NearUser nu = geoUsers.get(i);
		GeoPoint pt = new GeoPoint(GeoList.get(i).getPoint().getLatitudeE6(),
				GeoList.get(i).getPoint().getLongitudeE6());

		// Moves the popup to the tapped point, horizontally centred and resting on it by its
		// bottom edge.
		ShopComment.mMapView.updateViewLayout(ShopComment.mPopView,
				new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, pt, Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM));

		// 设置泡泡显示
		ShopComment.mPopView.setVisibility(View.VISIBLE);

		// 设置用户名
		TextView name = (TextView) ShopComment.mPopView
				.findViewById(R.id.pop_name);
		if (!TextUtils.isEmpty(nu.userName))
			name.setText(nu.userName);
		// 设置汽车品牌
		TextView carserie = (TextView) ShopComment.mPopView
				.findViewById(R.id.pop_cars_series);
		if(nu.series!=null)
		carserie.setText(nu.series);
		// 设置用户日期
		TextView time = (TextView) ShopComment.mPopView
				.findViewById(R.id.pop_time);
		// Unlike name and series, the time field is set without a null check.
		time.setText(nu.changetime);

		// 设置用户头像
		ImageView avatar = (ImageView) ShopComment.mPopView
				.findViewById(R.id.pop_avatar);
		// 添加动画效果
		LinearLayout contentlayout = (LinearLayout) ShopComment.mPopView
				.findViewById(R.id.hot_popview_layout);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.map_tag_left_in);
		contentlayout.startAnimation(animation);

		// With an empty avatar the image view is left as it was. Otherwise the SD card cache is
		// tried first, then a download and save, and the default avatar is shown if both yield
		// nothing.
		if (!TextUtils.isEmpty(nu.avatar)) {
			// 如果不为空，则读取头像并显示
			asyncImageLoader = new AsyncImageLoader();
			Drawable _avatar = null;
			String avatorFileDir = "chebian/car/brand";
			String avatarUri = nu.avatar;
			// The cache file name is the URI's last path segment, e.g. ".../img/u42.png" gives
			// "u42.png".
			String avatorFileName = avatarUri
					.substring(avatarUri.lastIndexOf("/") + 1);
			_avatar = asyncImageLoader.readSDPicture(avatorFileDir,
					avatorFileName);
			if (_avatar != null) {
				avatar.setImageDrawable(_avatar);
			} else {
				try {
					_avatar = asyncImageLoader.saveSDPicture(avatarUri,
							avatorFileDir, avatorFileName);
				} catch (Exception e) {
				}
				if (_avatar != null) {
					avatar.setImageDrawable(_avatar);
				} else {
					avatar.setImageResource(R.drawable.comment_default_avatar);
				}
			}
		}

		ShopComment.mMapController.animateTo(pt);
		return true;
	}

	/**
	 * Every map tap hides the popup before the base handling runs.
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		//隐藏泡泡
		ShopComment.mPopView.setVisibility(View.GONE);

		return super.onTap(point, mapView);
	}

}
