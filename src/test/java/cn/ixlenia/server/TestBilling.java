package cn.ixlenia.server;

/** Test code only: marks a phone number paid in the billing stand-in, which itself answers unpaid. */
public final class TestBilling {

	private TestBilling() {
	}

	/** Marks the number paid, for the car with the plate (null: none named); returns the subscription id. */
	public static String markPaid(String mobile, String carNo) {
		synchronized (Billing.class) {
			String stbid = String.valueOf(9000 + Billing.subscriptions.size() + 1);
			Billing.subscriptions.put(mobile, new String[] { stbid, carNo });
			return stbid;
		}
	}
}
