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
 * registered callback: with an account set (FacebookSdk.setAccount) it succeeds with a new request
 * id and the recipients named by the content's "to" ids (comma separated, none when unset); with
 * none it answers cancel.
 */
public class GameRequestDialog {
    private static int sLastRequestId = 0;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(Activity activity, GameRequestContent content) {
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
        String requestId;
        synchronized (GameRequestDialog.class) {
            requestId = String.valueOf(++sLastRequestId);
        }
        callback.onSuccess(new Result(requestId, recipients));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
