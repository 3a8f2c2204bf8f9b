/*
 * Checks that a POST to a port with no listener still calls the callback exactly once. The reply
 * it passes is one StringUtil treats as no response and as empty. The port comes from binding a
 * loopback ServerSocket on port 0 and then closing it.
 */
package cn.ixlenia.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionUtilTest {

	@Test
	public void aRefusedRequestHandsOnNoResponse() throws Exception {
		int port;
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		port = socket.getLocalPort();
		socket.close();

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "1");
		final List<String> responses = new ArrayList<String>();
		new HttpConnectionUtil().connect("http://localhost:" + port + "/cheyouhui/MobileUser/logout", params,
				HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
					@Override
					public void execute(String response) {
						responses.add(response);
					}
				});

		// Asserting right after connect relies on the callback having run before connect returns.
		assertEquals(1, responses.size());
		assertFalse(StringUtil.isNetResponse(responses.get(0)));
		assertTrue(StringUtil.empty(responses.get(0)));
	}
}
