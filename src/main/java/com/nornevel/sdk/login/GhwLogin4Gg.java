/*
 * Runs Google sign-in through a GoogleApiClient with the Plus API as a lazily created singleton,
 * then fetches an OAuth token off the main thread. login builds the client once, stores the
 * activity and callback and calls loginByGetAccountName, which reads the account name if connected
 * or otherwise starts connecting; onConnected loops back into it. A connection failure that has a
 * resolution launches an activity for result under one of two request codes, and the handlers
 * registered for those codes in the constructor retry the login on RESULT_OK, but only if the host
 * forwards onActivityResult. mResolvingError keeps a second resolution from starting while one is
 * showing. RetrieveLoginResultTask gets the token and profile id, clears the default account,
 * disconnects, optionally caches the user and reports to the current callback.
 */
package com.nornevel.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nornevel.sdk.GhwSharedPrefHelper;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwCallbackManager;
import com.nornevel.sdk.model.GhwCallbackManagerImpl;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/* package */ class GhwLogin4Gg implements GhwLogin,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes under which the two resolution handlers are registered; a forwarded result
     * carrying either code reaches its handler.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 256;
    private static final int REQUEST_RESOLVE_ERROR = 257;
    private static GhwLogin4Gg mInstance = null;
    /**
     * Built in the constructor and holds the two handlers keyed by request code.
     */
    private final GhwCallbackManager mCallbackManager;
    /**
     * Created on the first login with the application context and reused afterwards; each login
     * connects it and each finished token fetch disconnects it.
     */
    public GoogleApiClient mGoogleApiClient;
    public Context mContext;
    private GhwCallback<GhwLoginResult> mCallback = null;
    /**
     * Activity from the latest login call, used as the host for resolution activities and error
     * dialogs.
     */
    private Activity mActivity = null;
    // Bool to track whether the app is already resolving an error
    private boolean mResolvingError = false;

    private GhwLogin4Gg() {
        mCallbackManager = GhwCallbackManager.Factory.create();
        registerCallbackImpl(mCallbackManager, REQUEST_CODE_PICK_ACCOUNT, new GhwCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Reset before branching so a later connection failure can start a new resolution.
                mResolvingError = false;
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // RESULT_OK means the user picked or fixed an account, so the login is
                        // retried, either reading the account or connecting again.
                        loginByGetAccountName();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancel is reported only while connected. Otherwise the picker cancel is
                        // reported as CODE_GOOGLE_SERVICE_INVALID.
                        if (mGoogleApiClient != null
                                && mGoogleApiClient.isConnected()) {
                            // Clearing the default account before disconnecting makes the next
                            // login start again from account selection.
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();

                            if (null != mCallback) {
                                mCallback.onCancel();
                            }

                        } else {
                            if (null != mCallback) {
                                mCallback.onError(GhwCallback.CODE_GOOGLE_SERVICE_INVALID, "Google service not available", null);
                            }
                        }
                        break;
                    // Any other result code is reported as the generic CODE_ERROR.
                    default:
                        if (null != mCallback) {
                            mCallback.onError(GhwCallback.CODE_ERROR, "Login failed with unknown error", null);
                        }
                        break;
                }
                return true;
            }
        });

        // Handler for all other resolutions; unlike the account picker, a cancel here is always
        // reported as onCancel, whether or not the client is connected.
        registerCallbackImpl(mCallbackManager, REQUEST_RESOLVE_ERROR, new GhwCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                mResolvingError = false;
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        loginByGetAccountName();
                        break;
                    case Activity.RESULT_CANCELED:
                        if (mGoogleApiClient != null
                                && mGoogleApiClient.isConnected()) {
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                        }

                        if (null != mCallback) {
                            mCallback.onCancel();
                        }
                        break;
                    default:
                        if (null != mCallback) {
                            mCallback.onError(GhwCallback.CODE_ERROR, "Login failed with unknown error", null);
                        }
                        break;
                }
                return true;

            }
        });
    }

    public static GhwLogin4Gg getInstance() {
        synchronized (GhwLogin4Gg.class) {
            if (null == mInstance) {
                mInstance = new GhwLogin4Gg();
            }
        }
        return mInstance;
    }

    /**
     * Every successful connect, including a reconnect after suspension, starts a new token fetch.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        loginByGetAccountName();
    }

    /**
     * A successful reconnect comes back through onConnected and so restarts the token fetch.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Connection to Google Play services lost, try reconnecting.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // While a resolution activity or error dialog is in progress, further failures are
        // ignored.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    // Set before launching so that another failure arriving before the activity
                    // result is ignored.
                    mResolvingError = true;
                    // Account problems go to the picker handler, which treats a cancel while
                    // disconnected as a service error; every other resolvable error goes to the
                    // generic handler.
                    if (ConnectionResult.SIGN_IN_REQUIRED == result.getErrorCode()
                            || ConnectionResult.INVALID_ACCOUNT == result.getErrorCode()) {
                        result.startResolutionForResult(mActivity, REQUEST_CODE_PICK_ACCOUNT);
                    } else {
                        result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                    }
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the client simply tries to connect
                    // again, and a new failure is handled again.
                    mResolvingError = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // With no resolution, the Play services error dialog is shown instead; its result
                // also comes back under REQUEST_RESOLVE_ERROR.
                Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, result.getErrorCode(), REQUEST_RESOLVE_ERROR);
                // No dialog is available for this error code, so the login fails at once with
                // CODE_ERROR.
                if (null == dlg) {
                    if (mCallback != null) {
                        mCallback.onError(GhwCallback.CODE_ERROR, "Connection failed with no resolution", null);
                    }
                } else {
                    // Cancelling both resets the flag and reports onCancel; the dismiss listener
                    // only resets the flag, so closing the dialog any other way reports nothing.
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mResolvingError = false;
                            if (null != mCallback) {
                                mCallback.onCancel();
                            }
                        }
                    });
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mResolvingError = false;
                        }
                    });
                    dlg.show();
                    // Set after showing; the listeners above reset it when the dialog closes.
                    mResolvingError = true;
                }
            }
        }
    }

    /**
     * The client is built only on the first call; later calls reuse it and replace only mActivity
     * and mCallback.
     */
    @Override
    public void login(Activity activity, GhwCallback<GhwLoginResult> callback) {
        if (null == mContext) {
            mContext = activity.getApplicationContext();
        }

        if (null == mGoogleApiClient) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
        }

        mActivity = activity;
        mCallback = callback;

        // Either starts the token fetch right away or connects, in which case the flow continues
        // in onConnected or onConnectionFailed.
        loginByGetAccountName();
    }


    @Override
    public void logout() {
        // Disconnects only if connected; clearing mCallback afterwards means a token fetch still
        // running reports to nobody.
        if (mGoogleApiClient != null
                && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }

        mCallback = null;

        // Removes the same cache keys the Facebook login writes, so either logout clears whichever
        // login was cached.
        if (mContext != null){
            GhwSharedPrefHelper sp = GhwSharedPrefHelper.newInstance(mContext, "ghw_sdk_login_config");
            sp.remove("sp_current_user_id");
            sp.remove("sp_current_login_type");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the two resolution handlers only through this method.
        if (null != mCallbackManager) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps the Play services status to SDK codes. Any status not listed gives CODE_ERROR.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        int value = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (value) {
            case ConnectionResult.SUCCESS:
                return GhwCallback.CODE_SUCCESS;
            case ConnectionResult.SERVICE_DISABLED:
                return GhwCallback.CODE_GOOGLE_SERVICE_DISABLED;
            case ConnectionResult.SERVICE_INVALID:
                return GhwCallback.CODE_GOOGLE_SERVICE_INVALID;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return GhwCallback.CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED;
            case ConnectionResult.SERVICE_MISSING:
                return GhwCallback.CODE_GOOGLE_SERVICE_MISSING;
            case ConnectionResult.SERVICE_UPDATING:
                return GhwCallback.CODE_GOOGLE_SERVICE_UPDATING;
        }
        return GhwCallback.CODE_ERROR;
    }

    /**
     * Only GhwCallbackManagerImpl supports registering a handler per request code, so any other
     * manager type is rejected with IllegalStateException.
     */
    private void registerCallbackImpl(GhwCallbackManager callbackManager, int key,
                                      GhwCallbackManagerImpl.Callback callback) {
        if (!(callbackManager instanceof GhwCallbackManagerImpl)) {
            throw new IllegalStateException("Unexpected CallbackManager, " +
                    "please use the provided Factory.");
        }
        ((GhwCallbackManagerImpl) callbackManager).registerCallback(key, callback);
    }

    /**
     * Requires mGoogleApiClient to exist, so login must have run at least once before any path
     * reaches here.
     */
    private void loginByGetAccountName() {

        if (mGoogleApiClient.isConnected()) {
            String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
            new RetrieveLoginResultTask().execute(accountName);
        } else {
            // Skipping connect while a connection is in progress keeps repeated calls from
            // stacking connection attempts.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Carries the background outcome to the main thread: doInBackground always sets code and
     * message, sets result only on success and sets exception only when one was caught.
     */
    private class GgLoginResult {

        private int code;
        private String message;
        private GhwLoginResult result;
        private Exception exception;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public GhwLoginResult getResult() {
            return result;
        }

        public void setResult(GhwLoginResult result) {
            this.result = result;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception e) {
            this.exception = e;
        }

        @Override
        public String toString() {
            return "GgLoginResult{" +
                    "code=" + code +
                    ", message=" + message +
                    ", result=" + result +
                    ", exception=" + exception +
                    '}';
        }
    }

    /**
     * The token call blocks, so it runs in doInBackground on a worker thread; onPostExecute then
     * reports on the main thread.
     */
    private class RetrieveLoginResultTask extends AsyncTask<String, Void, GgLoginResult> {

        @Override
        protected GgLoginResult doInBackground(String... params) {
            GgLoginResult ret = new GgLoginResult();

            try {
                // params[0] is the account name passed by loginByGetAccountName.
                String accountName = params[0];
                String scopes = "oauth2:https://www.googleapis.com/auth/plus.login";
                String token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
                // A null or empty token is reported as CODE_ERROR rather than success.
                if (null == token || "".equals(token)) {
                    ret.setCode(GhwCallback.CODE_ERROR);
                    ret.setMessage("Login failed: token is null");
                } else {
                    ret.setCode(GhwCallback.CODE_SUCCESS);
                    ret.setMessage("Login success");

                    GhwLoginResult data = new GhwLoginResult();
                    data.setLoginType(LoginType.GOOGLE);
                    data.setToken(token);
                    // The profile is read from the still-connected client; if it is null, userId
                    // stays null and a null id is what gets cached.
                    Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                    if (null != person) {
                        data.setUserId(person.getId());
                    }

                    ret.setResult(data);

                }
            } catch (UserRecoverableAuthException e) {
                // Recoverable auth errors are reported as plain errors with the exception
                // attached; no consent screen is launched here.
                ret.setCode(GhwCallback.CODE_ERROR);
                ret.setMessage("Login failed: UserRecoverableAuthException");
                ret.setException(e);
            } catch (GoogleAuthException e) {
                ret.setCode(GhwCallback.CODE_ERROR);
                ret.setMessage("Login failed: GoogleAuthException");
                ret.setException(e);
            } catch (Exception e) {
                // Catching every other exception guarantees that onPostExecute always receives a
                // result with a code.
                ret.setCode(GhwCallback.CODE_ERROR);
                ret.setMessage("Login failed: Exception");
                ret.setException(e);
            }
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task still clears the account and disconnects, so the client does not
            // stay connected with no work pending.
            if (null != mGoogleApiClient
                    && mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
        }

        @Override
        protected void onPostExecute(GgLoginResult result) {
            super.onPostExecute(result);

            // Disconnecting after every fetch means the next login reconnects, and onConnected
            // fires again.
            if (null != mGoogleApiClient
                    && mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }

            // doInBackground sets only CODE_SUCCESS or CODE_ERROR; any other code is handled the
            // same way as CODE_ERROR.
            switch (result.getCode()) {
                case GhwCallback.CODE_SUCCESS:
                    GhwLoginResult loginResult = result.getResult();
                    // The cache is written only when a result exists and the proxy's cache flag is
                    // on.
                    if (null != loginResult && GhwSdkLoginProxy.isEnableLoginCache()) {
                        GhwSharedPrefHelper sp = GhwSharedPrefHelper.newInstance(mContext, "ghw_sdk_login_config");
                        sp.saveString("sp_current_user_id", loginResult.getUserId());
                        sp.saveString("sp_current_login_type", LoginType.GOOGLE.name());
                    }
                    if (null != mCallback) {
                        mCallback.onSuccess(result.getCode(), result.getMessage(), result.getResult());
                    }
                    break;
                case GhwCallback.CODE_ERROR:
                    if (null != mCallback) {
                        mCallback.onError(result.getCode(), result.getMessage(), result.getException());
                    }
                    break;
                default:
                    if (null != mCallback) {
                        mCallback.onError(result.getCode(), result.getMessage(), result.getException());
                    }
                    break;
            }
        }
    }
}
