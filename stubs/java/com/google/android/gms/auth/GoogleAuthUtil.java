package com.google.android.gms.auth;

import android.content.Context;

/**
 * Stand-in for Google Play services' auth utility (sign-in). Holds the one signed-in Google
 * account; getToken answers "gtoken-" + its id for that account's name and throws
 * GoogleAuthException for any other name or when none is set.
 *
 * Static hooks for runs and tests:
 *   GoogleAuthUtil.setAccount(String name, String id)  the device's account (name is the email)
 *   GoogleAuthUtil.clearAccount()                      no account
 *   GoogleAuthUtil.accountName(), accountId()          the account set (null when none)
 */
public final class GoogleAuthUtil {
    private static String sName, sId;

    private GoogleAuthUtil() {
    }

    public static synchronized void setAccount(String name, String id) {
        sName = name;
        sId = id;
    }

    public static void clearAccount() {
        setAccount(null, null);
    }

    public static synchronized String accountName() {
        return sName;
    }

    public static synchronized String accountId() {
        return sId;
    }

    public static synchronized String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        // The scope is ignored; Play services fetches a token for it, off the main thread.
        if (sName == null || !sName.equals(accountName)) {
            throw new GoogleAuthException("BadUsername: " + accountName);
        }
        return "gtoken-" + sId;
    }
}
