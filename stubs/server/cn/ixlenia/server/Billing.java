// Stand-in for the carriers' billing of the membership (a monthly service ordered by a premium SMS):
// it tells whether a phone number pays for the service. Every number is unpaid; only test code marks
// one paid (cn.ixlenia.server.TestBilling, among the tests). The backend only reads it.
package cn.ixlenia.server;

import java.util.HashMap;
import java.util.Map;

public final class Billing {

	/** Phone number -> its subscription: { subscription id, plate named in the order (may be null) }. */
	static final Map<String, String[]> subscriptions = new HashMap<String, String[]>();

	private Billing() {
	}

	/** The number's subscription, or null where it is unpaid. */
	static synchronized String[] subscription(String mobile) {
		return mobile == null ? null : subscriptions.get(mobile);
	}
}
