package com.nornevel.sdk.tracking.pclapi;

import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the model's JSON (application/json, UTF-8) to the request URL and reads the collector's
 * JSON answer, e.g. {"code":200}. The timeout, in milliseconds, bounds both the connect and each
 * read.
 */
public class HttpSender extends Sender {

	/**
	 * Milliseconds; 0 means HttpURLConnection waits without limit.
	 */
	private int mTimeout;

	public HttpSender(int timeout) {
		mTimeout = timeout;
	}

	@Override
	public Result post(Model model) throws ConnectionException,
			TimeoutException {
		// toString validates first, so an incomplete model throws ParamRequiredException here.
		byte[] body = model.toString().getBytes(StandardCharsets.UTF_8);
		// Stays null when the URL or the connection fails, so finally has nothing to disconnect.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mRequestURL).openConnection();
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The length of the UTF-8 bytes, not of the string.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			// Any other status, including other 2xx, is returned as is and the body is not read.
			if (status != HttpURLConnection.HTTP_OK) {
				return new Result(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				answer.write(buffer, 0, n);
			}
			in.close();
			try {
				// The reply's code wins over the status, e.g. {"code":500} under HTTP 200 gives
				// 500; a reply without "code" gives 200.
				return new Result(new JSONObject(answer.toString("UTF-8")).optInt("code", status));
			} catch (JSONException e) {
				// A body that is not JSON still counts as the HTTP status.
				return new Result(status);
			}
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e);
		} catch (IOException e) {
			// Refused connections, unknown hosts and bad URLs alike.
			throw new ConnectionException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
