/*
 * Checks MyTime.outOfDate at the one-day boundary: 86400 seconds old is still fresh and one second
 * more is stale, so times are counted in seconds.
 */
package cn.ixlenia.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTimeTest {

	@Test
	public void cachedRowsGoStaleAfterOneDay() {
		long now = MyTime.getCurTime();
		assertFalse(MyTime.outOfDate(now, now));
		assertFalse(MyTime.outOfDate(now, now - 24 * 60 * 60));
		assertTrue(MyTime.outOfDate(now, now - 24 * 60 * 60 - 1));
	}
}
