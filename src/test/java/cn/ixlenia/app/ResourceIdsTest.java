/*
 * Checks that each field in the R class, outside styleable, equals the id that Resources reports
 * for that type and name, and that the id maps back to that name.
 */
package cn.ixlenia.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The committed R.java stays the app's R class: each id it holds names the resource aapt compiled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

	@Test
	public void everyDefinedResourceHasItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// Styleable fields include attribute arrays rather than single ids, so that class is
			// skipped.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				// getIdentifier returns 0 when no resource of that type and name exists.
				int compiled = res.getIdentifier(field.getName(), type.getSimpleName(), "cn.ixlenia.app");
				if (compiled == 0) {
					continue; // not defined under src/main/res
				}
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), compiled);
				assertEquals("cn.ixlenia.app:" + type.getSimpleName() + "/" + field.getName(),
						res.getResourceName(compiled));
				checked++;
			}
		}
		// More checks than there are R.id fields rules out a pass that skipped almost everything.
		assertEquals(true, checked > R.id.class.getFields().length);
	}
}
