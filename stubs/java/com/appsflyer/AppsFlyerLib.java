/*
 * Stand-in for the AppsFlyer ad attribution SDK: keeps the developer key and the app user id it
 * is given and logs each tracked event with android.util.Log (unless
 * AppsFlyerProperties.disableLogOutput(true)); no network.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyer";

	private static String sKey;
	private static String sUserId;

	public static synchronized void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static synchronized void setAppUserId(String id) {
		sUserId = id;
	}

	public static synchronized void sendTracking(Context context) {
		log("sendTracking key=" + sKey + " user=" + sUserId);
	}

	public static synchronized void trackEvent(Context context, String eventName,
			Map<String, Object> eventValues) {
		log("trackEvent " + eventName + " " + eventValues + " key=" + sKey + " user=" + sUserId);
	}

	private static void log(String msg) {
		if (!AppsFlyerProperties.getInstance().isLogDisabled()) {
			Log.i(TAG, msg);
		}
	}
}
