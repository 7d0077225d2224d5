/*
 * Connects the platform's login component to the vendor SDK's Facebook login, registered under the
 * name "ghwFacebook". onCreate initializes the SDK login proxy with the activity, and
 * onActivityResult passes every activity result to the proxy after the base class has seen it.
 * loginImpl asks for Facebook read permission and, on success, hands a clientId/accessToken
 * payload and a new GhwUserProfile to the inherited exchangeSession. bindImpl links a Facebook
 * account to the current user's ghwUserId and reports the updated current UserInfo.
 */
package com.rendatix.tsdk.plugin.ghw;

import android.content.Intent;
import android.util.Log;

import com.nornevel.sdk.login.GhwBindingCallback;
import com.nornevel.sdk.login.GhwLogin;
import com.nornevel.sdk.login.GhwLoginResult;
import com.nornevel.sdk.login.GhwSdkLoginProxy;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.util.ghw.GhwUtil;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.UserInfo;
import com.rendatix.tsdk.login.LoginComponent;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends LoginComponent {

    public FacebookLogin() {
        super("ghwFacebook");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GhwSdkLoginProxy.init(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GhwSdkLoginProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isGuestImpl() {
        return false;
    }

    @Override
    protected void loginImpl(final LoginCallback loginCallback) {
        // Only the "user_friends" read permission is requested; the SDK's success, cancel and
        // error callbacks each map onto the matching LoginCallback method.
        GhwSdkLoginProxy.login4FacebookWithReadPermissions(this.activity, Arrays.asList("user_friends"), new GhwCallback<GhwLoginResult>() {
            @Override
            public void onSuccess(int code, String msg, GhwLoginResult ghwLoginResult) {
                if (loginCallback != null) {
                    // A success callback counts only with CODE_SUCCESS and a non-null result; any
                    // other code, or a null result, is reported as an error carrying the SDK's
                    // msg.
                    if (code == GhwCallback.CODE_SUCCESS && ghwLoginResult != null) {
                        Log.d("fb_cb", "onSuccess, facebookId=" + ghwLoginResult.getUserId());
                        // The payload has two keys: clientId from GhwUtil for this activity, and
                        // the SDK login token as accessToken.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("clientId", GhwUtil.getClientId(activity));
                            params.put("accessToken", ghwLoginResult.getToken());
                        } catch (JSONException e) {
                            loginCallback.onError(e.getMessage());
                        }
                        // The GhwUserProfile created here is the type that bindImpl, Payment and
                        // Stat later cast the current user's profile to in order to read
                        // ghwUserId.
                        GhwUserProfile userProfile = new GhwUserProfile();
                        exchangeSession(loginCallback, userProfile, params);
                    } else {
                        loginCallback.onError(msg);
                    }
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
        // The Facebook session is cleared in the SDK first, then logout is reported at once
        // without waiting on any SDK result.
        GhwSdkLoginProxy.logout4Facebook();
        logoutCallback.onLogout();
    }

    @Override
    protected void bindImpl(final LoginCallback callback) {
        // Needs a logged-in current user whose profile is a GhwUserProfile; any other profile type
        // makes this cast throw ClassCastException.
        GhwUserProfile userProfile = (GhwUserProfile) Platform.getInstance().getCurrentUserInfo().profile;
        GhwSdkLoginProxy.bindingAccount(activity, userProfile.ghwUserId, GhwLogin.LoginType.FACEBOOK, "", new GhwBindingCallback() {
            @Override
            public void onLoginAccount(GhwLogin.LoginType loginType) {

            }

            @Override
            public void onBindingAccount(String token, GhwLogin.LoginType loginType) {

            }

            @Override
            public void onSuccess(int code, String msg, GhwResult ghwResult) {
                // On success the existing current UserInfo object is changed in place and passed
                // back, not replaced by a new one.
                UserInfo userInfo = Platform.getInstance().getCurrentUserInfo();
                userInfo.loginType = getName();
                userInfo.thirdAccount = "NEED??";
                callback.onSuccess(userInfo);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String msg, Throwable throwable) {
                callback.onError(msg);
            }
        });
    }

    @Override
    protected void bindByUsernameImpl(String username) {

    }

    @Override
    protected void customerServiceImpl(String roleName) {

    }
}
