package com.nornevel.sdk.util;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isEmpty(String str) {
		// A whitespace string such as " " is not empty.
		return str == null || str.length() == 0;
	}
}
