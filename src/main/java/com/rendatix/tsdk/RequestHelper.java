/*
 * Sends one synchronous JSON POST and returns the parsed reply body; each call opens and closes
 * its own connection, so no state is kept between calls.
 */
package com.rendatix.tsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON object to a platform service and parses the JSON reply. Call it off the main
 * thread.
 */
public class RequestHelper {

    /**
     * Applied to both the connect and the read phase, so a call can block for up to 15 s in each.
     */
    private static final int TIMEOUT_MS = 15000;

    public static JSONObject doPost(String url, JSONObject params) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Status codes below 400 read the normal body, others the error body, so a 403 whose
            // body is JSON still comes back as a parsed object rather than an exception.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The error stream can be null when the reply has no body; then the call fails with,
            // for example, "HTTP 500" instead of a NullPointerException.
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object, such as an HTML error page, makes this throw
            // JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on every path, including the two thrown exceptions, so the connection is
            // released even when writing or parsing fails.
            connection.disconnect();
        }
    }
}
