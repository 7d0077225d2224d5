/*
 * Base unchecked exception for the SDK: extending RuntimeException lets subclasses such as
 * AppidNotValidException leave init without a throws clause.
 */
package com.nornevel.sdk.tracking.pclapi.exception;

public class PclException extends RuntimeException {

	private static final long serialVersionUID = 8752038811204814220L;

	public PclException() {
		super();
	}

	public PclException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PclException(String detailMessage) {
		super(detailMessage);
	}

	public PclException(Throwable throwable) {
		super(throwable);
	}
}
