/*
 * Immutable holder of one response: the status code, status message and body, set once in the
 * constructor.
 */
package com.nornevel.sdk.http;

/**
 * Status line and body of one HTTP response.
 */
public class HttpResult<T> {

	private final int responseCode;
	private final String responseMessage;
	/**
	 * May be null, as when the response had no readable body.
	 */
	private final T responseData;

	public HttpResult(int responseCode, String responseMessage, T responseData) {
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
		this.responseData = responseData;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public T getResponseData() {
		return responseData;
	}
}
