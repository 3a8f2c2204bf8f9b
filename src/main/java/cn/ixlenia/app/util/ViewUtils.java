package cn.ixlenia.app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 视图工具类
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * gone true hides view (GONE), false shows it.
	 */
	public static void setGone(boolean gone, View view) {
		view.setVisibility(gone ? View.GONE : View.VISIBLE);
	}

	public static void setKeyboardVisible(EditText editText, boolean visible) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Focuses editText and opens the keyboard once the view is laid out (called from onCreate).
	 */
	public static void showKeyboard(final EditText editText) {
		editText.requestFocus();
		editText.post(new Runnable() {
			@Override
			public void run() {
				setKeyboardVisible(editText, true);
			}
		});
	}
}
