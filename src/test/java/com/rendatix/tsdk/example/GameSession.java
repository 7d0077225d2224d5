package com.rendatix.tsdk.example;

import static org.junit.Assert.assertTrue;

import com.rendatix.tsdk.JNIBridge;

import org.junit.Test;

/**
 * A short game session from the native side, printing every callback as it arrives: listener and
 * setup (in GameTestBase), guest login, product list, a buy, an event and logout.
 */
public class GameSession extends GameTestBase {

    @Test
    public void playSession() {
        System.out.println("game: client options " + JNIBridge.getClientOptions());
        JNIBridge.login("ghwGuest");
        await("nativeInvokeLoginSuccess(");
        // Products are awaited only after login has succeeded.
        await("nativeNotifyStoreProductsReady(");
        System.out.println("game: products " + JNIBridge.getProductListString());
        JNIBridge.buyProduct("ghwIab", 1, "gold_100", "role-1");
        // With GameTestBase's catalogue, this buy ends in a pay cancel.
        await("nativeInvokePayCancel(");
        JNIBridge.trackEvent("ghwTrack", "level_up");
        JNIBridge.logout("ghwGuest");
        await("nativeInvokeLogout(");
        // Setup reports true with a null message.
        assertTrue(NativeGame.calls.contains("nativeNotifySetupResult(true, null)"));
    }
}
