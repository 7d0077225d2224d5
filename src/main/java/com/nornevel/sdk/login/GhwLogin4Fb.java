/*
 * Wraps the Facebook LoginManager in the SDK's GhwCallback login flow as a lazily created
 * singleton. A login call first logs out any previous Facebook session, makes sure the Facebook
 * SDK is initialized with the application context, stores the caller's callback and then starts a
 * read- or publish-permission login. The outcome arrives only when the host forwards
 * onActivityResult to the CallbackManager registered in the constructor, which then drives
 * mLoginCallback. On success that callback may cache the user id and login type in shared
 * preferences before reporting, and it reports only to the most recently stored callback.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.model.GhwCallback;

import java.util.Arrays;
import java.util.Collection;

/* package */ class GhwLogin4Fb implements GhwLogin {

    /**
     * Single shared instance, created on the first getInstance call and never replaced.
     */
    private static GhwLogin4Fb mInstance = null;
    private CallbackManager mCallbackManager = null;
    private GhwCallback<GhwLoginResult> mGhwCallback = null;
    /**
     * Turns Facebook outcomes into GhwCallback calls; every branch checks mGhwCallback for null
     * because logout clears it while a login may still be pending.
     */
    private FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult ret) {
            // A success without an access token is reported as CODE_ERROR, not as success.
            if (null != ret && null != ret.getAccessToken()) {
                AccessToken token = ret.getAccessToken();
                GhwLoginResult loginResult = new GhwLoginResult(
                        ret.getRecentlyGrantedPermissions(),
                        ret.getRecentlyDeniedPermissions(),
                        token.getToken(),
                        token.getUserId(),
                        LoginType.FACEBOOK);

                // The cache is written only when the proxy's cache flag is on; the Google login
                // writes the same keys in the same file, so the last successful login of either
                // provider wins.
                if (null != ret && GhwSdkLoginProxy.isEnableLoginCache()) {
                    GhwSharedPrefHelper sp = GhwSharedPrefHelper.newInstance(mContext, "ghw_sdk_login_config");
                    sp.saveString("sp_current_user_id", loginResult.getUserId());
                    sp.saveString("sp_current_login_type", LoginType.FACEBOOK.name());
                }

                if (mGhwCallback != null) {
                    mGhwCallback.onSuccess(GhwCallback.CODE_SUCCESS, "Login with facebook success", loginResult);
                }
            } else {
                if (null != mGhwCallback) {
                    mGhwCallback.onError(GhwCallback.CODE_ERROR, "Login with facebook failed: return data is null", null);
                }
            }
        }

        @Override
        public void onCancel() {
            if (null != mGhwCallback) {
                mGhwCallback.onCancel();
            }
        }

        @Override
        public void onError(FacebookException e) {
            if (null != mGhwCallback) {
                mGhwCallback.onError(GhwCallback.CODE_ERROR, "Login with facebook failed: with exception error", e);
            }
        }
    };
    /**
     * Application context taken from the first activity passed to a login method and kept
     * afterwards; it is used for SDK initialization and for the preference cache.
     */
    private Context mContext;

    /**
     * Registration happens in the constructor, so it runs once for the life of the singleton
     * rather than once per login.
     */
    private GhwLogin4Fb() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
    }

    public static GhwLogin4Fb getInstance() {
        synchronized (GhwLogin4Fb.class) {
            if (null == mInstance) {
                mInstance = new GhwLogin4Fb();
            }
        }
        return mInstance;
    }

    @Override
    public void login(Activity activity, GhwCallback<GhwLoginResult> callback) {
        loginWithReadPermissions(activity, Arrays.asList("public_profile"), callback);
    }

    /**
     * login() calls this with the single permission "public_profile".
     */
    public void loginWithReadPermissions(Activity activity, Collection<String> permissions, GhwCallback<GhwLoginResult> callback) {
        // logout first
        LoginManager.getInstance().logOut();

        // Set before the Facebook login starts, so the success handler always has a context for
        // the cache.
        if (null == mContext) {
            mContext = activity.getApplicationContext();
        }

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext);
        }

        // Replacing the callback just before starting means any earlier caller stops receiving
        // results.
        mGhwCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Same sequence as the read-permission login; only the LoginManager call differs.
     */
    public void loginWithPublishPermissions(Activity activity, Collection<String> permissions, GhwCallback<GhwLoginResult> callback) {
        LoginManager.getInstance().logOut();//log out first

        if (null == mContext) {
            mContext = activity.getApplicationContext();
        }

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext);
        }

        mGhwCallback = callback;
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();

        // Clearing the callback makes a result that arrives after logout go unreported.
        mGhwCallback = null;

        // Cache keys are removed only if some login has already captured a context.
        if (mContext != null){
            GhwSharedPrefHelper sp = GhwSharedPrefHelper.newInstance(mContext, "ghw_sdk_login_config");
            sp.remove("sp_current_user_id");
            sp.remove("sp_current_login_type");
        }

    }

    /**
     * Unless the host forwards results here, mLoginCallback never fires and the login never
     * completes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mCallbackManager) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
