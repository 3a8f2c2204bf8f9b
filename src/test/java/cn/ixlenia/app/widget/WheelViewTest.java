/*
 * Builds a WheelView with five plate prefixes, lays it out by hand and turns it by touch and by
 * code. A change listener records each oldValue>newValue pair, so the test can check every step
 * the wheel reports.
 */
package cn.ixlenia.app.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixlenia.app.widget.wheel.ArrayWheelAdapter;
import cn.ixlenia.app.widget.wheel.OnWheelChangedListener;
import cn.ixlenia.app.widget.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void turningTheWheelTellsOldAndNewItem() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		parent.addView(wheel);
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "京", "津", "沪", "渝", "冀" }));
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// UNSPECIFIED lets the wheel pick its own size. itemHeight is then taken as one fifth of
		// the measured height.
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		int itemHeight = wheel.getMeasuredHeight() / 5;

		// A slow drag upwards by two items brings the next two items to the middle, one at a time.
		float y = wheel.getMeasuredHeight() / 2f;
		long time = 0;
		wheel.onTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Eight moves of a quarter item each make two items in all. They are 500 ms apart, so the
		// drag is slow and ends without a fling.
		for (int i = 0; i < 8; i++) {
			time += 500;
			y -= itemHeight / 4f;
			wheel.onTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(0, time + 500, MotionEvent.ACTION_UP, 10, y, 0));
		// Each item that passes the middle is reported once, in order.
		assertEquals("[0>1, 1>2]", changes.toString());

		wheel.setCurrentItem(4);
		// Setting the same item again adds nothing. The jump from 2 to 4 is reported as a single
		// change.
		wheel.setCurrentItem(4);
		assertEquals("[0>1, 1>2, 2>4]", changes.toString());
	}
}
