/*
 * Profile data with a parse hook that does nothing unless overridden.
 */
package com.rendatix.tsdk.login;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public String nickname;

    public void parseFromJsonResponse(JSONObject response) throws JSONException {
    }
}
