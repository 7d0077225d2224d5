/*
 * Checks setup, login, bind and logout from the game's side: each test calls JNIBridge and reads
 * the strings the game recorded in NativeGame.calls. Setup has already run in GameTestBase before
 * each test, so the first test only reads its result. Logins return the arguments of the
 * nativeInvokeLoginSuccess call, split by args, where index 0 is compared across logins, index 2
 * is the sign over indexes 0, 1 and 3, index 4 is the component name and index 5 is the user id
 * used for binding. Facebook and Google outcomes are set through the FacebookSdk and
 * GoogleAuthUtil doubles before each call.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.rendatix.tsdk.example.GameActivity;
import com.rendatix.tsdk.example.GameTestBase;
import com.rendatix.tsdk.example.NativeGame;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Setup, login, bind and logout, started from the game's side through JNIBridge. */
public class SetupAndLoginTest extends GameTestBase {

    /** The arguments of a recorded native call. */
    private static String[] args(String call) {
        // Takes the text between the first '(' and the final ')' and splits on ", ", so
        // "nativeX(a, b)" gives ["a", "b"]; an argument that itself contains ", " would be split
        // too.
        return call.substring(call.indexOf('(') + 1, call.length() - 1).split(", ");
    }

    private static String[] login(String name) {
        // Earlier success calls are cleared so that await finds this login's call.
        NativeGame.calls.clear();
        JNIBridge.login(name);
        return args(await("nativeInvokeLoginSuccess("));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // Lowercase hex padded to 32 digits, because BigInteger drops the digest's leading zero
        // bytes.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void setupSucceedsWithServerOptions() {
        assertTrue(NativeGame.calls.contains("nativeNotifySetupResult(true, null)"));
        assertEquals(Platform.INIT_STATE_OK, JNIBridge.getInitState());
        String options = JNIBridge.getClientOptions();
        // Each option ends in a comma; split drops the trailing empty piece, and comparing sets
        // ignores the order.
        assertTrue(options, options.endsWith(","));
        assertEquals(new HashSet<>(Arrays.asList("serviceEmail=support@example.com",
                "inviteAppName=Test Game", "maxServerId=3")), new HashSet<>(Arrays.asList(options.split(","))));
    }

    @Test
    public void setupFailsOnWrongKeyAndUnreachableServer() {
        NativeGame.calls.clear();
        // A wrong app key: the server answers and the game is told why setup failed.
        Platform.getInstance().init(activity, GameActivity.APP_ID, GameActivity.CHANNEL_ID, "wrong");
        assertEquals("nativeNotifySetupResult(false, invalid app key)", await("nativeNotifySetupResult("));
        assertEquals(Platform.INIT_STATE_FAILED, JNIBridge.getInitState());

        server.stop();
        try {
            NativeGame.calls.clear();
            // The right key but no server: setup fails with a reason that is only checked by its
            // prefix.
            Platform.getInstance().init(activity, GameActivity.APP_ID, GameActivity.CHANNEL_ID, GameActivity.APP_KEY);
            assertTrue(await("nativeNotifySetupResult(").startsWith("nativeNotifySetupResult(false, "));
            assertEquals(Platform.INIT_STATE_FAILED, JNIBridge.getInitState());
        } finally {
            // Restarted in finally so later tests still have a server even if an assertion fails.
            server = StubServer.start(18080);
        }
    }

    @Test
    public void buyWithUnknownPaymentReportsError() {
        JNIBridge.buyProduct("noSuchPay", 1, "gold_100", "role-1");
        // The error names the unknown payment type in full.
        await("nativeInvokePayError(not exist payment type=noSuchPay)");
    }

    /** The shipped components take these calls and answer nothing. */
    @Test
    public void chargeAndServiceCallsReachTheirComponents() {
        NativeGame.calls.clear();
        JNIBridge.showCharge("ghwIab", "role-1");
        JNIBridge.showChargeOther("ghwIab", "role-1");
        JNIBridge.bindByUsername("ghwGuest", "player");
        new JNIBridge().customerService("ghwGuest", "role-1");
        idle();
        // None of the four calls leads to a native callback, even after the main looper has run.
        assertTrue(NativeGame.calls.toString(), NativeGame.calls.isEmpty());
    }

