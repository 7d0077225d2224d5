package com.nornevel.sdk.util;

import android.content.Context;

/**
 * Default uncaught-exception handler: logs the crash, then hands it on to the handler that was the
 * default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "GHWSDK_1.6_CRASH";
	/**
	 * Created eagerly, so getInstance needs no lock.
	 */
	private static final CrashHandler mInstance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * A second call changes nothing, so the handler never hands on to itself.
	 */
	public synchronized void initialize(Context context) {
		// The application context, so holding it keeps no Activity alive; a later call replaces
		// it.
		mContext = context.getApplicationContext();
		// If another handler has replaced this one since, a new call puts this one back in front
		// and hands on to that handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// mContext is set, because this handler becomes the default only in initialize, after the
		// context is stored.
		LogUtil.e(TAG, "Uncaught exception in thread " + thread.getName() + " of " + mContext.getPackageName()
				+ ":\n" + LogUtil.getStackTrace(throwable));
		// Null when there was no default before; then the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, throwable);
		}
	}
}
