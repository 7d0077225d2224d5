package com.rendatix.tsdk.plugin.ghw;

import com.rendatix.tsdk.login.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile for these login components; adds the account id used by the billing and tracking calls.
 */
public class GhwUserProfile extends UserProfile {

    public String ghwUserId;

    @Override
    public void parseFromJsonResponse(JSONObject body) throws JSONException {
        super.parseFromJsonResponse(body);
        // getString throws JSONException when "ghwUid" is missing, so such a response fails
        // parsing.
        ghwUserId = body.getString("ghwUid");
    }
}
