package com.facebook;

/**
 * Stand-in for the Facebook SDK's graph error: a code and a message.
 */
public final class FacebookRequestError {
    private final int errorCode;
    private final FacebookException exception;

    FacebookRequestError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.exception = new FacebookException(message);
    }

    public FacebookException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorCode:" + errorCode + " errorMessage:" + exception.getMessage() + "}";
    }
}
