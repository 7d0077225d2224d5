/*
 * Unchecked error whose message is the name of the required parameter.
 */
package com.nornevel.sdk.tracking.pclapi.exception;

public class ParamRequiredException extends PclException {
	private static final long serialVersionUID = 1739996258771929045L;

	public ParamRequiredException(String paramName) {
		super(paramName);
	}
}
