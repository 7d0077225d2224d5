/*
 * Forwards analytics to the vendor tracking SDK under the name "ghwTrack". The SDK is initialized
 * in onCreate, gets the user id from the GhwUserProfile on TSDK login and the server id on game
 * login. Events are passed through with the third argument fixed at 0, and payment tracking sends
 * nothing.
 */
package com.rendatix.tsdk.plugin.ghw;

import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.ProductInfo;
import com.rendatix.tsdk.stat.StatComponent;

import java.util.HashMap;
import java.util.Map;

public class Stat extends StatComponent {

    public Stat() {
        super("ghwTrack");
    }

    @Override
    public boolean trackAll() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GhwTrackingSDK.initializeSDK(activity);
    }

    @Override
    public void onTSDKUserLoggedIn() {
        super.onTSDKUserLoggedIn();
        // Requires the current profile to be a GhwUserProfile, or the cast throws.
        GhwUserProfile userProfile = (GhwUserProfile) Platform.getInstance().getCurrentUserInfo().profile;
        GhwTrackingSDK.setUserId(userProfile.ghwUserId);
    }

    @Override
    public void onGameUserLogin(String gameUid, String nickname, String serverId, int level) {
        GhwTrackingSDK.setServerId(serverId);
    }

    @Override
    public void trackEvent(String eventType, Map<String, String> params) {
        HashMap<String,Object> ghwParams = new HashMap<>();
        // Copies into a HashMap<String,Object> to match the SDK parameter type; a null params map
        // throws NullPointerException here.
        for(String k: params.keySet()){
            ghwParams.put(k, params.get(k));
        }
        GhwTrackingSDK.trackingEvent(activity, eventType, 0, ghwParams);
    }

    @Override
    public void trackEvent(String eventType, String key) {
        // The key argument is ignored and the event is sent with no parameters.
        GhwTrackingSDK.trackingEvent(activity, eventType, 0, null);
    }


    @Override
    public void trackPayment(ProductInfo productInfo, String transactionId) {
    }
}
