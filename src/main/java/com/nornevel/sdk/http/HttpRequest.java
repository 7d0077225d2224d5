/*
 * Builds a URL-encoded form body from a parameter map, posts it over HttpURLConnection with fixed
 * connect and read timeouts, and returns the status code, status message and body text as an
 * HttpResult. Any IOException from connecting, writing or reading goes to the caller, and the
 * connection is disconnected in every case.
 */
package com.nornevel.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests of the SDK.
 */
public class HttpRequest {

	private static final String CHARSET = "UTF-8";
	/**
	 * Timeouts in milliseconds: 15 seconds to connect, 30 seconds for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Posts the parameters as a UTF-8 form, in the map's order; a null value is sent empty. The
	 * body is read whatever the status, from the error stream for an error status.
	 */
	public static HttpResult<String> httpPostRequest(String url, Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			Object value = entry.getValue();
			// Keys and values are encoded separately, so {a="x y", b=null} becomes "a=x+y&b=",
			// with the space as a plus sign.
			form.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), CHARSET));
		}
		byte[] body = form.toString().getBytes(CHARSET);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The body is built in full first, so its byte length is known and sent as a fixed
			// Content-Length.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			String message = conn.getResponseMessage();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String data = null;
			// getErrorStream can be null when the server sends no error body; data then stays
			// null.
			if (in != null) {
				try {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					int n;
					while ((n = in.read(chunk)) != -1) {
						buffer.write(chunk, 0, n);
					}
					data = buffer.toString(CHARSET);
				} finally {
					in.close();
				}
			}
			return new HttpResult<String>(code, message, data);
		} finally {
			conn.disconnect();
		}
	}
}
