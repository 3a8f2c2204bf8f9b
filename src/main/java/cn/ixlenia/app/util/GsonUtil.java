package cn.ixlenia.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 解析工具。Only fields marked @Expose are read. Every method returns null when the text is
 * null, empty or does not parse as the asked type.
 */
public class GsonUtil {
	private static final String TAG = "GsonUtil";
	private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	private GsonUtil() {
	}

	public static <T> T json2Object(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (RuntimeException e) {
			Log.e(TAG, "json2Object: " + e);
			return null;
		}
	}

	/**
	 * The list class follows the type: List gives an ArrayList, LinkedList a LinkedList.
	 */
	public static List<?> json2List(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			Log.e(TAG, "json2List: " + e);
			return null;
		}
	}

	/**
	 * Always hands back a HashMap (callers cast to it), whatever Map type is asked for.
	 */
	public static Map<?, ?> jsonToMap(String json, Type type) {
		try {
			Map<?, ?> map = gson.fromJson(json, type);
			return map == null ? null : new HashMap<Object, Object>(map);
		} catch (RuntimeException e) {
			Log.e(TAG, "jsonToMap: " + e);
			return null;
		}
	}

	/**
	 * A flat JSON object as a HashMap of strings (numbers and booleans come as their text).
	 */
	public static Map<?, ?> jsonToMap(String json) {
		return jsonToMap(json, new TypeToken<HashMap<String, String>>() {
		}.getType());
	}
}
