/*
 * Stand-in for the in-app billing helper's IabException (Google Play billing service client):
 * thrown by the blocking IabHelper.queryInventory when the helper cannot serve it.
 */
package com.nornevel.sdk.util.billing.google;

public class IabException extends Exception {
    public IabException(IabResult result) {
        super(result.toString());
    }
}
