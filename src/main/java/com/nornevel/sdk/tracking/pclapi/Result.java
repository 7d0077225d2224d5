package com.nornevel.sdk.tracking.pclapi;

/**
 * The collector's answer to one posted model: the "code" of its JSON reply, or the HTTP status
 * when the reply is an error or carries no code.
 */
public class Result {

	/**
	 * The collector's reply code, or the HTTP status, e.g. 200.
	 */
	private int mCode;

	public Result(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
