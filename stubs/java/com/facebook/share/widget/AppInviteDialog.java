package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's app invite dialog. It can always show; show completes at once
 * through the registered callback: success when an account is set (FacebookSdk.setAccount),
 * cancel when none is.
 */
public class AppInviteDialog {
    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    /**
     * Always true here; in the SDK the answer depends on the device.
     */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(Activity activity, AppInviteContent content) {
        if (callback == null) {
            return;
        }
        if (FacebookSdk.accountId() == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Result());
        }
    }

    public static final class Result {
    }
}
