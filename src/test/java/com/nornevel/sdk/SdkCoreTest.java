/*
 * Drives the SDK's login and config calls directly and records each asynchronous callback as a
 * short outcome string, which Rec.await gets by pumping the Robolectric main looper until the
 * callback lands. One StubServer on port 18080 serves the whole class: tests that stop it start it
 * again in a finally block, so later tests still find it. The signature test swaps the app key in
 * the manifest meta-data and clears the SDK singletons by reflection both before and after, so
 * only that test sees the wrong key.
 */
package com.nornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.nornevel.sdk.login.GhwBindingCallback;
import com.nornevel.sdk.login.GhwLogin;
import com.nornevel.sdk.login.GhwSdkLoginProxy;
import com.nornevel.sdk.model.GhwAnonymousLoginResult;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwConfigResult;
import com.nornevel.sdk.model.GhwResult;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The SDK calls the JNIBridge jobs rest on, against the stand-in SDK server: guest login, the
 * client config and its cache, a refused signature and a binding to an unknown user. The SDK's
 * singletons outlive a test, so each test works with whatever instance exists, and the one that
 * needs another app key builds fresh ones and drops them again.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * Shared by all tests; reassigned whenever a test restarts the server, so always read it
     * through this field.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void resetStandIns() {
        // Clears any Facebook account a test has set, so the binding test's account does not leak
        // into later tests.
        FacebookSdk.reset();
    }

    @Test
    public void guestLoginGetsServerGuestAndSecondLoginRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        Rec<GhwAnonymousLoginResult> first = new Rec<>();
        GhwSdkLoginProxy.login4Anonymous(app, first);
        // 4096 is the success code the SDK passes to onSuccess for a guest login.
        assertEquals("ok 4096 success", first.await());
        // A user id of six digits starting with 1, such as "100042", and a 32-character lowercase
        // hex token; the id is passed as the message so a failure shows it.
        assertTrue(first.data.getUserId(), first.data.getUserId().matches("1\\d{5}"));
        assertTrue(first.data.getToken(), first.data.getToken().matches("[0-9a-f]{32}"));

        Rec<GhwAnonymousLoginResult> second = new Rec<>();
        GhwSdkLoginProxy.login4Anonymous(app, second);
        assertEquals("ok 4096 success", second.await());
        // The second login must give back the same guest, not create a new one, so id and token
        // must match the first.
        assertEquals(first.data.getUserId(), second.data.getUserId());
        assertEquals(first.data.getToken(), second.data.getToken());
    }

    @Test
    public void initConfigLoadsServerValuesThenAnswersFromCache() {
        Application app = RuntimeEnvironment.getApplication();
        // Emptying the cache first forces the first initConfig to fetch from the server.
        GhwSdk.clearConfig(app);
        Rec<GhwConfigResult> loaded = new Rec<>();
        GhwSdk.initConfig(app, loaded);
        assertEquals("ok 4096 Load config success", loaded.await());
        assertConfig(loaded.data);
        assertTrue(GhwSdk.isInitialized(app));

        // With the server gone, only the cache can answer.
        server.stop();
        try {
            Rec<GhwConfigResult> cached = new Rec<>();
            GhwSdk.initConfig(app, cached);
            assertEquals("ok 4096 Load config success", cached.await());
            assertConfig(cached.data);
        } finally {
            // Restarted in finally so the next tests have a server even if an assertion above
            // fails.
            server = StubServer.start(18080);
        }
    }

    @Test
    public void badSignatureIsRefusedToGuestLoginAndConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow exposes the app's own package info, so the manifest meta-data can
        // be changed at run time.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The real key is saved so the finally block can put it back.
        String key = meta.getString(GhwConfig.META_KEY_SDK_APP_KEY);
        meta.putString(GhwConfig.META_KEY_SDK_APP_KEY, "not-the-app-key");
        // Without dropping the singletons they would keep the key they read earlier and the new
        // key would never be used.
        dropSingletons();
        try {
            Rec<GhwAnonymousLoginResult> login = new Rec<>();
            GhwSdkLoginProxy.login4Anonymous(app, login);
            // The server refuses the signature made with the wrong key; the SDK reports it as
            // error 4105 with the server's message.
            assertEquals("error 4105 invalid osign", login.await());

            GhwSdk.clearConfig(app);
            Rec<GhwConfigResult> config = new Rec<>();
            GhwSdk.initConfig(app, config);
            // The config request fails with HTTP 403 and the SDK folds the status into its
            // message, again under code 4105.
            assertEquals("error 4105 Http request error: 403--Forbidden", config.await());
            assertFalse(GhwSdk.isInitialized(app));
        } finally {
            // The real key is restored and the singletons dropped again, so the next use rebuilds
            // them with the right key.
            meta.putString(GhwConfig.META_KEY_SDK_APP_KEY, key);
            dropSingletons();
        }
    }

    @Test
    public void bindingToUnknownUserIsRefusedAndCancelIsHeard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookSdk.setAccount("fb-core-1", "Core One", "fb-core-token-1");
        BindRec bind = new BindRec();
        // "999999" names a user the server does not know; the empty string is passed as the last
        // argument of the binding call.
        GhwSdkLoginProxy.bindingAccount(activity, "999999", GhwLogin.LoginType.FACEBOOK, "", bind);
        assertEquals("error 4116 no such user 999999", bind.await());
        // The server recorded no binding; the list is given as the message so a failure shows what
        // was stored.
        assertTrue(server.bindings().toString(), server.bindings().isEmpty());

        // Cancelled while the Facebook login is still showing: the caller hears of the cancel.
        BindRec cancelled = new BindRec() {
            @Override
            public void onLoginAccount(GhwLogin.LoginType loginType) {
                // Cancelling from onLoginAccount means the cancel arrives while the Facebook login
                // step is under way.
                GhwSdkLoginProxy.cancelBidingAccount(activity);
            }
        };
        GhwSdkLoginProxy.bindingAccount(activity, "999999", GhwLogin.LoginType.FACEBOOK, "", cancelled);
        assertEquals("cancel", cancelled.await());
    }

    /**
     * The expected values are the ones the stub server hands out for this app; both the fresh and
     * the cached result must carry all six.
     */
    private static void assertConfig(GhwConfigResult c) {
        assertEquals("af-key-1001", c.getAfadAppKey());
        assertEquals("googleplay", c.getAfadChannelId());
        assertEquals("ryc-key-1001", c.getRycadChannelKey());
        assertEquals("ryc-channel-1001", c.getRycadChannelId());
        assertEquals("ryg-key-1001", c.getRygadAppKey());
        assertEquals("ryg-channel-1001", c.getRygadChannelId());
    }

    /** The next call builds the SDK singletons again from the current manifest meta-data. */
    private static void dropSingletons() throws Exception {
        // Each class keeps its singleton in a static field named mInstance; setting it to null
        // makes the next call create a new instance.
        for (String name : new String[]{"com.nornevel.sdk.GhwSdk", "com.nornevel.sdk.login.GhwLogin4Anonymous"}) {
            Field field = Class.forName(name).getDeclaredField("mInstance");
            field.setAccessible(true);
            // The first argument is null because the field is static.
            field.set(null, null);
        }
    }

    /** Records a callback's outcome as "ok code msg", "error code msg" or "cancel". */
    private static class Rec<T> implements GhwCallback<T> {
        /**
         * Volatile because a callback may arrive on a thread other than the one polling in await.
         */
        volatile String outcome;
        /**
         * Written before outcome in onSuccess, so once await sees a non-null outcome through the
         * volatile read, data is visible too.
         */
        T data;

        @Override
        public void onSuccess(int code, String msg, T result) {
            data = result;
            outcome = "ok " + code + " " + msg;
        }

        @Override
        public void onCancel() {
            outcome = "cancel";
        }

        @Override
        public void onError(int code, String msg, Throwable throwable) {
            outcome = "error " + code + " " + msg;
        }

        /** Idles the main looper until the callback has come, and returns its outcome. */
        String await() {
            // Gives up after 15 s so a missing callback fails the test instead of hanging it.
            long end = System.currentTimeMillis() + 15000;
            while (outcome == null && System.currentTimeMillis() < end) {
                // Callbacks posted to the main thread only run when the paused Robolectric looper
                // is idled.
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep lets work on other threads make progress; it is skipped once the
                // outcome has arrived.
                if (outcome == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            if (outcome == null) {
                fail("no callback");
            }
            return outcome;
        }
    }

    /**
     * Records only the final outcome; the two binding steps are accepted and ignored, while the
     * cancel test overrides onLoginAccount.
     */
    private static class BindRec extends Rec<GhwResult> implements GhwBindingCallback {
        @Override
        public void onLoginAccount(GhwLogin.LoginType loginType) {
        }

        @Override
        public void onBindingAccount(String token, GhwLogin.LoginType loginType) {
        }
    }
}
