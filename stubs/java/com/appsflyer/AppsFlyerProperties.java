/*
 * Stand-in for the AppsFlyer ad attribution SDK: its properties singleton, holding only the
 * log switch that AppsFlyerLib reads. No network.
 */
package com.appsflyer;

public class AppsFlyerProperties {

	private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

	private boolean mLogDisabled = false;

	public static AppsFlyerProperties getInstance() {
		return INSTANCE;
	}

	public void disableLogOutput(boolean disable) {
		mLogDisabled = disable;
	}

	boolean isLogDisabled() {
		return mLogDisabled;
	}
}
