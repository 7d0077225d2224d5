/*
 * Sends an account-bind request for the logged-in user on a background thread and reports the
 * result to a LoginCallback. The current user's openId is added to the caller's params, which are
 * posted to the component's service name with "-bind" appended. On "ok" a new UserInfo gets
 * openId, session, sign and timestamp and goes to onSuccess. Otherwise the server's message, or
 * the exception's message, goes to onError.
 */
package com.rendatix.tsdk.login;

import android.os.AsyncTask;

import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;
import com.rendatix.tsdk.UserInfo;

import org.json.JSONObject;

public class BindAccountTask extends AsyncTask<Void, Integer, Boolean> {

    private LoginComponent.LoginCallback bindCallback;
    private LoginComponent component;
    private UserInfo currentUser;
    private JSONObject params;

    /**
     * Starts empty apart from the given profile; the bind response fills only the four session
     * fields below.
     */
    private UserInfo userInfo = new UserInfo();

    private String errorMessage;

    public BindAccountTask(LoginComponent.LoginCallback bindCallback, LoginComponent component, UserInfo currentUser, UserProfile userProfile, JSONObject params) {
        this.bindCallback = bindCallback;
        this.component = component;
        this.currentUser = currentUser;
        this.userInfo.profile = userProfile;
        this.params = params;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            // This writes into the caller's JSONObject, so the openId stays in it after the task.
            this.params.put("openId", currentUser.openId);

            // For a component named "x" the request goes to the service path for "x-bind".
            JSONObject response = RequestHelper.doPost(Platform.getServicePath(component.getType(), component.getName() + "-bind"), this.params);
            boolean ok = response.getBoolean("ok");

            if (ok) {
                userInfo.openId = response.getInt("openId");
                userInfo.session = response.getString("session");
                userInfo.sign = response.getString("sign");
                userInfo.timestamp = response.getLong("timestamp");
                return true;
            } else {
                // Uses "server error" when the response carries no message.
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
    protected void onPostExecute(Boolean success) {
        if (success) {
            bindCallback.onSuccess(userInfo);
        } else {
            bindCallback.onError(errorMessage);
        }

    }
}
