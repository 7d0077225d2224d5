package com.nornevel.sdk.tracking.pclapi.exception;

/**
 * Thrown by a sender when the collector does not connect or answer within the sender's timeout.
 */
public class TimeoutException extends PclException {
	private static final long serialVersionUID = -4830729154412093917L;

	/**
	 * The SocketTimeoutException is kept as the cause.
	 */
	public TimeoutException(Throwable throwable) {
		super(throwable);
	}
}
