/*
 * Activity whose onCreate only calls the superclass; it sets no layout and holds no state beyond a
 * log tag.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.os.Bundle;

public class Feedback extends Activity {
	
	private static final String TAG = "Feedback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
