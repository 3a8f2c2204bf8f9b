package cn.ixlenia.app.widget;

import android.view.View;
import android.widget.ImageButton;

/**
 * Gives the side menu's width: the screen width less the width of the button that opens the menu,
 * so that the button stays in sight while the menu is out.
 */
public class SizeCallbackForMenu {

	private ImageButton button;

	public SizeCallbackForMenu(ImageButton button) {
		this.button = button;
	}

	public int getMenuWidth(int width) {
		int buttonWidth = button.getMeasuredWidth();
		if (buttonWidth == 0) {
			button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			buttonWidth = button.getMeasuredWidth();
		}
		return Math.max(0, width - buttonWidth);
	}
}
