package cn.ixlenia.app.util;

/**
 * 时间工具：times are in seconds.
 */
public class MyTime {
	/** A cached row stays fresh for one day. */
	private static final long VALID_SECONDS = 24 * 60 * 60;

	private MyTime() {
	}

	public static long getCurTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * True when more than one day has passed from stored to now (both in seconds).
	 */
	public static boolean outOfDate(long now, long stored) {
		return now - stored > VALID_SECONDS;
	}
}
