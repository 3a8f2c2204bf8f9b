package cn.ixlenia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.ixlenia.app.R;

/**
 * A small modal dialog with a spinning progress bar and a line of text, shown while a request
 * runs.
 */
public class LoadingDialog extends Dialog {

	private TextView loadText;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loading_dialog_ll);
		loadText = (TextView) findViewById(R.id.loading_text);
	}

	public void setLoadText(int resId) {
		loadText.setText(resId);
	}

	public void setLoadText(String text) {
		loadText.setText(text);
	}
}
