/*
 * Checks that a KV built from the context alone writes to the czfw_nav preferences, and that
 * values become visible only after commit. It also checks that a removal committed through one KV
 * is seen by a new one.
 */
package cn.ixlenia.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KVTest {

	@Test
	public void valuesWrittenByKvOfContextAreReadFromCzfwNav() {
		Context context = RuntimeEnvironment.getApplication();
		KV writer = new KV(context);
		writer.put("lat", 36.65f);
		writer.put("userName", "driver");
		writer.put("first_flag", false);
		KV reader = new KV(context, "czfw_nav", Context.MODE_PRIVATE);
		// Nothing is stored before commit.
		assertEquals(0f, reader.getFloat("lat", 0f), 0f);
		writer.commit();

		assertEquals(36.65f, reader.getFloat("lat", 0f), 0f);
		assertEquals("driver", reader.getString("userName", ""));
		assertFalse(reader.getBoolean("first_flag", true));

		reader.remove("userName");
		reader.commit();
		// A fresh KV(context) reads the same czfw_nav file, so it sees the removal.
		assertEquals("", new KV(context).getString("userName", ""));
	}
}
