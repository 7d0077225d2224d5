package com.nornevel.sdk.tracking.pclapi.util;

import java.util.Map;

/**
 * Checks required model values: null, an empty string and an empty map are not valid; any other
 * object is.
 */
public class ValidateUtil {

	public static boolean isValid(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof String) {
			// A whitespace string such as " " is valid.
			return ((String) value).length() > 0;
		}
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		// Numbers, zero included, and booleans count as set, e.g. isValid(0) is true.
		return true;
	}
}
