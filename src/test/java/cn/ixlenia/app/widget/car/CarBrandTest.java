package cn.ixlenia.app.widget.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.CarSelect;
import cn.ixlenia.app.widget.car.type.CarBrand;
import cn.ixlenia.app.widget.car.type.CarBrandSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The brand list opens each letter with its title, and a brand row starts CarBrandSeries for that brand. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarBrandTest {

	@Test
	public void brandRowStartsItsSeries() {
		CarBrand activity = Robolectric.buildActivity(CarBrand.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lsComposer);

		// A has three brands, so row 3 (宝马 is row 4) opens section B and row 4 does not.
		View firstB = list.getAdapter().getView(3, null, list);
		TextView header = (TextView) firstB.findViewById(R.id.header);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("B", header.getText().toString());
		View secondB = list.getAdapter().getView(4, null, list);
		assertEquals(View.GONE, secondB.findViewById(R.id.header).getVisibility());

		secondB.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarBrandSeries.class.getName(), next.getComponent().getClassName());
		assertEquals("002", next.getStringExtra("factory_code"));
		assertEquals("宝马", CarSelect.getInstance().Brand);
	}
}
