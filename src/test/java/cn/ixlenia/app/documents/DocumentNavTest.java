/*
 * Checks the navigation screen DocumentNav: its title text, and which activity each of four rows
 * starts. The car and licence rows both open MotorVehicleList and differ only in the dnv_moto_type
 * extra, "1" or "2". Each click waits for the next started intent, so the rows are checked one at
 * a time.
 */
package cn.ixlenia.app.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.ui.DeductionsStandard;
import cn.ixlenia.app.ui.DocumentNav;
import cn.ixlenia.app.ui.MotorDocumentList;
import cn.ixlenia.app.ui.MotorVehicleList;

/** DocumentNav, as Main opens it: each row opens its section. */
@RunWith(RobolectricTestRunner.class)
public class DocumentNavTest {

	@Test
	public void eachRowOpensItsSection() {
		Activity nav = Screens.open(new Intent(Screens.app(), DocumentNav.class));
		// Screens.texts dumps the view tree as "id: text" entries, so the title is matched by its
		// view id and text together.
		assertTrue(Screens.texts(nav.getWindow().getDecorView()).contains("nav_title_tv: 交通法规"));

		Intent car = click(nav, R.id.dnv_moto_car_rl);
		assertEquals(MotorVehicleList.class.getName(), car.getComponent().getClassName());
		assertEquals("1", car.getStringExtra("dnv_moto_type"));
		Intent licence = click(nav, R.id.dnv_moto_license_rl);
		assertEquals(MotorVehicleList.class.getName(), licence.getComponent().getClassName());
		assertEquals("2", licence.getStringExtra("dnv_moto_type"));
		assertEquals(MotorDocumentList.class.getName(),
				click(nav, R.id.dnv_motor_insurance_rl).getComponent().getClassName());
		assertEquals(DeductionsStandard.class.getName(),
				click(nav, R.id.dnv_illegal_solove_rl).getComponent().getClassName());
	}

	/**
	 * Clicks one row and returns the intent it started, waiting up to 10000 ms.
	 */
	private static Intent click(Activity nav, int id) {
		nav.findViewById(id).performClick();
		return Screens.nextStarted(10000);
	}
}
