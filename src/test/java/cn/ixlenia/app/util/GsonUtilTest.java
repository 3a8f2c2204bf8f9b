/*
 * Checks GsonUtil's JSON helpers. Malformed or mismatched input gives null rather than an
 * exception, only the @Expose fields of Item are filled, and a list comes back as the collection
 * type asked for. Maps come back as HashMaps whose values are text even when the JSON holds a
 * number.
 */
package cn.ixlenia.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilTest {

	static class Item {
		@Expose
		String name;
		@Expose
		int count;
		String hidden;
	}

	@Test
	public void badInputGivesNull() {
		assertNull(GsonUtil.json2Object("<html>error</html>", Item.class));
		assertNull(GsonUtil.json2Object(null, Item.class));
		// An object where a list is expected, an array where a map is expected, and an empty
		// string all give null.
		assertNull(GsonUtil.json2List("{\"name\":\"a\"}", new TypeToken<List<Item>>() {
		}.getType()));
		assertNull(GsonUtil.jsonToMap("[1,2]"));
		assertNull(GsonUtil.jsonToMap("", new TypeToken<Map<String, String>>() {
		}.getType()));
	}

	@Test
	public void onlyExposedFieldsAreRead() {
		Item item = GsonUtil.json2Object("{\"name\":\"a\",\"count\":3,\"hidden\":\"h\"}", Item.class);
		assertEquals("a", item.name);
		assertEquals(3, item.count);
		assertNull(item.hidden);

		List<?> list = GsonUtil.json2List("[{\"name\":\"x\"},{\"name\":\"y\"}]",
				new TypeToken<LinkedList<Item>>() {
				}.getType());
		assertTrue(list instanceof LinkedList);
		assertEquals("y", ((Item) list.get(1)).name);
	}

	@Test
	public void mapsComeAsHashMapsOfText() {
		Map<?, ?> map = GsonUtil.jsonToMap("{\"state\":\"1\",\"gid\":9}", new TypeToken<Map<String, String>>() {
		}.getType());
		assertTrue(map instanceof HashMap);
		assertEquals("1", map.get("state"));
		// The one-argument jsonToMap also turns the number 9 into the text "9".
		assertEquals("9", GsonUtil.jsonToMap("{\"gid\":9}").get("gid"));
	}
}
