package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog. show completes at once through the
 * registered callback: with an account set (FacebookSdk.setAccount) it succeeds with the recipients
 * named by the content's "to" ids (comma separated, none when unset); with
 * none it answers cancel.
 */
public class GameRequestDialog {

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(Activity activity, GameRequestContent content) {
        // With no callback registered nothing happens, unlike the SDK, which still shows the
        // dialog.
        if (callback == null) {
            return;
        }
        if (FacebookSdk.accountId() == null) {
            callback.onCancel();
            return;
        }
        List<String> recipients = new ArrayList<String>();
        if (content.getTo() != null) {
            for (String id : content.getTo().split(",")) {
                if (id.trim().length() > 0) {
                    recipients.add(id.trim());
                }
            }
        }
        callback.onSuccess(new Result(recipients));
    }

    public static final class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
