/*
 * Checks the game's Facebook calls (user name, friends, invite info, requests, invites and shares)
 * through JNIBridge, with Graph answers placed in the FacebookSdk double beforehand and posts read
 * back from it. Each check clears NativeGame.calls, runs one call and waits for the callback with
 * the expected prefix, so earlier callbacks cannot satisfy it. Invite info is also reported to the
 * StubServer asynchronously, so that check polls the server's invite list. The last test runs
 * before any login and then as a guest.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.rendatix.tsdk.example.GameTestBase;
import com.rendatix.tsdk.example.NativeGame;
import com.rendatix.tsdk.plugin.facebook.ShareGraphRequestObject;
import com.rendatix.tsdk.plugin.facebook.ShareLinkObject;
import com.rendatix.tsdk.plugin.facebook.ShareType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * The game's social calls through JNIBridge against the Facebook stand-in and the platform server.
 */
public class SocialTest extends GameTestBase {

    private static final String FB_ID = "7001", FB_NAME = "Ann Lee", FB_TOKEN = "fb-token-7001";

    /**
     * The login success is cleared afterwards so the next await only sees calls made by the test.
     */
    private static void fbLogin() {
        FacebookSdk.setAccount(FB_ID, FB_NAME, FB_TOKEN);
        JNIBridge.login("ghwFacebook");
        await("nativeInvokeLoginSuccess(");
        NativeGame.calls.clear();
    }

    /** Clears earlier callbacks, runs the call and returns the callback starting with prefix. */
    private static String call(Runnable game, String prefix) {
        NativeGame.calls.clear();
        game.run();
        return await(prefix);
    }

    private static JSONObject friend(String id, String name, String url) throws Exception {
        JSONObject f = new JSONObject().put("id", id).put("name", name);
        // Builds a friend shaped like a Graph reply, with the picture under picture.data.url; a
        // null url leaves the picture out.
        return url == null ? f : f.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
    }

    /**
     * Builds an app request shaped like a Graph reply, naming its action, app, sender and
     * recipient.
     */
    private static JSONObject request(String id, String action, String app, String fromId, String fromName, String to)
            throws Exception {
        return new JSONObject().put("id", id).put("action_type", action)
                .put("application", new JSONObject().put("name", app))
                .put("from", new JSONObject().put("id", fromId).put("name", fromName))
                .put("to", new JSONObject().put("id", to));
    }

    @Test
    public void userNameAndFriendsFromGraph() throws Exception {
        fbLogin();
        assertEquals("nativeInvokeGetUserName(true, Ann Lee)", call(JNIBridge::getUserName, "nativeInvokeGetUserName("));

        FacebookSdk.putGraph("me/friends", new JSONArray().put(friend("11", "Bob", "http://p/11"))
                .put(friend("22", "Cy", "http://p/22")));
        // Friends are joined with '|' and each friend's id, name and picture URL with ',', in the
        // order the Graph list gives.
        assertEquals("nativeInvokeGetFriends(true, 11,Bob,http://p/11|22,Cy,http://p/22)",
                call(JNIBridge::getFriends, "nativeInvokeGetFriends("));

        // A friend without a picture spoils the whole list.
        FacebookSdk.putGraph("me/friends", new JSONArray().put(friend("11", "Bob", "http://p/11"))
                .put(friend("33", "Di", null)));
        assertEquals("nativeInvokeGetFriends(false, BAD_RESPONSE)", call(JNIBridge::getFriends, "nativeInvokeGetFriends("));
    }

