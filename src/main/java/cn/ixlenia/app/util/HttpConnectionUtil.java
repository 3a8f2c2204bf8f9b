/*
 * Posts URL-encoded form fields to a URL and passes the reply body, or null, to a callback.
 * connect builds the body with encodeParams, writes it with a fixed length, reads a 2xx reply with
 * readAll and disconnects in finally, so the callback runs only after the connection is released.
 */
package cn.ixlenia.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具类：发送表单请求，阻塞等待，把返回内容交给回调。
 * Runs on the caller's thread (the app calls it from MyThreadPool). The callback gets the reply
 * body, or null when the request fails (no connection, timeout, or a non-2xx status).
 */
public class HttpConnectionUtil {
	private static final String TAG = "HttpConnectionUtil";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * Only POST exists; name() is passed straight to setRequestMethod.
	 */
	public enum HttpMethod {
		POST
	}

	public interface HttpConnectionCallback {
		void execute(String response);
	}

	public void connect(String url, Map<String, String> params, HttpMethod method,
			HttpConnectionCallback callback) {
		String response = null;
		HttpURLConnection conn = null;
		try {
			// Encoded before opening the connection so the exact UTF-8 byte count is known for the
			// fixed-length mode below.
			byte[] body = encodeParams(params).getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Sends a Content-Length and streams without buffering; writing a different number of
			// bytes than body.length fails the request.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// A status outside 200-299 leaves response null, the same as a network failure.
			if (code >= 200 && code < 300) {
				response = readAll(conn.getInputStream());
			} else {
				Log.e(TAG, url + " returned HTTP " + code);
			}
		} catch (IOException e) {
			Log.e(TAG, url + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached after success, an error status or an IOException alike.
		if (callback != null) {
			callback.execute(response);
		}
	}

	// A null value is sent as an empty field.
	private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Pairs follow the map's iteration order; {"a":"x y","b":null} gives a=x+y&b=.
				String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
