/*
 * Shows the car series for one manufacturer, grouped under brand headings in a list with a pinned
 * header. onCreate sets up the views and hands loading to a pool thread. That thread looks up the
 * manufacturer's factory_code in an app-private cache file, and on a miss posts the code to the
 * server and appends any answer that parses to the cache. Both paths fill titles and composerss,
 * then all, and signal mHandler, which on success attaches SectionComposerAdapter; the adapter
 * reads only all. Tapping a series stores it in the shared CarSelect singleton and opens
 * CarBrandType.
 */
package cn.ixlenia.app.widget.car.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandSeries extends Activity {

	/**
	 * Serves as the log tag and as the key this activity is registered under with
	 * BaseApp.actManager; BaseApp.exitActivity is called with the same key.
	 */
	private static final String TAG = "cb_CarBrandSeries";
	private TextView titleTv;
	private ImageButton backBtn, homeBtn;
	
	private ProgressBar myProgressBar;
	private SosUniversalListView mComposer;
	private HttpConnectionUtil hcu;
	private CarSelect carSelect = CarSelect.getInstance();
	
	/**
	 * titles and composerss are parallel arrays indexed by brand position; BrandData turns them
	 * into all, the only structure the adapter reads.
	 */
	private BrandData brandData;
	private String[] titles = null;
	private Composer[][] composerss = null;
	List<Pair<String, List<Composer>>> all = null;
	
	/** 线程池 */ 
	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
	/**
	 * Message codes the loading code sends to mHandler; both end with the progress bar hidden.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 2;
	private AsyncImageLoader asyncImageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.car_brand_series);

		// Order matters: initUI must find the views before initData writes into them, and initData
		// is what starts the background load.
		this.initBase();
		this.initUI();
		this.initData();
		this.initListen();
	}
	
	private void initBase(){
		// Registering here is what lets BaseApp.exitActivity(TAG) find and close this screen.
		BaseApp.actManager.putActivity(TAG, this);
		
		hcu = new HttpConnectionUtil();
		asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initUI(){
		titleTv=(TextView)this.findViewById(R.id.nav_title_tv);
		backBtn=(ImageButton)this.findViewById(R.id.nav_back_btn);
	    homeBtn=(ImageButton)this.findViewById(R.id.nav_home_btn);
	    
	    myProgressBar = (ProgressBar)this.findViewById(R.id.nav_progress_pb);
	    mComposer = (SosUniversalListView) findViewById(R.id.brand_series);
	}
	
	private void initData(){
		titleTv.setText(carSelect.Brand);
		homeBtn.setVisibility(View.GONE);
		myProgressBar.setVisibility(View.VISIBLE);
		
		// File and network work runs on the pool so the UI thread is not blocked; results return
		// only through mHandler.
		mThreadPool.execute(new LoadBrandSeriesThread());
	}
	
	private void initListen(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
	}
    
	/**
	 * Appends to an app-private file, which MODE_APPEND creates if absent; the caller must add its
	 * own line terminator.
	 */
	public void saveAppend(String filename,String content)throws Exception {
        FileOutputStream outStream=this.openFileOutput(filename, Context.MODE_APPEND);
		outStream.write(content.getBytes("UTF-8"));
		outStream.close();
    }
	
	/**
	 * Returns "" when the file is missing, when no line starts with tag followed by "=", or on any
	 * read error, so callers treat "" as a cache miss. For the line "F01=[...]" and tag "F01" it
	 * returns "[...]".
	 */
	public String readFile(String filename, String tag) throws Exception {
		BufferedReader bufReader = null;
		try{
			
			File series_file = new File("/data/data/cn.ixlenia.app/files/",filename);  
	        if(!series_file.exists())  
		    {  
		        return "";  
		    }
	        
			InputStreamReader inputReader = new InputStreamReader(this.openFileInput(filename));
			bufReader = new BufferedReader(inputReader);
			String line="";
			
			// each cached line has the form "<factory_code>=<response>"
			while(true){
				line = bufReader.readLine();
				if(line != null && line.startsWith(tag + "=")){
					break;
				}else if(line == null){
					return "";
				}
			}
			// split("=")[1] keeps the piece between the first "=" and the next "=" or the line
			// end.
			return line.split("=")[1];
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
		return "";
	}
	
	/**
	 * 加载车系品牌列表线程(品牌 - 车系 - 车型)
	 */
	class LoadBrandSeriesThread implements Runnable {

		public void run() {

			Log.d(TAG, "--LoadBrandSeriesThread");
			// factory_code from the launching Intent keys both the cache line and the server
			// request.
			String factory_code = getIntent().getExtras().getString("factory_code");
			Log.d(TAG, "car_factory_code is :"+factory_code);
			String response = null;
			try {
				response = readFile("series.txt", factory_code);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			Log.d(TAG, "car factory respone is :"+response);
			
			// A cached response is parsed without a network call; otherwise the server is asked
			// and an answer that parses is appended to series.txt for the next visit.
			if (!"".equals(response)) {
				seriesSettings(response);
			} else {
				
				Map<String,String> map = new HashMap<String,String>();
				map.put("factory", factory_code);
				Log.e(TAG, "F_CODE"+factory_code);
				
				String url = "http://www.carservice.example:81/cheyouhui/CarType/series";
				
				hcu.connect(url, map, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
					public void execute(String response) {
						Log.d(TAG, "--response"+response);
						if (!StringUtil.empty(response)) {
							try {
								// Expected shape: an array of objects, each with "brand" and a
								// "series" array whose items carry Brand_Series and
								// Brand_Series_code. The arrays are sized on the first pass (i ==
								// 0) from the top-level length.
								JSONArray jsonArray = new JSONArray(response);
								for (int i = 0; i < jsonArray.length(); i++) {
									int length = jsonArray.length();
									if(i == 0){
										titles = new String[length];
										composerss = new Composer[length][];
									}
									
									JSONObject brandSeries = jsonArray.getJSONObject(i);
									titles[i] = brandSeries.getString("brand");
									
									JSONArray series = brandSeries.getJSONArray("series");
									// A brand whose series array is empty gets a title but leaves
									// composerss[i] unassigned.
									if(null != series && series.length() != 0){
										for(int j=0; j<series.length(); j++){
											
											if(j == 0){
												int series_length = series.length();
												composerss[i] = new Composer[series_length];
											}
											
											JSONObject seriesInfo = series.getJSONObject(j);
											String brand_series = seriesInfo.getString("Brand_Series");
											String Brand_Series_code = seriesInfo.getString("Brand_Series_code");
											
											composerss[i][j] = new Composer(brand_series, Brand_Series_code);
										}
									}else{
										Log.d(TAG, "--series is null");
									}
								}
								
								brandData = new BrandData(titles, composerss);
								all = brandData.getAllData();
								try {
									// The cache is appended only after the whole answer parsed,
									// because a JSONException jumps past this to FAILED. The
									// trailing "\r\n" keeps each factory on its own line for
									// readLine.
									saveAppend("series.txt", factory_code+"="+response+"\r\n");
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.sendEmptyMessage(SUCCESS);
								
							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(FAILED);
							}
						} else {
							mHandler.sendEmptyMessage(FAILED);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Parses cached text the same way the network callback does but never writes the cache, so a
	 * cache hit adds no duplicate line.
	 */
	private void seriesSettings(String response){
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				int length = jsonArray.length();
				if(i == 0){
					titles = new String[length];
					composerss = new Composer[length][];
				}
				
				JSONObject brandSeries = jsonArray.getJSONObject(i);
				titles[i] = brandSeries.getString("brand");
				
				JSONArray series = brandSeries.getJSONArray("series");
				if(null != series && series.length() != 0){
					for(int j=0; j<series.length(); j++){
						
						if(j == 0){
							int series_length = series.length();
							composerss[i] = new Composer[series_length];
						}
						
						JSONObject seriesInfo = series.getJSONObject(j);
						String brand_series = seriesInfo.getString("Brand_Series");
						String Brand_Series_code = seriesInfo.getString("Brand_Series_code");
						
						composerss[i][j] = new Composer(brand_series, Brand_Series_code);
					}
				}else{
					Log.d(TAG, "--series is null");
				}
			}
			
			brandData = new BrandData(titles, composerss);
			all = brandData.getAllData();
			mHandler.sendEmptyMessage(SUCCESS);
			
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FAILED);
		}
	}

	/**
	 * 加载车系品牌列表UI Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The header is inflated with mComposer as parent only for layout parameters;
				// attachToRoot is false.
				mComposer.setPinnedHeaderView(LayoutInflater.from(CarBrandSeries.this).inflate(R.layout.item_composer_header, mComposer, false));
				mComposer.setAdapter(new SectionComposerAdapter());
				myProgressBar.setVisibility(View.GONE);
				break;
			case FAILED:
				myProgressBar.setVisibility(View.GONE);
				break;
			}
		};
	};

	class SectionComposerAdapter extends SosUniversalAdapter {
		
		/**
		 * Flat positions run through the brands in order, so the count is the sum of every brand's
		 * series list size.
		 */
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		/**
		 * Walks the sections with c as the first flat position of each. With sizes [3,2], position
		 * 4 misses [0,3), c becomes 3, and it returns item 1 of section 1. Positions past the end
		 * give null.
		 */
		public Composer getItem(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return  all.get(i).second.get(position - c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		protected void onNextPageRequested(int page) {
		}

		/**
		 * Only rows that start a section show their own header, titled from the section that
		 * contains the position.
		 */
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}
		
		/**
		 * Reuses convertView when given and keeps its child views in a CarViewHolder, avoiding
		 * repeated findViewById calls.
		 */
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			final Composer composer = getItem(position);

			View res = convertView;

			CarViewHolder holder;
			if (res == null) {
				res = getLayoutInflater().inflate(R.layout.item_series_composer, null);

				holder = new CarViewHolder();
				holder.car_icon = (ImageView) res.findViewById(R.id.car_icon);
				holder.brand = (TextView) res.findViewById(R.id.brand);
				res.setTag(holder);
			} else {
				holder = (CarViewHolder) res.getTag();
			}
			
			final String imageName = composer.code + ".png";
			final String imageUrl = "http://www.carservice.example:81/cheyouhui/public/images/car/brand/"+imageName;
			
			// The icon is tagged with the series code so the async callback can find the view
			// still showing this series. A row recycled for another code no longer matches, so a
			// late image is not drawn into it.
			holder.car_icon.setTag(composer.code);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, "cheyouhui/car/type", imageName, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) mComposer.findViewWithTag(composer.code);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// loadDrawable returns the image immediately when it already has it; otherwise the
			// default picture stays until imageLoaded fires.
			if (cachedImage != null) {
				holder.car_icon.setImageDrawable(cachedImage);
			} else {
				holder.car_icon.setImageResource(R.drawable.car_default);
			}
			
			holder.brand.setText(composer.name);
			// The choice is written to the CarSelect singleton and also passed as extras, so
			// CarBrandType can read it either way.
			res.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					carSelect.Brand_Series = composer.name;
					carSelect.Brand_Series_code = composer.code;
					carSelect.Brand_Series_image = imageUrl;
					
					Intent intent = new Intent();
					intent.setClass(CarBrandSeries.this, CarBrandType.class);
					intent.putExtra("series_code", composer.code);
					intent.putExtra("image",imageUrl);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});

			return res;
		}

		class CarViewHolder {
			
			ImageView car_icon;
			TextView brand;
		}

		/**
		 * The pinned header shows the title of the section containing the top position; alpha is
		 * not used.
		 */
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView mTopHeader = (TextView) header;
			String label = getSections()[getSectionForPosition(position)];
			mTopHeader.setText(label);
		}

		/**
		 * Out-of-range sections are clamped first. With sizes [3,2], section 5 becomes 1 and
		 * returns 3, and section -1 becomes 0 and returns 0.
		 */
		public int getPositionForSection(int section) {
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
				c += all.get(i).second.size();
			}
			return 0;
		}

		/**
		 * Returns -1 for positions past the last item.
		 */
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}

		public String[] getSections() {
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	}
	
	@Override
	protected void onResume() {
		
		// When closeCarSelect is set, this screen finishes as soon as it is resumed.
		if (carSelect.closeCarSelect) {
			this.finish();
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first unregisters through BaseApp.exitActivity, then still passes the event
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