    @Test
    public void inviteInfoMatchesAppInvitesAndTellsServer() throws Exception {
        fbLogin();
        int before = server.invites().size();
        // No invite for this app: success with empty strings, the server hears nothing.
        FacebookSdk.putGraph("me/apprequests", new JSONArray()
                .put(request("r0", "invite", "Other Game", "31", "Eve", FB_ID))
                .put(request("r9", "send", "Dragon Quest", "32", "Fay", FB_ID)));
        // r0 belongs to another app and r9 has action "send", so nothing matches and the three
        // fields are empty.
        assertEquals("nativeInvokeGetInviteInfo(true, , , )",
                call(() -> JNIBridge.getInviteInfo("Dragon Quest"), "nativeInvokeGetInviteInfo("));
        // Without a match the server is sent nothing.
        assertEquals(before, server.invites().size());

        // Two matching invites among others: from and to of the last match; both ids to the server.
        FacebookSdk.putGraph("me/apprequests", new JSONArray()
                .put(request("r1", "invite", "Dragon Quest", "41", "Gus", FB_ID))
                .put(request("r0", "invite", "Other Game", "31", "Eve", FB_ID))
                .put(request("r9", "send", "Dragon Quest", "32", "Fay", FB_ID))
                .put(request("r2", "invite", "Dragon Quest", "42", "Hal", FB_ID)));
        // r1 and r2 match; the sender 42 Hal and the recipient 7001 come from r2, the last match.
        assertEquals("nativeInvokeGetInviteInfo(true, 42, Hal, 7001)",
                call(() -> JNIBridge.getInviteInfo("Dragon Quest"), "nativeInvokeGetInviteInfo("));
        // The server report comes asynchronously after the callback, so the loop idles until it
        // arrives or 15 s pass; the size check below then fails if it never came.
        long end = System.currentTimeMillis() + 15000;
        while (server.invites().size() == before && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        List<JSONObject> invites = server.invites();
        assertEquals(before + 1, invites.size());
        JSONObject sent = invites.get(before);
        assertEquals(FB_ID, sent.getString("faceBookId"));
        assertEquals(FB_TOKEN, sent.getString("accessToken"));
        // Both matching request ids, in Graph order, go to the server together with the Facebook
        // id and token.
        assertEquals("[\"r1\",\"r2\"]", sent.getJSONArray("requestsId").toString());
    }

    @Test
    public void dialogsAndSharesReport() throws Exception {
        fbLogin();
        // Code 0 with the recipient ids as passed.
        assertEquals("nativeInvokeGameRequest(0, 11,22)",
                call(() -> JNIBridge.gameRequest("Help", "Send a life", "11,22"), "nativeInvokeGameRequest("));
        assertEquals("nativeInvokeInvite(0, )",
                call(() -> JNIBridge.inviteFriends("http://app/link", "http://app/img.png"), "nativeInvokeInvite("));
        assertEquals("nativeShare(true, )", call(() -> JNIBridge.shareLink("n", "http://app/l", "cap", "desc",
                "http://app/p.png"), "nativeShare("));

        ShareLinkObject link = new ShareLinkObject();
        link.link = "http://app/l";
        link.picture = "http://app/p.png";
        // The same link share through the generic share call reports the same way.
        assertEquals("nativeShare(true, )", call(() -> JNIBridge.share(link, ShareType.LINKS), "nativeShare("));

        ShareGraphRequestObject graph = new ShareGraphRequestObject();
        graph.actionType = "game";
        graph.link = "http://app/og";
        graph.meObjectType = "me/game:beat";
        assertEquals("nativeShare(true, )", call(() -> JNIBridge.share(graph, ShareType.GRAPH_REQUEST), "nativeShare("));
        // The post goes to the meObjectType path, with the link under the key named by actionType.
        List<JSONObject> posted = FacebookSdk.posted("me/game:beat");
        assertEquals(1, posted.size());
        assertEquals("http://app/og", posted.get(0).getString("game"));
        // The post is always marked as explicitly shared.
        assertEquals("true", posted.get(0).getString("fb:explicitly_shared"));
    }

    @Test
    public void shareOGAsksPublishPostsAndRetries() throws Exception {
        fbLogin();
        Runnable og = () -> JNIBridge.shareOG("http://app/og", "game", "me/game:win");
        assertEquals("nativeShare(true, )", call(og, "nativeShare("));
        // The publish-permission login also ends the SDK's Facebook login again: a new session.
        await("nativeInvokeLoginSuccess(");
        // After the publish login the current token carries publish_actions.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        assertEquals("http://app/og", FacebookSdk.posted("me/game:win").get(0).getString("game"));

        // The first post fails (token no longer the account's); the account is mended before the
        // failure is handled, so the retry posts and the game hears of success only.
        FacebookSdk.setAccount(FB_ID, FB_NAME, "fb-token-new");
        NativeGame.calls.clear();
        og.run();
        // Posted to the main looper before the failure can be handled, so the account is correct
        // again by the time the retry runs.
        new Handler(Looper.getMainLooper()).post(() -> FacebookSdk.setAccount(FB_ID, FB_NAME, FB_TOKEN));
        assertEquals("nativeShare(true, )", await("nativeShare("));
        // One post from the first share and one from the retry; the failed attempt adds none.
        assertEquals(2, FacebookSdk.posted("me/game:win").size());

        // A post that keeps failing is retried, then reported once as an error.
        FacebookSdk.setAccount(FB_ID, FB_NAME, "fb-token-new");
        // This time the account stays changed, so the retry fails too.
        String failed = call(og, "nativeShare(");
        // The error message carries the Graph error code 190.
        assertTrue(failed, failed.startsWith("nativeShare(false, ") && failed.contains("190"));
        idle();
        // After more looper work there is still only one share callback, so the failure is
        // reported once.
        assertEquals(1, NativeGame.calls.stream().filter(c -> c.startsWith("nativeShare(")).count());
        // The failed attempts added no posts.
        assertEquals(2, FacebookSdk.posted("me/game:win").size());
    }

    @Test
    public void loginRulesAndInviteCodes() {
        // Before any login: NOT_LOGIN, and inviteFriends reports it with the error code 1.
        assertEquals("nativeInvokeGetUserName(false, NOT_LOGIN)", call(JNIBridge::getUserName, "nativeInvokeGetUserName("));
        assertEquals("nativeInvokeGetFriends(false, NOT_LOGIN)", call(JNIBridge::getFriends, "nativeInvokeGetFriends("));
        assertEquals("nativeInvokeInvite(1, NOT_LOGIN)",
                call(() -> JNIBridge.inviteFriends("http://app/link", "http://app/img.png"), "nativeInvokeInvite("));
        // The graph share checks login before it looks at the empty share object.
        assertEquals("nativeShare(false, NOT_LOGIN)",
                call(() -> JNIBridge.share(new ShareGraphRequestObject(), ShareType.GRAPH_REQUEST), "nativeShare("));

        // A guest with no Facebook account: the invite dialog is cancelled, code 2.
        JNIBridge.login("ghwGuest");
        await("nativeInvokeLoginSuccess(");
        // A guest has no Facebook account, so the invite dialog ends as a cancel with code 2.
        assertEquals("nativeInvokeInvite(2, )",
                call(() -> JNIBridge.inviteFriends("http://app/link", "http://app/img.png"), "nativeInvokeInvite("));
    }
}
