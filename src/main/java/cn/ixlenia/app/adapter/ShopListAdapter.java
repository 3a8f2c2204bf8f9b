/*
 * Binds a list of Shop entries to list rows, each showing the shop name, address, distance with a
 * "Km" suffix and an icon when isfavourable is "1". getView uses a holder: on first inflation the
 * four child views are looked up once and stored in a holder set as the row's tag, and a recycled
 * row gets its holder back from the tag.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.Shop;

import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter {

	private static String TAG = "ShopListAdapter";
	private ArrayList<Shop> shops;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row bound last.
	 */
	private ShopListItemHolder itemHolder;

	public ShopListAdapter(ArrayList<Shop> shops, Context context) {

		this.context = context;
		this.shops = shops;
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_list_item, null);
			itemHolder = new ShopListItemHolder();
			// The tag is what lets the else branch recover the same holder later without repeating
			// the findViewById lookups.
			convertView.setTag(itemHolder);
			itemHolder.shopName = (TextView) convertView
					.findViewById(R.id.sli_name_tv);
			itemHolder.shopAddress = (TextView) convertView
					.findViewById(R.id.sli_address_tv);
			itemHolder.distance = (TextView) convertView
					.findViewById(R.id.sli_distance_tv);
			itemHolder.activityIcon = (ImageView) convertView
					.findViewById(R.id.sli_preferential_tv);
		} else {
			itemHolder = (ShopListItemHolder) convertView.getTag();
		}
		Shop curShop = shops.get(position);
		// A null entry skips binding, so a recycled row keeps whatever it showed before.
		if (curShop != null) {
			Log.d("**********", curShop.Business_app);
			itemHolder.shopName.setText(curShop.Business_app);
			itemHolder.shopAddress.setText(curShop.Business_dress);
			// A distance of 2.5 is shown as "2.5Km".
			itemHolder.distance.setText(curShop.distance + "Km");
			// Calling equals on the literal means a null isfavourable counts as not favourable
			// instead of throwing.
			if ("1".equals(curShop.isfavourable)) {
				itemHolder.activityIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space, so the row layout stays the same whether or
				// not the icon shows.
				itemHolder.activityIcon.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	private static class ShopListItemHolder {

		TextView shopName;
		TextView shopAddress;
		TextView distance;
		ImageView activityIcon;
	}

}
