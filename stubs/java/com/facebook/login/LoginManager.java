package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login manager. A login signs in to the account set with
 * FacebookSdk.setAccount: it grants the asked permissions (added to those of a current token of
 * the same user) and makes the account's token current; with no account set it answers cancel.
 * The result goes at once, on the calling thread, to the callback registered with each
 * CallbackManager (a newer registration with the same manager replaces the older one).
 */
public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> mCallbacks =
            new LinkedHashMap<CallbackManager, FacebookCallback<LoginResult>>();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbacks.put(callbackManager, callback);
    }

    /**
     * The activity is ignored and the callbacks hear the result before this returns, unlike the
     * SDK, which opens a login screen and answers through CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        String id = FacebookSdk.accountId();
        String token = FacebookSdk.accountToken();
        LoginResult result = null;
        if (id != null) {
            Set<String> granted = new HashSet<String>(permissions);
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && id.equals(current.getUserId())) {
                granted.addAll(current.getPermissions());
            }
            AccessToken accessToken = new AccessToken(token, id, granted);
            AccessToken.setCurrentAccessToken(accessToken);
            result = new LoginResult(accessToken, new HashSet<String>(permissions), new HashSet<String>());
        }
        ArrayList<FacebookCallback<LoginResult>> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<FacebookCallback<LoginResult>>(mCallbacks.values());
        }
        for (FacebookCallback<LoginResult> callback : callbacks) {
            if (result == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
