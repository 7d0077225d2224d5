package com.nornevel.sdk.tracking.pclapi.exception;

/**
 * Thrown by a sender when the collector cannot be reached or the exchange breaks off.
 */
public class ConnectionException extends PclException {
	/**
	 * Kept fixed so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 3419536502127488301L;

	/**
	 * The IOException is kept as the cause.
	 */
	public ConnectionException(Throwable throwable) {
		super(throwable);
	}
}