    @Test
    public void isGuestTellsGuestComponent() {
        assertTrue(JNIBridge.isGuest("ghwGuest", "role-1"));
        assertFalse(JNIBridge.isGuest("ghwFacebook", "role-1"));
    }

    @Test
    public void guestLoginGetsServerSessionAndKeepsOpenId() throws Exception {
        String[] first = login("ghwGuest");
        assertEquals("ghwGuest", first[4]);
        // The sign proves the session and timestamp came from the server (its app key).
        assertEquals(md5(first[0] + first[1] + first[3] + GameActivity.APP_KEY), first[2]);
        assertEquals("nativeNotifyUserLogin(" + String.join(", ", first) + ")", await("nativeNotifyUserLogin("));
        assertTrue(platform().isLogged());
        // A second guest login keeps the same open id.
        assertEquals(first[0], login("ghwGuest")[0]);
    }

    @Test
    public void facebookLoginSucceedsOrCancels() {
        FacebookSdk.setAccount("fb-1", "Fb User", "fb-token-1");
        assertEquals("ghwFacebook", login("ghwFacebook")[4]);
        // With no Facebook account set, the Facebook login ends in a cancel.
        FacebookSdk.clearAccount();
        NativeGame.calls.clear();
        JNIBridge.login("ghwFacebook");
        await("nativeInvokeLoginCancel(");
    }

    @Test
    public void googleLoginSucceedsOrFails() {
        GoogleAuthUtil.setAccount("player@example.com", "g-1");
        assertEquals("ghwGoogle", login("ghwGoogle")[4]);
        // With no Google account set, the Google login ends in an error.
        GoogleAuthUtil.clearAccount();
        NativeGame.calls.clear();
        JNIBridge.login("ghwGoogle");
        await("nativeInvokeLoginError(");
    }

    @Test
    public void bindFacebookToGuestOnceAndOnlyWhenLoggedIn() throws Exception {
        // A bind before any login is refused.
        JNIBridge.bind("ghwFacebook");
        await("nativeInvokeLoginError(not logged in)");

        // Index 5 of the guest login is the user id that the server's binding record must carry.
        String ghwUid = login("ghwGuest")[5];
        FacebookSdk.setAccount("fb-bind", "Binder", "fb-bind-token");
        NativeGame.calls.clear();
        JNIBridge.bind("ghwFacebook");
        assertEquals("ghwFacebook", args(await("nativeInvokeLoginSuccess("))[4]);
        // A bind is a login with the bound account: the game is told of it as of any login.
        assertEquals("ghwFacebook", args(await("nativeNotifyUserLogin("))[4]);
        JSONObject binding = server.bindings().get(server.bindings().size() - 1);
        assertEquals(ghwUid, binding.getString("userId"));
        assertEquals("FACEBOOK", binding.getString("platform"));
        assertEquals("fb-bind-token", binding.getString("accessToken"));

        FacebookSdk.setAccount("fb-bind-2", "Binder 2", "fb-bind-token-2");
        NativeGame.calls.clear();
        JNIBridge.bind("ghwFacebook");
        await("nativeInvokeLoginError(");
        // The second Facebook account is refused, and the server still holds only the first
        // binding.
        assertEquals(1, server.bindings().size());

        NativeGame.calls.clear();
        JNIBridge.bind("ghwGoogle");
        // Only Facebook can be bound to a guest here.
        await("nativeInvokeLoginError(not supported)");

        // A bind cancelled in the Facebook dialog leaves the user logged in.
        FacebookSdk.clearAccount();
        NativeGame.calls.clear();
        JNIBridge.bind("ghwFacebook");
        await("nativeInvokeLoginCancel(");
        assertTrue(platform().isLogged());
    }

    @Test
    public void logoutEndsTheSessionOfEachComponent() {
        FacebookSdk.setAccount("fb-out", "Leaver", "fb-out-token");
        GoogleAuthUtil.setAccount("leaver@example.com", "g-out");
        // Each component logs in and out in turn, and after each logout the platform reports no
        // user.
        for (String name : new String[]{"ghwGuest", "ghwFacebook", "ghwGoogle"}) {
            login(name);
            JNIBridge.logout(name);
            await("nativeInvokeLogout(");
            assertFalse(name, platform().isLogged());
        }
        // Logging out of the Facebook component also cleared the Facebook access token.
        assertEquals(null, AccessToken.getCurrentAccessToken());
    }
}
