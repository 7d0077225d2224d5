package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' status codes and connection result. The stand-in has no
 * resolution screens, so a result never has a resolution.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_UPDATING = 2;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 3;
    public static final int SERVICE_DISABLED = 4;
    public static final int SERVICE_INVALID = 5;
    public static final int SIGN_IN_REQUIRED = 6;
    public static final int INVALID_ACCOUNT = 7;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        // Always false here; in Play services errors such as SIGN_IN_REQUIRED can carry a
        // resolution.
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for " + errorCode);
    }
}
