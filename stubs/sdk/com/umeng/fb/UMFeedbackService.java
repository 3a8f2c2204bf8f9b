/*
 * Stand-in for the Umeng feedback SDK's UMFeedbackService: a plain feedback form (a dialog with a
 * text field and a send button). On send it calls the listener's onSubmitFB, then posts the text
 * with the contact and remark data to Umeng's feedback service (its stand-in is in stubs/server);
 * an empty text is refused.
 */
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.common.Net;
import com.umeng.fb.util.FeedBackListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UMFeedbackService {
	private static Map<String, String> contactMap;
	private static Map<String, String> remarkMap;
	private static FeedBackListener feedBackListener;

	public static void setGoBackButtonVisible() {
		// The form's cancel button goes back.
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见或建议");
		final AlertDialog form = new AlertDialog.Builder(context).setTitle("意见反馈").setView(text)
				.setPositiveButton("发送", null).setNegativeButton("取消", null).create();
		form.show();
		form.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			String content = text.getText().toString().trim();
			if (content.isEmpty()) {
				Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if (feedBackListener != null) {
				feedBackListener.onSubmitFB(context instanceof Activity ? (Activity) context : null);
			}
			final Map<String, String> post = new HashMap<String, String>();
			post.put("content", content);
			post.put("contact", new Gson().toJson(contactMap));
			post.put("remark", new Gson().toJson(remarkMap));
			form.dismiss();
			new Thread(() -> {
				String reply;
				try {
					reply = Net.post("feedback", post);
				} catch (IOException e) {
					reply = null;
				}
				final String shown = "1".equals(reply) ? "感谢您的反馈" : "反馈发送失败，请稍后再试";
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, shown, Toast.LENGTH_SHORT).show());
			}).start();
		});
	}

	public static void setContactMap(Map<String, String> map) {
		contactMap = map;
	}

	public static void setRemarkMap(Map<String, String> map) {
		remarkMap = map;
	}

	public static void setFeedBackListener(FeedBackListener listener) {
		feedBackListener = listener;
	}
}
