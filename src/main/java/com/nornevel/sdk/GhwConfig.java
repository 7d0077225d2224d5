/*
 * Holds the SDK's shared constants: preference file names and keys, the default version and
 * platform strings, permission names, and the manifest meta-data keys that GhwSdk reads when it is
 * constructed. The class cannot be instantiated, and its one method passes the debug-log switch on
 * to LogUtil.
 */
package com.nornevel.sdk;

import com.nornevel.sdk.util.LogUtil;

public class GhwConfig {

	/**
	 * GhwSdk keeps the fetched tracking config in the preference file with this name, and
	 * clearConfig empties that file.
	 */
	public final static String SHARE_PRE_CONFIG = "ghw_sdk_config";
	public final static String SHARE_PRE_LOGIN_CONFIG = "ghw_sdk_login_config";
	
	/**
	 * GhwSdk sends this value as sdkVer in the config request and also folds it into the request
	 * signature, so changing it changes the signature too.
	 */
	public final static String DEFAULT_SDK_VER = "1.6";
	/**
	 * GhwSdk sends this value as os and also includes it in the signed string.
	 */
	public final static String DEFAULT_PLATFORM = "android";
	
	public static final String SP_KEY_CURRENT_USER_ID = "sp_current_user_id";
	public static final String SP_KEY_CURRENT_LOGIN_TYPE = "sp_current_login_type";
	
	// Facebook Permissions
	public static final String FB_PERMISSION_PUBLIC_PROFILE = "public_profile";
	public static final String FB_PERMISSION_USER_FRIENDS = "user_friends";
	public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";

	// META-DATA
	public final static String META_KEY_SDK_APP_ID = "com.nornevel.sdk.APP_ID";
	public final static String META_KEY_SDK_APP_KEY = "com.nornevel.sdk.APP_KEY";
	public final static String META_KEY_SDK_OS = "com.nornevel.sdk.OS";
	/**
	 * GhwSdk's constructor throws IllegalStateException unless the manifest meta-data contains
	 * APP_ID, APP_KEY and this base URL.
	 */
	public final static String META_KEY_SDK_HTTP_BASE_URL = "com.nornevel.sdk.HTTP_BASE_URL";
	public final static String META_KEY_TRACKING_ENABLE_APPSFLYER = "com.nornevel.sdk.tracking.ENABLE_APPSFLYER";
	public final static String META_KEY_TRACKING_CHANNEL = "com.nornevel.sdk.tracking.CHANNEL";
	public final static String META_KEY_TRACKING_REQUEST_URL = "com.nornevel.sdk.tracking.REQUEST_URL";
	public final static String META_KEY_APPSFLYER_APP_KEY = "com.nornevel.sdk.tracking.AppsFlyer_APP_KEY";
	public final static String META_KEY_CHARTBOOST_APP_ID = "com.nornevel.sdk.tracking.CHARTBOOST_APP_ID";
	public final static String META_KEY_CHARTBOOST_APP_SIGNATURE = "com.nornevel.sdk.tracking.APP_SIGNATURE";

	private GhwConfig() {
	}

	/**
	 * Static, as the class is never instantiated.
	 */
	public static void setDebugMode(boolean enableDebugLog) {
		LogUtil.setDebugMode(enableDebugLog);
	}
}
