// Stand-in for the carriers' billing of the membership (a monthly service ordered by a premium SMS):
// it tells whether a phone number pays for the service. Every number is unpaid; only test code marks
// one paid (markPaid). The backend only reads it.
package cn.ixlenia.server;

import java.util.HashMap;
import java.util.Map;

public final class Billing {

	/** Phone number -> its subscription: { subscription id, plate named in the order (may be null) }. */
	private static final Map<String, String[]> subscriptions = new HashMap<String, String[]>();

	private Billing() {
	}

	/** Marks the number paid, for the car with the plate (null: none named); returns the subscription id. */
	public static synchronized String markPaid(String mobile, String carNo) {
		String stbid = String.valueOf(9000 + subscriptions.size() + 1);
		subscriptions.put(mobile, new String[] { stbid, carNo });
		return stbid;
	}

	/** The number's subscription, or null where it is unpaid. */
	static synchronized String[] subscription(String mobile) {
		return mobile == null ? null : subscriptions.get(mobile);
	}
}
