package cn.ixlenia.app.widget.shop.ad;

import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Slides a view from one offset to another and leaves it at the end offset.
 */
public class ImageAnimation {

	private static final int DURATION = 300;

	public static void SetImageSlide(TextView v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(DURATION);
		// The view stays where the slide ends, so the next slide starts from there.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
