/*
 * Static facade the host uses to reach the login providers: Google and Facebook calls go to each
 * provider's singleton, while anonymous login and account binding go to instances obtained with a
 * context. It holds process-wide flags for tracking and for caching the last login in shared
 * preferences; both providers read the cache flag after a successful login. The host must route
 * its onActivityResult here so that whichever provider launched an activity gets its result.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.nornevel.sdk.model.GhwAnonymousLoginResult;
import com.nornevel.sdk.model.GhwCallback;

import java.util.Collection;

public final class GhwSdkLoginProxy {


    /**
     * On by default and changed only through enableTracking.
     */
    private static boolean mEnableTracking = true;

    /**
     * On by default; the setter is package-private, so only code in this package can turn caching
     * off, and both accessors are synchronized.
     */
    private static boolean mEnableLoginCache = true;

    private static Context mContext;

    /**
     * Stores the application context and initializes the Facebook SDK if needed; the Facebook
     * login methods do the same check themselves.
     */
    public static synchronized void init(Context context){
        mContext = context.getApplicationContext();

        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext);
        }
    }

    public static void enableTracking(boolean enable) {
        mEnableTracking = enable;
    }

    public static boolean isTrackingEnabled() {
        return mEnableTracking;
    }

    public static void login4Google(Activity activity, GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Gg.getInstance().login(activity, callback);
    }

    public static void logout4Google() {
        GhwLogin4Gg.getInstance().logout();
    }

    /**
     * Returns the SDK status code mapped by the Google provider, creating that singleton if it
     * does not exist yet.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return GhwLogin4Gg.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static void login4Facebook(Activity activity, GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Fb.getInstance().login(activity, callback);
    }

    public static void login4FacebookWithReadPermissions(Activity activity, Collection<String> permissions, GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Fb.getInstance().loginWithReadPermissions(activity, permissions, callback);
    }

    public static void login4FacebookWithPublishPermissions(Activity activity, Collection<String> permissions, GhwCallback<GhwLoginResult> callback) {
        GhwLogin4Fb.getInstance().loginWithPublishPermissions(activity, permissions, callback);
    }

    public static void logout4Facebook() {
        GhwLogin4Fb.getInstance().logout();
    }

    public static void login4Anonymous(Context context, GhwCallback<GhwAnonymousLoginResult> callback) {
        GhwLogin4Anonymous.getInstance(context).login(callback);
    }

    public static void cancelLogin4Anonymous(Context context){
        GhwLogin4Anonymous.getInstance(context).cancel();
    }

    public static void bindingAccount(Activity activity, String userId, GhwLogin.LoginType type, String extInfo, GhwBindingCallback callback) {
        // The activity serves both as the context for obtaining the instance and as the argument
        // to the binding call.
        GhwBindingAccount.getInstance(activity).bindingAccount(activity,userId, type, extInfo, callback);
    }

    public static void cancelBidingAccount(Context context){
        GhwBindingAccount.getInstance(context).cancel();
    }

    /**
     * Every result is passed to both providers, and each provider's callback manager acts on the
     * request codes it handles.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GhwLogin4Gg.getInstance().onActivityResult(requestCode, resultCode, data);
        GhwLogin4Fb.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void release() {
    }

    synchronized static void setEnableLoginCache(boolean enable) {
        mEnableLoginCache = enable;
    }

    synchronized static boolean isEnableLoginCache(){
        return mEnableLoginCache;
    }
}
