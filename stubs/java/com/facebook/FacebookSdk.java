package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (sign-in and social service). This class holds the service's
 * state: one account, its graph and what was posted to it. Login and dialogs answer at once on the
 * calling thread; graph requests answer on the main looper.
 *
 * Static hooks for runs and tests:
 *   FacebookSdk.setAccount(String id, String name, String token)  the account login signs in to
 *   FacebookSdk.clearAccount()                   no account: login and dialogs answer cancel
 *   FacebookSdk.putGraph(String path, JSONObject value)  a GET of path answers value
 *   FacebookSdk.putGraph(String path, JSONArray data)    a GET of path answers {"data": data}
 *   FacebookSdk.posted(String path)              List<JSONObject>: the params of each POST to path
 *   FacebookSdk.reset()                          no account, current token, graph or posts
 *   FacebookSdk.accountId(), accountToken()      the account set (null when none)
 */
public final class FacebookSdk {
    private static boolean sInitialized = false;
    static String sId, sName, sToken;
    static final Map<String, JSONObject> sGraph = new HashMap<String, JSONObject>();
    static final Map<String, List<JSONObject>> sPosted = new HashMap<String, List<JSONObject>>();

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Ignores the context; the Facebook SDK rejects a null context and reads the app id from it.
     */
    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }

    public static synchronized void setAccount(String id, String name, String token) {
        sId = id;
        sName = name;
        sToken = token;
    }

    public static synchronized void clearAccount() {
        setAccount(null, null, null);
    }

    public static synchronized String accountId() {
        return sId;
    }

    public static synchronized String accountToken() {
        return sToken;
    }

    public static synchronized void putGraph(String path, JSONObject value) {
        sGraph.put(path, value);
    }

    public static void putGraph(String path, JSONArray data) {
        putGraph(path, new JSONObject(Collections.singletonMap("data", data)));
    }

    public static synchronized List<JSONObject> posted(String path) {
        List<JSONObject> list = sPosted.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    public static synchronized void reset() {
        clearAccount();
        sGraph.clear();
        sPosted.clear();
        AccessToken.setCurrentAccessToken(null);
    }
}
