/*
 * Tests that game events tracked through JNIBridge reach the StubServer collector on port 18080,
 * where they are read back as JSON objects from server.events(). Events arrive asynchronously, so
 * awaitEvent polls the collector and idles the main looper between rounds. count does not wait, so
 * a zero from it only means something after a later event has been awaited. startGameAgain
 * imitates a restart of the same install by resetting GhwTrackingSDK's static init flag through
 * reflection and building a new GameActivity.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nornevel.sdk.tracking.GhwEventType;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.rendatix.tsdk.example.GameActivity;
import com.rendatix.tsdk.example.GameTestBase;
import com.rendatix.tsdk.example.NativeGame;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Tracking through JNIBridge and Stat, observed at the collector (events are posted off-thread). */
public class TrackingTest extends GameTestBase {

    /**
     * Tallies matching events among those already received, without waiting; a null serverId
     * matches an event from any server.
     */
    private static int count(String event, String serverId) {
        int n = 0;
        for (JSONObject e : server.events()) {
            if (event.equals(e.optString("event")) && (serverId == null
                    || serverId.equals(e.optJSONObject("context").optString("serverid")))) {
                n++;
            }
        }
        return n;
    }

    /** Polls the collector, idling the main looper between, until the event has arrived. */
    private static JSONObject awaitEvent(String event) throws Exception {
        return awaitEvent(event, null);
    }

    private static JSONObject awaitEvent(String event, String serverId) throws Exception {
        // The deadline is 15 seconds, as in GameTestBase.await. Each round idles the main looper
        // so that posted work runs, then rescans the collector and sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (JSONObject e : server.events()) {
                if (event.equals(e.optString("event")) && (serverId == null
                        || serverId.equals(e.getJSONObject("context").optString("serverid")))) {
                    return e;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so this return is never reached; it is only there because the method must
        // return a value.
        fail("no " + event + " at the collector: " + server.events());
        return null;
    }

    /** A new process of the same install: the SDK's static init flag is gone, its files stay. */
    private void startGameAgain() throws Exception {
        // mInitialized is static, so it is set on null; clearing it lets init run again, while
        // SharedPreferences and files stay.
        Field initialized = GhwTrackingSDK.class.getDeclaredField("mInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // Cleared so that the await below matches this start's setup callback rather than the
        // earlier one.
        NativeGame.calls.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        await("nativeNotifySetupResult(");
    }

    @Test
    public void launchIsSentOncePerInstall() throws Exception {
        // An emptied pcl-config makes the next start look like a first run of the install.
        activity.getSharedPreferences("pcl-config", 0).edit().clear().commit(); // a fresh install
        // The login before the restart tags that start's events with server id install-1.
        JNIBridge.onGameUserLogin("uid", "nick", "install-1", 1); // marks the events that follow
        startGameAgain();
        awaitEvent(GhwEventType.INSTALL, "install-1");

        JNIBridge.onGameUserLogin("uid", "nick", "install-2", 1);
        startGameAgain();
        // This is a later event from the second start, and awaiting it gives that start time to
        // send before the counts below are taken.
        JNIBridge.trackEvent("ghwTrack", "second_start");
        awaitEvent("ghw_self_second_start");
        // The second start of the same install must send no INSTALL event; the first start's event
        // must stay the only one.
        assertEquals(0, count(GhwEventType.INSTALL, "install-2"));
        assertEquals(1, count(GhwEventType.INSTALL, "install-1"));
    }

    @Test
    public void customEventIsPrefixedAndKnownEventKeepsName() throws Exception {
        JNIBridge.trackEvent("ghwTrack", "level_up");
        JSONObject custom = awaitEvent("ghw_self_level_up");
        // appid 1001 and channel googleplay differ from the APP_ID and CHANNEL_ID (both 1) that
        // GameActivity passes to Platform.init.
        assertEquals("1001", custom.getString("appid"));
        assertEquals("googleplay", custom.getJSONObject("context").getString("channelid"));
        JNIBridge.trackEvent("ghwTrack", GhwEventType.LEVEL_ACHIEVED);
        awaitEvent(GhwEventType.LEVEL_ACHIEVED);
        // A known event type keeps its own name and is never also sent with the ghw_self_ prefix.
        assertEquals(0, count("ghw_self_" + GhwEventType.LEVEL_ACHIEVED, null));
    }

    @Test
    public void eventsReachTrackAllComponentWhateverTheName() throws Exception {
        // Unknown, null and empty component names must all still reach tracking.
        JNIBridge.trackEvent("noSuchComponent", "routed_other");
        JNIBridge.trackEvent(null, "routed_null");
        JNIBridge.trackEvent("", "routed_empty");
        awaitEvent("ghw_self_routed_other");
        awaitEvent("ghw_self_routed_null");
        awaitEvent("ghw_self_routed_empty");
    }

    @Test
    public void eventsCarryGameServerAndGhwUser() throws Exception {
        // This id is set before login, and the test expects the GHW user id from the login to
        // replace it.
        GhwTrackingSDK.setUserId("before-login");
        JNIBridge.login("ghwGuest");
        String success = await("nativeInvokeLoginSuccess(");
        // Takes the recorded call's last argument: for "nativeInvokeLoginSuccess(5, s, g, 9,
        // ghwGuest, abc)" it starts after the last ", " and stops before the closing ")", giving
        // "abc".
        String ghwUid = success.substring(success.lastIndexOf(", ") + 2, success.length() - 1);
        JNIBridge.onGameUserLogin("uid", "nick", "s7", 3);
        JNIBridge.trackEvent("ghwTrack", "after_login");
        JSONObject event = awaitEvent("ghw_self_after_login");
        assertEquals("s7", event.getJSONObject("context").getString("serverid"));
        assertEquals(ghwUid, event.getString("userid"));
    }

    @Test
    public void trackingWithCollectorDownNeitherThrowsNorBlocks() throws Exception {
        // With the collector stopped, the first event's connection is refused.
        server.stop();
        try {
            long start = System.currentTimeMillis();
            JNIBridge.trackEvent("ghwTrack", "refused"); // nothing listens
            // This socket binds the collector's port but never accepts, so the second event
            // connects through the backlog of 50 and gets no answer.
            try (ServerSocket silent = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"))) {
                JNIBridge.trackEvent("ghwTrack", "unanswered"); // connects, never answered
                idle();
                // Both trackEvent calls and the idle must finish within 2 seconds, so sending must
                // not wait on the network on the calling or main thread.
                assertTrue("trackEvent blocked", System.currentTimeMillis() - start < 2000);
            }
        } finally {
            // Restarted in finally so that later tests and stopServer have a collector even if the
            // assertion fails. By this point the silent socket has already closed and freed the
            // port.
            server = StubServer.start(18080);
        }
        JNIBridge.trackEvent("ghwTrack", "collector_back");
        // Events tracked after the collector comes back must still arrive.
        awaitEvent("ghw_self_collector_back");
    }
}
