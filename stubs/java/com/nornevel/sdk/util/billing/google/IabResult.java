/*
 * Stand-in for the in-app billing helper's IabResult (Google Play billing service client):
 * the response code of a billing operation (0 = OK, -1005 = user cancelled, 7 = item
 * already owned, 8 = item not owned, ...) and its message.
 */
package com.nornevel.sdk.util.billing.google;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Kept as given, unlike the helper's IabResult, which appends the response's description.
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
