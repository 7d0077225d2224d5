/*
 * Stands in for the game's native side during a Robolectric run: each @Implementation replaces the
 * JNIBridge native method of the same name. Every one of them hands its name and arguments to
 * call. call formats them as one line, such as name(a, b), prints it and appends it to calls.
 * Tests match these lines by prefix, or by whole text, so the exact format matters to them.
 */
package com.rendatix.tsdk.example;

import com.rendatix.tsdk.JNIBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's native side, which the host implements: a shadow of JNIBridge's native methods
 * that prints each callback as it arrives and keeps it in calls.
 */
@Implements(JNIBridge.class)
public class NativeGame {

    /**
     * Shared by all tests; GameTestBase and TrackingTest clear it before each activity start.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Arguments are joined with ", " through StringBuilder.append, so null prints as null. For
     * example, (true, null) gives "nativeNotifySetupResult(true, null)", the line GameSession
     * checks for.
     */
    private static void call(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        // With no arguments the line is just "name()".
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(args[i]);
        }
        String line = sb.append(')').toString();
        System.out.println("native: " + line);
        calls.add(line);
    }

    @Implementation
    protected static void nativeNotifySetupResult(boolean result, String msg) {
        call("nativeNotifySetupResult", result, msg);
    }

    @Implementation
    protected static void nativeNotifyUserLogin(int openId, String session, String sign, long timestamp, String loginType, String thirdAccount) {
        call("nativeNotifyUserLogin", openId, session, sign, timestamp, loginType, thirdAccount);
    }

    @Implementation
    protected static void nativeInvokeLoginSuccess(int openId, String session, String sign, long timestamp, String loginType, String thirdAccount) {
        // Arguments are kept in declared order; TrackingTest reads thirdAccount as the last one.
        call("nativeInvokeLoginSuccess", openId, session, sign, timestamp, loginType, thirdAccount);
    }

    @Implementation
    protected static void nativeInvokeLoginError(String reason) {
        call("nativeInvokeLoginError", reason);
    }

    @Implementation
    protected static void nativeInvokeLoginCancel() {
        call("nativeInvokeLoginCancel");
    }

    @Implementation
    protected static void nativeInvokeLogout() {
        call("nativeInvokeLogout");
    }

    @Implementation
    protected static void nativeInvokePaySuccess() {
        call("nativeInvokePaySuccess");
    }

    @Implementation
    protected static void nativeInvokePayError(String reason) {
        call("nativeInvokePayError", reason);
    }

    @Implementation
    protected static void nativeInvokePayCancel() {
        call("nativeInvokePayCancel");
    }

    @Implementation
    protected static void nativeNotifyStoreProductsReady() {
        call("nativeNotifyStoreProductsReady");
    }

    @Implementation
    protected static void nativeNotifyPayment() {
        call("nativeNotifyPayment");
    }

    @Implementation
    protected static void nativeShare(boolean success, String message) {
        call("nativeShare", success, message);
    }

    @Implementation
    protected static void nativeInvokeInvite(int state, String msg) {
        call("nativeInvokeInvite", state, msg);
    }

    @Implementation
    protected static void nativeInvokeGameRequest(int state, String msg) {
        call("nativeInvokeGameRequest", state, msg);
    }

    @Implementation
    protected static void nativeInvokeGetFriends(boolean success, String friendListJson) {
        call("nativeInvokeGetFriends", success, friendListJson);
    }

    @Implementation
    protected static void nativeInvokeGetInviteInfo(boolean success, String from, String fromId, String requestId) {
        call("nativeInvokeGetInviteInfo", success, from, fromId, requestId);
    }

    @Implementation
    protected static void nativeInvokeGetUserName(boolean success, String query) {
        call("nativeInvokeGetUserName", success, query);
    }
}
