package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph response: the request it answers and either a body or an
 * error.
 */
public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject body;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject body, FacebookRequestError error) {
        this.request = request;
        this.body = body;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return body;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
