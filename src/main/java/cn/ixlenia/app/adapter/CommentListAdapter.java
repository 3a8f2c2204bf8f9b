/*
 * Binds Comment objects to rows showing avatar, sex icon, source name, origin, time and content.
 * Avatars come from AsyncImageLoader: an already available drawable shows at once, otherwise a
 * default image shows until the callback fills the view, but only if the view's tag still holds
 * the same URL. A comment addressed to someone gets a colored "@name" prefix. AlertImageDialog
 * shows one image in a dialog with a progress bar, and AvatarBtnListener opens that dialog for a
 * URL.
 */
package cn.ixlenia.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.Comment;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.ToastFactory;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	private static String TAG = "ShopListAdapter";
	/**
	 * Held by reference; getCount and getItem read it directly.
	 */
	private ArrayList<Comment> comment;
	private Context context;
	private CommentListItemHolder holder;

	/**
	 * One loader per adapter, shared by the avatar rows and the image dialog.
	 */
	private AsyncImageLoader asyncImageLoader;

	public CommentListAdapter(ArrayList<Comment> shops, Context context) {
		this.comment = shops;
		this.asyncImageLoader = new AsyncImageLoader();
		this.context = context;
	}

	public int getCount() {
		return comment.size();
	}

	public Object getItem(int position) {
		return comment.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private static class CommentListItemHolder {
		TextView content;
		TextView cSource;
		TextView pName;
		TextView cFrom;
		
		TextView spName;
		TextView type;
		ImageView cAvatar;
		ImageView cSex;
		TextView cPurpose;
		TextView time;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item, null);
			holder = new CommentListItemHolder();
			convertView.setTag(holder);
			holder.content= (TextView) convertView.findViewById(R.id.cli_content_tv);
			holder.cSource = (TextView) convertView.findViewById(R.id.cli_source_tv);
			holder.cAvatar = (ImageView) convertView.findViewById(R.id.cli_avatar_iv);
			holder.cSex = (ImageView) convertView.findViewById(R.id.cli_sex_iv);
			holder.cPurpose=(TextView) convertView.findViewById(R.id.cli_purpose_tv);
			holder.time = (TextView) convertView.findViewById(R.id.cli_time_tv);
			holder.cFrom  = (TextView) convertView.findViewById(R.id.cli_from_tv);			
		} else {
			holder = (CommentListItemHolder) convertView.getTag();
		}
		Comment curComment = comment.get(position);
		if(curComment!=null)
		{
			if(!StringUtil.empty(curComment.source_avatar)){
				Log.e(TAG, "curent source_avatar is : "+curComment.source_avatar);
				holder.cAvatar.setBackgroundResource(R.drawable.avatar_border_gray);
				// The file name is the text after the last '/'; for example, "a/b/c.png" gives
				// "c.png", and a URL with no '/' is used whole because lastIndexOf returns -1.
				String filename = curComment.source_avatar.substring(curComment.source_avatar.lastIndexOf("/") + 1);
				final ImageView avatarView = holder.cAvatar;
				final String avatarUrl = curComment.source_avatar;
				// Tagging the view with its URL lets the callback skip an image whose row has
				// since been recycled for another comment.
				avatarView.setTag(avatarUrl);
				Drawable drawable = asyncImageLoader.loadDrawable(
						curComment.source_avatar,BaseApp.FILE_BRAND_DIR , filename,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null && avatarUrl.equals(avatarView.getTag())) {
									avatarView
											.setImageDrawable(imageDrawable);
								}
							}
						});
				
				// A non-null return means the image was already available; otherwise the default
				// stays until the callback replaces it.
				if (drawable != null) {
					holder.cAvatar.setImageDrawable(drawable);
				} else {
					holder.cAvatar.setImageResource(R.drawable.car_default);
				}
			}else{
			// Clearing the tag stops a pending callback for an earlier URL from drawing into this
			// reused row.
			holder.cAvatar.setTag(null);
			holder.cAvatar.setImageResource(R.drawable.car_default);
		    }
			// Only "1" shows the male icon; any other value, including null, shows the female
			// icon.
			if("1".equals(curComment.source_sex)){
				holder.cSex.setImageResource(R.drawable.comment_male);
			}else{
				holder.cSex.setImageResource(R.drawable.comment_femal);				
			}
			holder.cFrom.setText(curComment.origin);
			holder.time.setText(curComment.createtime);
			holder.cSource.setText(curComment.source_pet_name);
			
			String content= curComment.Business_comment_content;
			
			if(!StringUtil.emptyAll(curComment.purpose_pet_name)){				
                // Counts the 2 characters before the name and the 1 after it. For example, name
                // "Tom" gives 6, so indices 0 to 5 are colored while the colon and the message
                // stay plain.
                int length =  curComment.purpose_pet_name.length()+3;
                Log.d(TAG, "pet_name length: "+length);
				   content="对@"+curComment.purpose_pet_name+"说"+":"+content;
				   Log.d(TAG, "content: "+content);
                   SpannableStringBuilder style=new SpannableStringBuilder(content);  
                   //设置文字颜色
                   style.setSpan(new ForegroundColorSpan(0xFF6FA5D6),
           			0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				   holder.content.setText(style);
			}else{
				holder.content.setText(content);				
			}
		}

		return convertView;
	}

	
	/**
	 * image onclick show 
	 */
	class AvatarBtnListener implements View.OnClickListener {
		private String bigImagUrl;

		AvatarBtnListener(String url) {
			bigImagUrl = url;
		}

		public void onClick(View v) {
			Log.d(TAG, " img url is :  "+bigImagUrl);
		    AlertImageDialog dialog = new AlertImageDialog(context,bigImagUrl);
		    dialog.show();
		}
	}
	
	    /**
	     * alert dialog to show picture
	     */
	    public class AlertImageDialog{
          private Context context;
          
          private Dialog dialog;
          private ProgressBar bar;
          private ImageView image;

          private String imagePath;
          private Drawable drawable;
          
          Handler handler = new Handler(){
        	  @Override
        	public void handleMessage(Message msg) {
        		// what 1 comes from a successful load and 0 from a failed one; other values are
        		// ignored.
        		if(msg.what==1){
        			bar.setVisibility(View.GONE);
        		}else if(msg.what==0){
        			ToastFactory.toast(context, "图片加载失败 请稍后再试", "failed", false);
        			dialog.dismiss();
        		}
        	}
          };
        	
		public AlertImageDialog(Context context, String originalImage){
			this.context = context;
        	this.imagePath = originalImage;
        }
		       
        public void show() {
			// The dialog is rebuilt on every show, so each call creates a new dialog and starts a
			// new load.
			create();
			dialog.show();
		}
        
        private void create(){
        	  this.dialog = new Dialog(context,R.style.view_image_dialog);
			  this.dialog.setContentView(R.layout.upload_img_show_dialog);
			  initImageView();
        }
        
		 private void initImageView() {
        	image = (ImageView) dialog.findViewById(R.id.ccv_image_iv);
            bar = (ProgressBar) dialog.findViewById(R.id.ccv_probar_pb);
            
            String filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);
	        Log.d(TAG, "asyn start " + filename);
            
            // An already available image is returned here; otherwise the callback sets it later
            // and signals the Handler to hide the bar or report failure.
            drawable = asyncImageLoader.loadDrawable(
					imagePath,BaseApp.FILE_SHOP_PIC_DIR , filename,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if(imageDrawable!=null){
				            	Bitmap bitmap = drawable2BitMap(imageDrawable);
				            	image.setImageBitmap(bitmap);
				            	handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(0);
							}
						}});
            

			if (drawable != null) {
				bar.setVisibility(View.GONE);
				Bitmap bitmap = drawable2BitMap(drawable);
				image.setImageBitmap(bitmap);
			} else {
				bar.setVisibility(View.VISIBLE);
			}
			
	        // Tapping the image closes the dialog.
	        image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							if(dialog!=null)dialog.dismiss();
					}
				});			
			
		}
		    
		 
		/**
		 * Expects a BitmapDrawable; any other Drawable type makes this cast throw
		 * ClassCastException.
		 */
		private Bitmap drawable2BitMap(Drawable drawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			return bitmap;
		}
	}
}
