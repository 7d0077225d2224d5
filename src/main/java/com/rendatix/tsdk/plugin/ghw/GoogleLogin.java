/*
 * Connects the platform's login component to the vendor SDK's Google login, registered under the
 * name "ghwGoogle". The Google session is cleared at TSDK init and again right before each login
 * request. A successful login builds a clientId/accessToken payload and hands it, with a new
 * GhwUserProfile, to the inherited exchangeSession.
 */
package com.rendatix.tsdk.plugin.ghw;

import android.util.Log;

import com.nornevel.sdk.login.GhwLoginResult;
import com.nornevel.sdk.login.GhwSdkLoginProxy;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.rendatix.tsdk.login.LoginComponent;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin extends LoginComponent {

    public GoogleLogin() {
        super("ghwGoogle");
    }

    @Override
    protected boolean isGuestImpl() {
        return false;
    }

    @Override
    public void onTSDKInit() {
        super.onTSDKInit();
        // Clears any Google session left from an earlier run as soon as the TSDK initializes.
        GhwSdkLoginProxy.logout4Google();
    }

    @Override
    protected void loginImpl(final LoginCallback loginCallback) {
        // Logging out before login4Google means each login starts from a signed-out Google state
        // rather than reusing the previous session.
        GhwSdkLoginProxy.logout4Google();
        GhwSdkLoginProxy.login4Google(activity, new GhwCallback<GhwLoginResult>() {
            @Override
            public void onSuccess(int code, String msg, GhwLoginResult ghwLoginResult) {
                // Both CODE_SUCCESS and a non-null result are required; otherwise the SDK msg is
                // reported as the error.
                if (code == GhwCallback.CODE_SUCCESS && ghwLoginResult != null) {
                    Log.d("google_cb", "onSuccess, googleId=" + ghwLoginResult.getUserId());
                    JSONObject params = new JSONObject();
                    try {
                        // The payload sent to exchangeSession carries the client id for this
                        // activity and the Google login token.
                        params.put("clientId", GhwUtil.getClientId(activity));
                        params.put("accessToken", ghwLoginResult.getToken());
                    } catch (JSONException e) {
                        loginCallback.onError(e.getMessage());
                    }
                    GhwUserProfile userProfile = new GhwUserProfile();
                    exchangeSession(loginCallback, userProfile, params);
                } else {
                    loginCallback.onError(msg);
                }
            }

            @Override
            public void onCancel() {
                loginCallback.onCancel();
            }

            @Override
            public void onError(int code, String msg, Throwable throwable) {
                loginCallback.onError(msg);
            }
        });
    }

    @Override
    protected void logoutImpl(LogoutCallback logoutCallback) {
        // The SDK's Google session is cleared before logout is reported.
        GhwSdkLoginProxy.logout4Google();
        logoutCallback.onLogout();
    }

    @Override
    protected void bindByUsernameImpl(String username) {

    }

    @Override
    protected void customerServiceImpl(String roleName) {

    }
}
