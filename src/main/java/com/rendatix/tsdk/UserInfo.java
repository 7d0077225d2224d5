/*
 * Holds the login result fields that JNIBridge passes to native code, plus a profile that is not
 * passed on. toString prints only openid, session, timestamp and sign.
 */
package com.rendatix.tsdk;

import com.rendatix.tsdk.login.UserProfile;

public class UserInfo {
    public int openId;
    public UserProfile profile;
    public String session;
    public String sign;
    public long timestamp;
    public String loginType;
    public String thirdAccount;

    @Override
    public String toString() {
        String strRet = "";
        strRet += "openid=" + openId +
                ",session=" + session +
                ",timestamp=" + timestamp +
                ",sign=" + sign;
        return strRet;
    }
}
