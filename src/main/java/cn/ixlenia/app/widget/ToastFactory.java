package cn.ixlenia.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlenia.app.R;

/**
 * Shows a toast in the app's own layout: an icon for the kind of message ("info", "success",
 * "failed", "error"; the misspelt "erroe" some callers pass counts as "error") and the text.
 * The optional flag asks for the long duration.
 */
public class ToastFactory {

	public static void toast(Context context, int resId, String type) {
		toast(context, context.getString(resId), type, false);
	}

	public static void toast(Context context, int resId, String type, boolean longTime) {
		toast(context, context.getString(resId), type, longTime);
	}

	public static void toast(Context context, String msg, String type) {
		toast(context, msg, type, false);
	}

	public static void toast(Context context, String msg, String type, boolean longTime) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(iconOf(type));
		((TextView) view.findViewById(R.id.toast_msg)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}

	private static int iconOf(String type) {
		if ("success".equals(type)) {
			return R.drawable.toast_success_icon;
		}
		if ("failed".equals(type)) {
			return R.drawable.toast_failed_icon;
		}
		if ("error".equals(type) || "erroe".equals(type)) {
			return R.drawable.toast_error_icon;
		}
		return R.drawable.toast_info_icon;
	}
}
