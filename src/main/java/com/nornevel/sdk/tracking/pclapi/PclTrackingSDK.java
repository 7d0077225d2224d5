/*
 * Static entry points that forward to the PclAPI singleton; initPclTrackingSDK must run first,
 * since events tracked before it are dropped.
 */
package com.nornevel.sdk.tracking.pclapi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PclTrackingSDK {
	public static final String SDK_BUILD_VERSION = "0.1";
	protected final static String AF_SHARED_PREF = "pcl-data";
	protected final static String AF_SHARED_CONFIG = "pcl-config";
	
	/**
	 * The "installed" flag in the private pcl-config preferences makes ghw_launch fire only after
	 * the first init that does not throw; the flag is written once the event is queued, not after
	 * delivery.
	 */
	public static void initPclTrackingSDK(final Context context) {
		PclAPI.getInstance().init(context);

		SharedPreferences sharedPreferences = context.getSharedPreferences(AF_SHARED_CONFIG, 0);
		if (!sharedPreferences.getBoolean("installed", false)) {
			trackingEvent(context, "ghw_launch", 0, null);
			sharedPreferences.edit().putBoolean("installed", true).apply();
		}
	}

	public static void trackingEvent(Context context, String eventName,
			float revenue, Map<String, Object> eventValues) {

		PclAPI.getInstance().trackingEvent(context, eventName, revenue,
				eventValues);
	}

	public static void setUserId(String userId) {
		PclAPI.getInstance().setUserId(userId);
	}

	public static void setServerId(String serverId) {
		PclAPI.getInstance().setServerId(serverId);
	}
}
