/*
 * Lists car brands from FactoryData.getAllData() as titled sections in a SosUniversalListView with
 * a pinned section header. BrandAdapter sees one flat list of rows and maps a position to its
 * section and index by adding up the section sizes in order. Tapping a row stores the brand's name
 * and code in the CarSelect singleton and opens CarBrandSeries with the code. onResume finishes
 * the activity when CarSelect.closeCarSelect is set, and both the back button and the back key go
 * through BaseApp.exitActivity with TAG.
 */
package cn.ixlenia.app.widget.car.type;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.CarSelect;
import cn.ixlenia.app.util.AsyncImageLoader;

import java.util.List;

/**
 * First step of picking the user's car: the brands of FactoryData by initial letter. A brand is
 * kept in CarSelect and its code is handed to CarBrandSeries as "factory_code".
 */
public class CarBrand extends Activity {

	/**
	 * Key under which the activity is registered with BaseApp.actManager and by which
	 * BaseApp.exitActivity closes it.
	 */
	private static final String TAG = "cb_CarBrand";
	private static final String LOGO_URL = "http://www.carservice.example:81/cheyouhui/public/images/car/logo/";
	private CarSelect carSelect = CarSelect.getInstance();
	private SosUniversalListView mComposer;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Read once in onCreate; every adapter method computes from it, so it must be set before
	 * setAdapter.
	 */
	private List<Pair<String, List<Composer>>> all;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand);
		BaseApp.actManager.putActivity(TAG, this);
		asyncImageLoader = new AsyncImageLoader();
		all = FactoryData.getAllData();

		((TextView) findViewById(R.id.nav_title_tv)).setText("选择品牌");
		findViewById(R.id.nav_home_btn).setVisibility(View.GONE);
		((ProgressBar) findViewById(R.id.nav_progress_pb)).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.nav_back_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});

		mComposer = (SosUniversalListView) findViewById(R.id.lsComposer);
		// Inflated against the list for its layout params but not attached; the list measures and
		// draws it itself.
		mComposer.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_composer_header,
				mComposer, false));
		mComposer.setAdapter(new BrandAdapter());
	}

	@Override
	protected void onResume() {
		// CarBrandType sets closeCarSelect once the car is saved, so the picker closes on return.
		if (carSelect.closeCarSelect) {
			finish();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// super.onKeyDown still runs afterwards, so the default back handling follows as well.
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

	class BrandAdapter extends SosUniversalAdapter {

		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				// Empty sections add nothing, so they take no rows.
				res += all.get(i).second.size();
			}
			return res;
		}

		public Composer getItem(int position) {
			int section = getSectionForPosition(position);
			// With section sizes 3 and 4, position 5 falls in section 1, which starts at 3, giving
			// index 2; a position past all rows gives null.
			return section < 0 ? null : all.get(section).second.get(position - getPositionForSection(section));
		}

		public long getItemId(int position) {
			return position;
		}

		protected void onNextPageRequested(int page) {
		}

		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			TextView header = (TextView) view.findViewById(R.id.header);
			// True only for the first row of a section, as decided in SosUniversalAdapter.getView.
			header.setVisibility(displaySectionHeader ? View.VISIBLE : View.GONE);
			if (displaySectionHeader) {
				header.setText(getSections()[getSectionForPosition(position)]);
			}
		}

		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			final Composer composer = getItem(position);
			View res = convertView;
			if (res == null) {
				res = getLayoutInflater().inflate(R.layout.item_composer, null);
			}
			ImageView icon = (ImageView) res.findViewById(R.id.car_icon);
			((TextView) res.findViewById(R.id.brand)).setText(composer.name);

			// The icon is tagged with the brand code so a late image only lands on a row still
			// showing that brand.
			icon.setTag(composer.code);
			// A non-null result is used at once; otherwise the callback sets the image later.
			Drawable cached = asyncImageLoader.loadDrawable(LOGO_URL + composer.code + ".png",
					"cheyouhui/car/logo", composer.code + ".png", new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// Searches the whole list for the first view carrying this brand code.
							ImageView byTag = (ImageView) mComposer.findViewWithTag(composer.code);
							if (byTag != null && imageDrawable != null) {
								byTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cached != null) {
				icon.setImageDrawable(cached);
			} else {
				// Set every time so a recycled row does not keep the previous brand's logo.
				icon.setImageResource(R.drawable.car_default);
			}

			// A new listener on each bind, holding the composer of the row now shown.
			res.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stored in CarSelect before the next step starts, for the later steps to
					// read.
					carSelect.Brand = composer.name;
					carSelect.Brand_code = composer.code;
					Intent intent = new Intent(CarBrand.this, CarBrandSeries.class);
					intent.putExtra("factory_code", composer.code);
					startActivity(intent);
				}
			});
			return res;
		}

		public void configurePinnedHeader(View header, int position, int alpha) {
			((TextView) header).setText(getSections()[getSectionForPosition(position)]);
		}

		public int getPositionForSection(int section) {
			// Clamped, so asking for the section after the last gives the last section's start;
			// that is never position + 1, so the pinned header is not pushed up at the end of the
			// list.
			section = Math.max(0, Math.min(section, all.size() - 1));
			int c = 0;
			for (int i = 0; i < section; i++) {
				c += all.get(i).second.size();
			}
			return c;
		}

		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				// Scans sections in order; an empty section has an empty range and is skipped; -1
				// means past the last row.
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}

		public String[] getSections() {
			// Rebuilt from the section titles on every call.
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	}
}
