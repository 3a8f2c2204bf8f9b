/*
 * Shows wallpaper thumbnails in a GridView, each cell about a third of the grid wide and carrying
 * a selection checkbox. getView reads the "url" of each row map and asks the shared static
 * AsyncImageLoader for the image under a fixed cache folder. It then sizes the cell from the
 * grid's current width. Checkbox state comes from checkboxStateMap, keyed by position and held by
 * reference from the caller.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.Log;

import java.util.List;
import java.util.Map;

public class GridItemAdapter extends BaseAdapter {
	/**
	 * Public and shared by reference with the caller, so selection changes made through it are
	 * seen on the next getView. It must hold an entry for every position, because the Boolean is
	 * unboxed into setChecked.
	 */
	public Map<Integer,Boolean> checkboxStateMap;
	private GridView mGridView;
	private static final String TAG = "GridItemAdapter";
	private LayoutInflater mInflater;
	/**
	 * Static, so one loader serves every instance of this adapter.
	 */
	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private List<? extends Map<String,?>> mList;
	
	public GridItemAdapter(Context context,List<? extends Map<String,?>> data,Map<Integer,Boolean> stateMap,GridView gridView){
		this.checkboxStateMap=stateMap;
		this.mInflater=LayoutInflater.from(context);
		this.mList=data;
		this.mGridView=gridView;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = mInflater.inflate( R.layout.wallpaper_item, null);
		}
		final ImageView wallpaper=(ImageView)convertView.findViewById(R.id.wpi_image_iv);
		final String curImgUrl=(String) mList.get(position).get("url");
		// Tags the possibly recycled ImageView with its current URL, so a late callback for an
		// older URL is ignored.
		wallpaper.setTag(curImgUrl);
		// The file name is the part after the last slash: ".../sl2/a.jpg" gives "a.jpg", and a URL
		// without a slash yields the whole string.
		String filename=curImgUrl.substring(curImgUrl.lastIndexOf("/")+1);
		// The loader may return a drawable at once. Otherwise the callback sets the image later on
		// the ImageView captured here, if it still shows this URL (its tag).
		Drawable drawable=asyncImageLoader.loadDrawable(curImgUrl,
				"cheyouhui/wallpaper/sl2", filename, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null && curImgUrl.equals(wallpaper.getTag())){
							wallpaper.setImageDrawable(imageDrawable);
						}
					}
			});
		if(drawable!=null){
			wallpaper.setImageDrawable(drawable);
		}else{
			wallpaper.setImageDrawable(drawable);
		}
		// Cell width is a third of the grid minus 10 px, so a 720 px grid gives 230 px cells. The
		// checkbox gets the same width.
		int pWidth=mGridView.getWidth();
		AbsListView.LayoutParams params=new AbsListView.LayoutParams((pWidth/3)-10, AbsListView.LayoutParams.FILL_PARENT);
		Log.d(TAG, "宽度："+pWidth);
		convertView.setLayoutParams(params);
		Log.d("adapter checkbox state is ", " "+String.valueOf(checkboxStateMap.get(position)));
		final CheckBox isSelected=(CheckBox)convertView.findViewById(R.id.wpi_select_cb);
		isSelected.setChecked(checkboxStateMap.get(position));
		isSelected.setWidth(pWidth/3-10);
		return convertView;
	}

}
