/*
 * Stand-in for the AppsFlyer ad attribution SDK: keeps the developer key and the app user id it
 * is given and logs each tracked event with android.util.Log (unless
 * AppsFlyerProperties.disableLogOutput(true)); no network.
 *
 * Static test hooks:
 *   public static String getAppsFlyerKey()               key from setAppsFlyerKey, or null
 *   public static String getAppUserId()                  id from setAppUserId, or null
 *   public static int getSendTrackingCount()             sendTracking calls so far
 *   public static String getLastEventName()              name of the last trackEvent, or null
 *   public static Map<String, Object> getLastEventValues() values of the last trackEvent
 *   public static void reset()                           clears all of the above
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyer";

	private static String sKey;
	private static String sUserId;
	private static int sSendTrackingCount;
	private static String sLastEventName;
	private static Map<String, Object> sLastEventValues;

	public static synchronized void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static synchronized void setAppUserId(String id) {
		sUserId = id;
	}

	public static synchronized void sendTracking(Context context) {
		sSendTrackingCount++;
		log("sendTracking key=" + sKey + " user=" + sUserId);
	}

	public static synchronized void trackEvent(Context context, String eventName,
			Map<String, Object> eventValues) {
		sLastEventName = eventName;
		sLastEventValues = eventValues;
		log("trackEvent " + eventName + " " + eventValues + " key=" + sKey + " user=" + sUserId);
	}

	private static void log(String msg) {
		if (!AppsFlyerProperties.getInstance().isLogDisabled()) {
			Log.i(TAG, msg);
		}
	}

	public static synchronized String getAppsFlyerKey() {
		return sKey;
	}

	public static synchronized String getAppUserId() {
		return sUserId;
	}

	public static synchronized int getSendTrackingCount() {
		return sSendTrackingCount;
	}

	public static synchronized String getLastEventName() {
		return sLastEventName;
	}

	public static synchronized Map<String, Object> getLastEventValues() {
		return sLastEventValues;
	}

	public static synchronized void reset() {
		sKey = null;
		sUserId = null;
		sSendTrackingCount = 0;
		sLastEventName = null;
		sLastEventValues = null;
	}
}
