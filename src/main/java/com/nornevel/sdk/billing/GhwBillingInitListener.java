/*
 * Callback contract for billing setup: GhwSdkIabProxy.init hands it to the Google billing
 * implementation, which reports the setup outcome as a GhwResult and later signals a lost service
 * connection; the constants are the result codes that outcome can carry.
 */
package com.nornevel.sdk.billing;

import com.nornevel.sdk.model.GhwResult;

public interface GhwBillingInitListener {

	public static final int BILLING_RESULT_OK = 0;
	public static final int BILLING_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESULT_ERROR = 6;
	
    public void onServiceDisconnected();
	
	public void onBillingInitFinished(GhwResult result);


}
