/*
 * Shows wallpaper thumbnails with selection checkboxes, one cell per row map. Each cell's "url" is
 * loaded through a shared static AsyncImageLoader into the "cheyouhui/wallpaper2" cache folder.
 * Cells keep the size given by their layout. Checkbox state is read by position from the caller's
 * map.
 */
package cn.ixlenia.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

class MyWallpaperGridAdapter extends BaseAdapter {
	/**
	 * Must hold an entry for every position, because the Boolean is unboxed into setChecked.
	 */
	private Map<Integer,Boolean> checkboxStateMap;
	private LayoutInflater mInflater;
	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private List<? extends Map<String,?>> mList;
	public MyWallpaperGridAdapter(Context context,List<? extends Map<String,?>> data,Map<Integer,Boolean> stateMap){
		this.checkboxStateMap=stateMap;
		this.mInflater=LayoutInflater.from(context);
		this.mList=data;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = mInflater.inflate( R.layout.wallpaper_item, null);
		}
		final ImageView wallpaper=(ImageView)convertView.findViewById(R.id.wpi_image_iv);
		final String curImgUrl=(String) mList.get(position).get("url");
		// The URL tag lets the load callback skip a recycled ImageView that now shows another
		// image.
		wallpaper.setTag(curImgUrl);
		// The file name is the text after the last slash, or the whole URL if it has no slash.
		String filename=curImgUrl.substring(curImgUrl.lastIndexOf("/")+1);
		// The loader may return an image at once. Otherwise the callback sets it later, but only
		// if the view's tag still matches.
		Drawable drawable=asyncImageLoader.loadDrawable(curImgUrl,
				"cheyouhui/wallpaper2", filename, new AsyncImageLoader.ImageCallback() {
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
		final CheckBox isSelected=(CheckBox)convertView.findViewById(R.id.wpi_select_cb);
		isSelected.setChecked(checkboxStateMap.get(position));
		return convertView;
	}
}
