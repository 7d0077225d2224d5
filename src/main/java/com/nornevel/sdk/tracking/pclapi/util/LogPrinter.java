package com.nornevel.sdk.tracking.pclapi.util;

import android.util.Log;

/**
 * Log output of the tracking SDK; silent until debug mode is switched on.
 */
public class LogPrinter {

	/**
	 * Static, so the switch applies to every caller in the process.
	 */
	private static boolean mDebugMode = false;

	public static void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	public static void i(String tag, String msg) {
		if (mDebugMode) {
			Log.i(tag, msg);
		}
	}
}
