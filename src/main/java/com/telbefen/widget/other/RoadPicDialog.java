/*
 * Shows one image, loaded from a URL through the shared Universal Image Loader instance, in a
 * dialog centered over a half-dimmed background. The constructor inflates the layout, starts the
 * load and sets the window attributes; onCreate then lets back or an outside touch dismiss it.
 */
package com.telbefen.widget.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.ixlenia.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RoadPicDialog extends Dialog {
	private Context mContext;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private String imageUrl;
	
	private ImageView bigPicIv;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ProgressBar proBar;
	/**
	 * The my_progress drawable stands in until the image arrives, and loaded bitmaps stay in the
	 * memory cache.
	 */
	private DisplayImageOptions option = new DisplayImageOptions.Builder().showStubImage(R.drawable.my_progress).cacheInMemory().build();
	
	public RoadPicDialog(Context context,String imageUrl) {
		super(context, R.style.loading_dialog);
		this.mContext = context;
		this.imageUrl = imageUrl;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.big_pic_dialog_v,null);
		bigPicIv = ((ImageView)view.findViewById(R.id.bpd_image_iv));
		setContentView(view);
		// The load starts at construction, before the dialog is shown.
		imageLoader.displayImage(imageUrl, bigPicIv, option);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the window or pressing back closes the dialog.
		this.setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

}
