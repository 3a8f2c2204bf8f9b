package cn.ixlenia.app.util;

import cn.ixlenia.app.BaseApp;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {
	/** 手机号：1 开头的 11 位数字，第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：可带区号（0 开头 3-4 位，可用 - 隔开），7-8 位号码，可带分机号 */
	private static final Pattern LANDLINE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");

	private StringUtil() {
	}

	/**
	 * True for null, "" or only blanks.
	 */
	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Like empty, and also true for the text "null" (a JSON null, or a null field joined into a
	 * string).
	 */
	public static boolean emptyAll(String str) {
		return empty(str) || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * True when the server answered with some text. HttpConnectionUtil hands on null when the
	 * request failed, so null or blank means no answer (shown as a timeout by the callers).
	 */
	public static boolean isNetResponse(String response) {
		return !empty(response);
	}

	/**
	 * Display length: a Chinese (or other non-ASCII) character counts 2, others 1. So a nickname
	 * of 4-12 means 2-6 Chinese characters or 4-12 letters.
	 */
	public static int strLength(String str) {
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) > 127 ? 2 : 1;
		}
		return len;
	}

	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	/**
	 * A mobile number or a fixed line such as 0531-88888888 or 88888888.
	 */
	public static boolean isPhoneNumberValid(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		return MOBILE.matcher(s).matches() || LANDLINE.matcher(s).matches();
	}

	/**
	 * False for the empty location (0, also what a failed fix gives) and for values out of range.
	 */
	public static boolean isRealLoctionInfo(float lat, float lon) {
		return lat != BaseApp.EMPTY_LOCATION && lon != BaseApp.EMPTY_LOCATION
				&& Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
	}

	/**
	 * str, or defaultStr when str is emptyAll.
	 */
	public static String getRealStr(String str, String defaultStr) {
		return emptyAll(str) ? defaultStr : str;
	}

	/**
	 * Server text (with simple HTML) as plain text for a TextView: br and p ends become line
	 * breaks, other tags are dropped and the common entities decoded.
	 */
	public static String toTextView(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("(?i)<br\\s*/?>|</p>", "\n")
				.replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ")
				.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&amp;", "&")
				.trim();
	}

	/**
	 * A distance in km given as text, formatted like the other shop lists ("#0.000"). Empty text
	 * gives "0"; text that is not a number is returned as it is.
	 */
	public static String getLength(String km) {
		if (emptyAll(km)) {
			return "0";
		}
		try {
			return new DecimalFormat("#0.000").format(Double.parseDouble(km.trim()));
		} catch (NumberFormatException e) {
			return km;
		}
	}
}
