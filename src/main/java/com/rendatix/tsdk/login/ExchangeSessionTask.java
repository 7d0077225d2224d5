/*
 * Trades provider login params for an SDK session on a background thread. The params are posted to
 * the component's own service path. On "ok" the UserInfo gets openId, session, sign, timestamp,
 * login type and third-party account, and the profile reads any extra fields it needs from the
 * same response. onPostExecute then reports to the callback, if one was given.
 */
package com.rendatix.tsdk.login;

import android.os.AsyncTask;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;
import com.rendatix.tsdk.UserInfo;

import org.json.JSONObject;

class ExchangeSessionTask extends AsyncTask<Void, Integer, Boolean> {

    private Component component;
    private LoginComponent.LoginCallback loginCallback = null;
    private JSONObject params;

    private UserInfo userInfo = new UserInfo();

    private String errorMessage;

    public ExchangeSessionTask(Component component, LoginComponent.LoginCallback loginCallback, UserProfile userProfile, JSONObject params) {
        this.component = component;
        this.userInfo.profile = userProfile;
        this.loginCallback = loginCallback;
        this.params = params;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            JSONObject response = RequestHelper.doPost(Platform.getServicePath(component.getType(), component.getName()), this.params);
            boolean ok = response.getBoolean("ok");

            if (ok) {
                userInfo.openId = response.getInt("openId");
                userInfo.session = response.getString("session");
                userInfo.sign = response.getString("sign");
                userInfo.timestamp = response.getLong("timestamp");
                userInfo.loginType = response.getString("loginType");
                userInfo.thirdAccount = response.getString("thirdAccount");
                // The profile passed to the constructor must not be null; a null profile throws
                // here, and the catch reports the exchange as failed.
                userInfo.profile.parseFromJsonResponse(response);
                return true;
            } else {
                this.errorMessage = response.optString("message", "server error");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);

        // With a null callback the result is dropped.
        if (loginCallback != null) {
            if (ok) {
                loginCallback.onSuccess(userInfo);
            } else {
                // The stored errorMessage is not passed on; every failure reaches the callback as
                // "exchange session fail".
                loginCallback.onError("exchange session fail");
            }
        }
    }
}
