package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph request, answered from FacebookSdk's state when executed:
 * a token other than the account's gives an error; GET "me" answers the account {id, name}; other
 * GET paths answer what FacebookSdk.putGraph put there, else an error; POST keeps its params
 * (FacebookSdk.posted) and answers {id}. The callback runs on the main looper.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private Bundle parameters;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(accessToken, graphPath, parameters, httpMethod, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /**
     * GET "me/friends"; the callback gets the answer's "data" array (null on error).
     */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                callback.onCompleted(body == null ? null : body.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns nothing, whereas the SDK returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        executeBatchAsync(this);
    }

    /**
     * Answers each request on the calling thread and posts only its callback to the main looper.
     * The SDK instead sends the batch from a background task and returns a GraphRequestAsyncTask.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final GraphRequest request : requests) {
            final GraphResponse response = request.execute();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            });
        }
    }

    private GraphResponse execute() {
        synchronized (FacebookSdk.class) {
            if (accessToken == null || FacebookSdk.sToken == null || !FacebookSdk.sToken.equals(accessToken.getToken())) {
                return new GraphResponse(this, null, new FacebookRequestError(190, "Invalid OAuth access token."));
            }
            if (httpMethod == HttpMethod.POST) {
                Map<String, Object> got = new HashMap<String, Object>();
                for (String key : parameters.keySet()) {
                    got.put(key, parameters.get(key));
                }
                List<JSONObject> list = FacebookSdk.sPosted.get(graphPath);
                if (list == null) {
                    list = new ArrayList<JSONObject>();
                    FacebookSdk.sPosted.put(graphPath, list);
                }
                list.add(new JSONObject(got));
                Map<String, Object> answer = new HashMap<String, Object>();
                answer.put("id", FacebookSdk.sId + "_" + list.size());
                return new GraphResponse(this, new JSONObject(answer), null);
            }
            if ("me".equals(graphPath)) {
                Map<String, Object> me = new HashMap<String, Object>();
                me.put("id", FacebookSdk.sId);
                me.put("name", FacebookSdk.sName);
                return new GraphResponse(this, new JSONObject(me), null);
            }
            JSONObject value = FacebookSdk.sGraph.get(graphPath);
            if (value == null) {
                return new GraphResponse(this, null, new FacebookRequestError(2500, "Unknown path components: /" + graphPath));
            }
            return new GraphResponse(this, value, null);
        }
    }
}
