/*
 * Plain holder for one login's outcome, filled by both providers: the Facebook login uses the
 * five-argument constructor with permission sets, while the Google login uses the no-argument
 * constructor and setters, leaving the permission sets null.
 */
package com.nornevel.sdk.login;

import java.util.Map;
import java.util.Set;

public class GhwLoginResult {

    /**
     * Taken from the Facebook result; null for Google logins.
     */
    private Set<String> recentlyGrantedPermissions;
    private Set<String> recentlyDeniedPermissions;
    /**
     * A Facebook access token or an OAuth token from GoogleAuthUtil, depending on loginType.
     */
    private String token;
    /**
     * A Facebook user id or a Plus person id; it can be null for Google when no profile was
     * returned.
     */
    private String userId;
    private GhwLogin.LoginType loginType;
    /**
     * Untyped map the caller may attach with setExtras.
     */
    private Map extras;

    public GhwLoginResult() {
    }

    public GhwLoginResult(Set<String> recentlyGrantedPermissions,
                          Set<String> recentlyDeniedPermissions,
                          String token,
                          String userId,
                          GhwLogin.LoginType loginType) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
        this.token = token;
        this.userId = userId;
        this.loginType = loginType;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }

    public GhwLogin.LoginType getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Map getExtras() {
        return extras;
    }

    public void setExtras(Map map) {
        this.extras = map;
    }

    /**
     * The permission setters are package-private, unlike the public token, user and type setters.
     */
    void setRecentlyGrantedPermissions(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    void setRecentlyDeniedPermissions(Set<String> recentlyDeniedPermissions) {
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginType(GhwLogin.LoginType type) {
        this.loginType = type;
    }

    @Override
    public String toString() {
        // The token is included in plain text, so logging this object writes the token out.
        return "GhwLoginResult{" +
                "recentlyGrantedPermissions=" + recentlyGrantedPermissions +
                ", recentlyDeniedPermissions=" + recentlyDeniedPermissions +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", loginType='" + loginType + '\'' +
                ", extras=" + extras +
                '}';
    }
}
