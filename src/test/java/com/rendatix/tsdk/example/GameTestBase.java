/*
 * Base class of the example tests. One StubServer on port 18080 serves every test of a class.
 * Before each test, the setup reports a connected Wi-Fi network, resets the Facebook, Google
 * account and billing stubs, sets a two-product catalogue, builds GameActivity and waits for the
 * setup callback. Tests drive the game through JNIBridge and observe it through NativeGame.calls.
 * Waiting goes through await, which idles the main looper until a recorded callback matches.
 */
package com.rendatix.tsdk.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.nornevel.sdk.util.billing.google.IabHelper;
import com.nornevel.sdk.util.billing.google.SkuDetails;
import com.rendatix.tsdk.JNIBridge;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.login.LoginComponent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Runs the game against the stand-in server: each test starts the game's Activity, registers the
 * native side's listener and waits for setup, as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected static StubServer server;
    protected GameActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the connectivity shadow report an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FacebookSdk.reset();
        GoogleAuthUtil.clearAccount();
        IabHelper.reset();
        try {
            // Prices are in micros, so 990000 is $0.99 and 4990000 is $4.99.
            IabHelper.setCatalogue(sku("gold_100", "$0.99", 990000), sku("gold_500", "$4.99", 4990000));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Cleared before the activity is built so that await matches this test's setup callback
        // and not a previous test's.
        NativeGame.calls.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        await("nativeNotifySetupResult(");
    }

    @After
    public void endGame() {
        // Logs out only when a user is logged in, so the next test starts without a session; idle
        // then runs the work the logout posted.
        if (LoginComponent.getCurrentUser() != null) {
            JNIBridge.logout("ghwGuest");
            idle();
        }
    }

    /**
     * A product as the store lists it.
     */
    protected static SkuDetails sku(String id, String price, long micros) throws JSONException {
        // Builds the JSON of a store product that SkuDetails parses.
        return new SkuDetails(new JSONObject().put("productId", id).put("type", "inapp").put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", "USD")
                .put("title", id + " title").put("description", id + " description").toString());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until native code has received a call starting with prefix, and
     * returns it.
     */
    protected static String await(String prefix) {
        // The deadline is 15 seconds. Calls are scanned in arrival order, so the earliest call
        // with the prefix is returned.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (String call : NativeGame.calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no " + prefix + " in " + NativeGame.calls);
        return null;
    }

    protected static Platform platform() {
        return Platform.getInstance();
    }
}
