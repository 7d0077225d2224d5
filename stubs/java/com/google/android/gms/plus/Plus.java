package com.google.android.gms.plus;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for the Google+ sign-in API: account name and profile of the account set with
 * GoogleAuthUtil.setAccount, read through a connected client (null when none is set).
 */
public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    private Plus() {
    }

    public static final class AccountApi {
        public static String getAccountName(GoogleApiClient client) {
            checkConnected(client);
            return GoogleAuthUtil.accountName();
        }

        /**
         * The device's account stays set: the next connect signs in to it again.
         */
        public static void clearDefaultAccount(GoogleApiClient client) {
            checkConnected(client);
        }
    }

    public static final class PeopleApi {
        public static Person getCurrentPerson(GoogleApiClient client) {
            checkConnected(client);
            String id = GoogleAuthUtil.accountId();
            return id == null ? null : new Person(id);
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
