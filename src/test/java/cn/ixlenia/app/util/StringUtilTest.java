/*
 * Checks StringUtil's text tests. empty treats null and blank text as empty but not the word null,
 * which emptyAll also counts. isNetResponse accepts any non-blank reply, and isMobile wants eleven
 * digits. strLength counts a Chinese character as two.
 */
package cn.ixlenia.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void emptyCoversNullAndBlanksAndEmptyAllAlsoTheNullText() {
		assertTrue(StringUtil.empty(null));
		assertTrue(StringUtil.empty(""));
		assertTrue(StringUtil.empty("  "));
		assertFalse(StringUtil.empty("null"));
		assertFalse(StringUtil.empty("0"));

		assertTrue(StringUtil.emptyAll("null"));
		assertTrue(StringUtil.emptyAll(" "));
		assertFalse(StringUtil.emptyAll("鲁A12345"));
	}

	@Test
	public void aServerResponseIsAnyNonBlankReply() {
		// HttpConnectionUtil hands on null when the request failed.
		assertFalse(StringUtil.isNetResponse(null));
		assertFalse(StringUtil.isNetResponse(""));
		assertTrue(StringUtil.isNetResponse("1"));
		assertTrue(StringUtil.isNetResponse("{\"error\":\"x\"}"));
	}

	@Test
	public void mobileNumbersAndNameLength() {
		assertTrue(StringUtil.isMobile("13812345678"));
		// Eleven digits starting with 12 fail, and so do ten or twelve digits starting with 138.
		assertFalse(StringUtil.isMobile("12812345678"));
		assertFalse(StringUtil.isMobile("1381234567"));
		assertFalse(StringUtil.isMobile("138123456789"));
		assertTrue(StringUtil.isPhoneNumberValid("0531-88888888"));
		assertFalse(StringUtil.isPhoneNumberValid("abc"));
		// A Chinese character counts 2 towards the 4-12 nickname limit.
		assertEquals(4, StringUtil.strLength("张三"));
		assertEquals(4, StringUtil.strLength("abcd"));
	}
}
