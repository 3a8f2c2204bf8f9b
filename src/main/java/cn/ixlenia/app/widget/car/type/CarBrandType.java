/*
 * Shows the car types of one series as a list and submits the type the user picks. On create, a
 * pooled task reads the series code and image from the launching intent. It looks for a cached
 * JSON array under that code in types.txt, and otherwise fetches the array by POST and appends it
 * to the cache. Parsed entries become Composer items in one section, held in all. Background work
 * only posts SUCCESS, FAILED, UPDATE or UPDATE_FAILED to mHandler, which changes the views.
 * Tapping a row stores the choice in CarSelect and posts it with UpdateImageThread; on success the
 * choice is copied into MobileUser and closeCarSelect is set.
 */
package cn.ixlenia.app.widget.car.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandType extends Activity {
	private static final String TAG = "cb_CarBrandType";
	/**
	 * Instance returned by getInstance; the click handler writes the chosen type here, and
	 * saveSelectCar and UpdateImageThread read it back.
	 */
	private CarSelect carSelect = CarSelect.getInstance();
	private MobileUser mobileUser = MobileUser.getInstance();
	private ImageButton backBtn;
	private ImageButton homeBtn;
	
	private TextView titleTv;
	
	private Intent intent;
	
	/**
	 * 状态
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int UPDATE = 3;
	private static final int UPDATE_FAILED = 4;
	
	private AsyncImageLoader asyncImageLoader;
	private HttpConnectionUtil hcu;
	
	private ProgressBar myProgressBar;
	private SosUniversalListView mComposer;
	
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/** 数据 */
	private String[] titles = {"请选择车型"};

	/**
	 * One outer slot for the single section, filled with one Composer per JSON entry by
	 * seriesSettings or the network callback.
	 */
	private Composer[][] composerGroups = null;
	
	private String series_image;
	
	private BrandData brandData;
	
	/**
	 * Pairs of section title and items, built from titles and composerGroups. Every
	 * SectionComposerAdapter method reads this, so it is set before SUCCESS attaches the adapter.
	 */
	List<Pair<String, List<Composer>>> all = null;
	
	/**
	 * The background tasks post only message codes here, so every view change in the cases below
	 * happens on the thread that created this handler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mComposer.setPinnedHeaderView(LayoutInflater.from(CarBrandType.this)
						.inflate(R.layout.item_composer_header, mComposer, false));
				mComposer.setAdapter(new SectionComposerAdapter());
				myProgressBar.setVisibility(View.GONE);
				break;
			case FAILED:
				// Reached when the type list request returns an empty body; it resends the current
				// CarSelect choice and leaves the progress bar showing.
				saveSelectCar();
				myProgressBar.setVisibility(View.VISIBLE);
				break;
			case UPDATE:
				myProgressBar.setVisibility(View.GONE);
				// The flag is set before finish, so onResume also closes this screen if it comes
				// back to the front.
				carSelect.closeCarSelect = true;
				finish();
				break;
			case UPDATE_FAILED:
				ToastFactory.toast(CarBrandType.this, "车型设置失败,稍后再试", "error", false);
				myProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_type);
		// Order matters: initBase creates hcu, which the task started in initData uses, and initUI
		// finds the views that initData writes to.
		initBase();
		initUI();
		initData();
		initListen();
		
	}
	
	private void initBase()
	{
		asyncImageLoader = new AsyncImageLoader();
		hcu = new HttpConnectionUtil();
	}
	
	private void initUI()
	{
		BaseApp.actManager.putActivity("cb_CarBrandType", this);
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		myProgressBar = (ProgressBar) findViewById(R.id.nav_progress_pb);
		
		mComposer = (SosUniversalListView) findViewById(R.id.brand_type);
	}
	
	private void initData()
	{
		titleTv.setText(carSelect.Brand_Series);
		homeBtn.setVisibility(View.GONE);
		myProgressBar.setVisibility(View.VISIBLE);
		mThreadPool.execute(new LoadBrandTypeThread());
	}
	
	class LoadBrandTypeThread implements Runnable
	{

		@Override
		public void run() {
			Log.d(TAG,"--LoadBrandTypeThread");
			// The image extra is later used as the icon source for every row, and series_code is
			// the key for both the cache and the request.
			series_image = getIntent().getExtras().getString("image");
			final String factory_code = getIntent().getExtras().getString("series_code"); 
			
			String response = null;
			try {
				// readFile returns the JSON stored after "series_code=", or an empty string when
				// the file or a matching line is missing.
				response = readFile("types.txt",factory_code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A cached entry skips the network request entirely.
			if(!"".equals(response))
			{
				seriesSettings(response);
			}
			else 
			{
				Map<String,String> map = new HashMap<String,String>();
				map.put("series", factory_code);
				hcu.connect("http://www.carservice.example:81/cheyouhui/CarType/types", map,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
					
					@Override
					public void execute(String response) {
						Log.d(TAG,"--response" + response);
						if(!StringUtil.empty(response))
						{
							try {
								// Stored as one code=json line so the next visit for this series
								// reads it from the cache; a write failure is only logged and
								// parsing goes on.
								saveAppend("types.txt",factory_code + "=" + response + "\r\n");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {		
								// Only one section exists. Its array is sized on the first entry,
								// so an empty JSON array leaves composerGroups[0] unset.
								composerGroups = new Composer[1][];
								JSONArray jsonArray = new JSONArray(response);
								for(int i = 0; i < jsonArray.length(); i++)
								{
									if(i == 0)
									{
										int compon = jsonArray.length(); 
										composerGroups[0] = new Composer[compon];
									}
									JSONObject brandTypes = jsonArray.getJSONObject(i);
									String brand_series_type = brandTypes.getString("Brand_Series_type");
									String Brand_Series_type_code = brandTypes.getString("Brand_Series_type_code");
									
									composerGroups[0][i] = new Composer(brand_series_type,Brand_Series_type_code);
								}
								brandData = new BrandData(titles, composerGroups);
								all = brandData.getAllData();
								mHandler.sendEmptyMessage(SUCCESS);
							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(UPDATE_FAILED);
							}
						}else
						{
							// An empty body means no list could be loaded.
							mHandler.sendEmptyMessage(FAILED);
						}
						
					}
				});
			}
			
			
		}
		
	}
	
	private void initListen()
	{
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApp.exitActivity("cb_CarBrandType");
			}
		});
		
	}
	
	private void saveSelectCar()
	{
		// Values are read from the shared objects at call time, so the click handler sets the type
		// fields before calling here.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mobileUser.id);
		params.put("series", carSelect.Brand_Series_code);
		params.put("types", carSelect.Brand_Series_type_code);
		Log.d(TAG,params.toString());
		Log.d(TAG, "car_select_mode\t" + carSelect.toString());
		// 发送请求
		mThreadPool.execute(new UpdateImageThread(params));
	}
	
	/**
	 * 追加文件：使用openFileOutput，以MODE_APPEND模式打开
	 * @param fileName
	 * @param message
	 * @throws Exception
	 */
	public void saveAppend(String fileName,String message) throws Exception{ 
		// MODE_APPEND writes after the existing content, so each fetched series adds one line;
		// getBytes uses the platform default charset.
		FileOutputStream out = this.openFileOutput(fileName, Context.MODE_PRIVATE|Context.MODE_APPEND); 
		byte [] bytes = message.getBytes(); 
		out.write(bytes); 
		out.close(); 
	}
	
	public String readFile(String fileName,String brandName) throws Exception{
	  BufferedReader bufReader = null;
	  try{
	  File file = new File("/data/data/cn.czfw/files/",fileName); 
	  // With no file at this path the cache counts as empty, and no read is attempted.
	  if (!file.exists()) {
		  return "";
	  }
      InputStreamReader inputReader = new InputStreamReader(openFileInput(fileName));   
      bufReader = new BufferedReader(inputReader);   
      String line="";   
      String code;
	  while((line = bufReader.readLine()) != null){
		  // Matching is by the code followed by "=", so the first line for that code is returned.
		  if(line.startsWith(brandName + "=")){
			  // Splits on every '=' and returns only the text between the first and second '=',
			  // e.g. "A1=[x]" gives "[x]".
			  String[] breakCode = line.split("=");
			  code = breakCode[1];
			  return code;	  
		  }
      }    
	  }catch (Exception e) {
		  e.printStackTrace();
	  } finally {
		  try {
			  if (bufReader != null) {
				  bufReader.close();
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  } 
      // Reached when no line matches or reading fails.
      return "";   
	}
	
	private void seriesSettings(String response) {
		try {		
			// Same parsing as the network callback. The string must be a JSON array of objects,
			// each with Brand_Series_type and Brand_Series_type_code.
			composerGroups = new Composer[1][];
			JSONArray jsonArray = new JSONArray(response);
			for(int i = 0; i < jsonArray.length(); i++)
			{
				if(i == 0)
				{
					int compon = jsonArray.length(); 
					composerGroups[0] = new Composer[compon];
				}
				JSONObject brandTypes = jsonArray.getJSONObject(i);
				String brand_series_type = brandTypes.getString("Brand_Series_type");
				String Brand_Series_type_code = brandTypes.getString("Brand_Series_type_code");
				
				composerGroups[0][i] = new Composer(brand_series_type,Brand_Series_type_code);
			}
			brandData = new BrandData(titles, composerGroups);
			all = brandData.getAllData();
			mHandler.sendEmptyMessage(SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed array or a missing key leads to UPDATE_FAILED, which shows the error
			// toast.
			mHandler.sendEmptyMessage(UPDATE_FAILED);
		}
		
	}
	
	/**
	 * 提交所选车型的线程
	 * */
	private class UpdateImageThread implements Runnable {
		private HashMap<String, String> params;

		public UpdateImageThread(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			// Sends the user id with the chosen series and type codes; the callback reports the
			// outcome to mHandler.
			hcu.connect("http://www.carservice.example:81/cheyouhui//CarType/modifyLogo", params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							Log.d(TAG, "--response:" + response);
							if (!StringUtil.empty(response)) {
								Type type = new TypeToken<Map<String, String>>() {
								}.getType();
								HashMap<String, String> map = (HashMap) GsonUtil.jsonToMap(response, type);
								// Success means the body parsed to a map with no error value; only
								// then is the selection copied into MobileUser.
								if (map != null && StringUtil.empty(map.get("error"))) {
									// The manufacturer logo address is built from the brand code
									// plus ".png".
									mobileUser.Manufacturer_logo_name = "http://www.carservice.example:81/cheyouhui/public/images/car/logo/"
											+ carSelect.Brand_code + ".png";
									mobileUser.Brand_Series_type = carSelect.Brand_Series_type;
									mobileUser.Brand_Series = carSelect.Brand_Series;
									mobileUser.Brand_logo_name = carSelect.Brand_Series_image;
									// The carmaintenance value is kept when present; otherwise the
									// marker "no" is stored.
									if (!StringUtil.empty(map.get("carmaintenance"))) {
										carSelect.Car_Upkeep_args = map.get("carmaintenance");
									} else {
										carSelect.Car_Upkeep_args = "no";
									}
									mHandler.sendEmptyMessage(UPDATE);
								} else {
									mHandler.sendEmptyMessage(UPDATE_FAILED);
								}
							} else {
								mHandler.sendEmptyMessage(UPDATE_FAILED);
							}
						}
					});
		}
	}
	
	@Override
	protected void onResume() {
		// Set after a successful update, so returning to this screen closes it at once.
		if(carSelect.closeCarSelect)
		{
			finish();
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Exit goes through BaseApp under the same key registered in initUI. The event then
			// still reaches the default handler.
			BaseApp.exitActivity("cb_CarBrandType");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	class SectionComposerAdapter extends SosUniversalAdapter {

		@Override
		protected void onNextPageRequested(int page) {

		}

		@Override
		protected void bindSectionHeader(View aView, int position, boolean displaySectionHeader) {
			// The header is shown only on rows that start a section; on other rows it is hidden.
			if (displaySectionHeader) {
				aView.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) aView.findViewById(R.id.header);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			} else {
				aView.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through CarViewHolder. The icon view is tagged with the item code
			// so the async callback can find a view that still shows this item.
			final Composer composer = getItem(position);
			View res = convertView;
			final CarViewHolder holder;

			if (res == null) {
				res = getLayoutInflater().inflate(R.layout.item_types_composer, null);
				holder = new CarViewHolder();
				holder.car_icon = (ImageView) res.findViewById(R.id.car_icon);
				holder.brand = (TextView) res.findViewById(R.id.brand);
				res.setTag(holder);
			} else {
				holder = (CarViewHolder) res.getTag();
			}
			holder.car_icon.setTag(composer.code);
			// Every row asks for the same series image and file name, built from the series code.
			// A null return leaves the default icon until imageLoaded fires.
			Drawable drawable = asyncImageLoader.loadDrawable(series_image, "cheyouhui/car/brand", carSelect.Brand_Series_code + ".png",
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// Looked up by tag rather than through holder, because the row may
							// already show another item when the image arrives.
							ImageView imageViewByTag = (ImageView) mComposer.findViewWithTag(composer.code);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (drawable != null) {
				holder.car_icon.setImageDrawable(drawable);
			} else {
				holder.car_icon.setImageResource(R.drawable.car_default);
			}
			holder.brand.setText(composer.name);
			res.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tapped type becomes the shared selection before it is submitted.
					carSelect.Brand_Series_type = composer.name;
					carSelect.Brand_Series_type_code = composer.code;
					saveSelectCar();
					myProgressBar.setVisibility(View.VISIBLE);
				}
			});
			
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView mTopHeader = (TextView) header;
			mTopHeader.setText(getSections()[getSectionForPosition(position)]);
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped: -1 becomes 0, and any section past the end
			// becomes the last. The result is the sum of the sizes of the sections before it.
			if (section < 0) {
				section = 0;
			}

			if (section >= all.size()) {
				section = all.size() - 1;
			}

			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return c;
				}
				c = c + all.get(i).second.size();
			}
			// Reached only when all is empty.
			return c = 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Walks cumulative sizes: with sections of 3 and 2 items, position 4 falls in [3,5)
			// and gives section 1. A position outside every range gives -1.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c = c + all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}

		@Override
		public int getCount() {
			int res = 0;
			// Total item count across all sections.
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public Composer getItem(int position) {
			// Same walk as getSectionForPosition; it returns the item at offset position - c
			// inside the matching section, or null past the end.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}
				c = c + all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The flat position doubles as the id.
			return position;
		}

		class CarViewHolder {
			ImageView car_icon;
			TextView brand;
		}
	}

}
