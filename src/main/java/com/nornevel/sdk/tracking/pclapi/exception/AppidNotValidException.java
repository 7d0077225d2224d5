/*
 * Unchecked error raised by init when the manifest app ID is missing or empty.
 */
package com.nornevel.sdk.tracking.pclapi.exception;

public class AppidNotValidException extends PclException {
	private static final long serialVersionUID = 6773924799307239681L;
}
