/*
 * Signs the player in anonymously through the vendor SDK and reports itself as a guest component.
 * A successful anonymous login builds a clientId/accessToken payload from the SDK result and
 * passes it, with a new GhwUserProfile, to the inherited exchangeSession.
 */
package com.rendatix.tsdk.plugin.ghw;

import android.util.Log;

import com.nornevel.sdk.login.GhwSdkLoginProxy;
import com.nornevel.sdk.model.GhwAnonymousLoginResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.rendatix.tsdk.login.LoginComponent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anonymous login component registered as "ghwGuest"; isGuestImpl returns true.
 */
public class GuestLogin extends LoginComponent {

    public GuestLogin() {
        super("ghwGuest");
    }

    @Override
    protected boolean isGuestImpl() {
        return true;
    }

    @Override
    protected void loginImpl(final LoginCallback loginCallback) {
        // The SDK's success, cancel and error callbacks each map onto the matching LoginCallback
        // method.
        GhwSdkLoginProxy.login4Anonymous(activity, new GhwCallback<GhwAnonymousLoginResult>() {
            @Override
            public void onSuccess(int code, String msg, GhwAnonymousLoginResult ghwLoginResult) {
                // Success needs both CODE_SUCCESS and a non-null result; any other case reports
                // the SDK msg as an error.
                if (code == GhwCallback.CODE_SUCCESS && ghwLoginResult != null) {
                    Log.d("guest_cb", "onSuccess, userId=" + ghwLoginResult.getUserId());
                    // The payload holds the client id for this activity and the anonymous login
                    // token as accessToken.
                    JSONObject params = new JSONObject();
                    try {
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
        // Guest logout makes no SDK call; it only reports completion.
        logoutCallback.onLogout();
    }

    @Override
    protected void bindByUsernameImpl(String username) {

    }

    @Override
    protected void customerServiceImpl(String roleName) {

    }
}
