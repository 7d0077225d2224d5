package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager. LoginManager delivers a login result to the
 * callback registered with each manager as soon as the login ends, as a forwarded activity result
 * would, so a forwarded result finds nothing left to deliver.
 */
public class CallbackManager {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
