package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' auth failure that the user could resolve. The stand-in never
 * throws it; callers only catch it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
