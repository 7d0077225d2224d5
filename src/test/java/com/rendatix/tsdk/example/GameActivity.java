package com.rendatix.tsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rendatix.tsdk.JNIBridge;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.plugin.facebook.Social;
import com.rendatix.tsdk.plugin.ghw.FacebookLogin;
import com.rendatix.tsdk.plugin.ghw.GoogleLogin;
import com.rendatix.tsdk.plugin.ghw.GuestLogin;
import com.rendatix.tsdk.plugin.ghw.Payment;
import com.rendatix.tsdk.plugin.ghw.Stat;

/**
 * The game's Activity, the host's part: registers the shipped components, starts Platform with
 * the game's platform app id, channel and key, lets its native side listen, and forwards
 * activity results.
 */
public class GameActivity extends Activity {

    /**
     * Handed to Platform.init; the appid the collector receives is a different value ("1001" in
     * TrackingTest).
     */
    public static final int APP_ID = 1;
    public static final int CHANNEL_ID = 1;
    public static final String APP_KEY = "platform-app-key-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every component is added before init.
        Platform platform = Platform.getInstance();
        platform.addComponent(new GuestLogin());
        platform.addComponent(new FacebookLogin());
        platform.addComponent(new GoogleLogin());
        platform.addComponent(new Payment());
        platform.addComponent(new Stat());
        // The social component is registered under the name "facebook".
        platform.addComponent(new Social("facebook"));
        platform.init(this, APP_ID, CHANNEL_ID, APP_KEY);
        // The game's native side starts here and listens before setup answers.
        JNIBridge.initEventListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, Platform never receives the results of activities started from here.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Platform is released before the Activity is torn down.
        Platform.getInstance().onDestroy();
        super.onDestroy();
    }
}
