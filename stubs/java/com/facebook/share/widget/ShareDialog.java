package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog. show completes at once through the registered
 * callback, if any: success when an account is set (FacebookSdk.setAccount), cancel when none is.
 */
public class ShareDialog {
    private FacebookCallback<Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback == null) {
            // With no callback nothing is shown, unlike the SDK.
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
