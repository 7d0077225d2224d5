package com.nornevel.sdk.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK logging: debug lines are written only in debug mode, warnings and errors always.
 */
public class LogUtil {

	/**
	 * Static, so the switch applies to every caller in the process.
	 */
	private static boolean mDebugMode = false;

	public static boolean isDebugMode() {
		return mDebugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	/**
	 * Only debug lines depend on the switch.
	 */
	public static void d(String tag, String msg) {
		if (mDebugMode) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The throwable's full stack trace, causes included, as text.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		// Flushed before reading so nothing written is left behind.
		printWriter.flush();
		return writer.toString();
	}
}
