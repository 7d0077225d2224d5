package com.facebook;

/**
 * Stand-in for the Facebook SDK's graph request method.
 */
public enum HttpMethod {
    /**
     * Only GET and POST here; the SDK's enum also has DELETE.
     */
    GET, POST
}
