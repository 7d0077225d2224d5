/*
 * Asks the payment service to cancel an order on a background thread, posting the current user's
 * openId, the order id and a reason. When no user is logged in it fails without sending a request.
 * The result goes to the callback as success or as the stored error message, and a null callback
 * is skipped.
 */
package com.rendatix.tsdk.payment;

import android.os.AsyncTask;

import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;
import com.rendatix.tsdk.UserInfo;

import org.json.JSONObject;

public class CancelOrderTask extends AsyncTask<Void, Integer, Boolean> {

    PaymentComponent.CancelOrderCallback callback;
    long orderId;

    String errorMessage;
    String reason;

    public CancelOrderTask(long orderId, String reason, PaymentComponent.CancelOrderCallback callback) {
        this.orderId = orderId;
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        UserInfo currentUser = Platform.getInstance().getCurrentUserInfo();
        if (currentUser == null) {
            //未登陆
            this.errorMessage = "not logged in";
            return false;
        } else {
            String url = Platform.getServicePath(ComponentType.PAYMENT, "cancelOrder");
            JSONObject param = new JSONObject();
            try {
                param.put("openId", currentUser.openId);
                param.put("orderId", orderId);
                param.put("reason", reason);
                JSONObject response = RequestHelper.doPost(url, param);
                boolean ok = response.getBoolean("ok");
                if (!ok) {
                    // getString throws if the failure response has no message; the catch then
                    // stores the exception's message instead.
                    this.errorMessage = response.getString("message");
                }
                return ok;

            } catch (Exception e) {
                e.printStackTrace();
                this.errorMessage = e.getMessage();
            }
            // Reached only after an exception.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (this.callback != null) {
            if (ok) {
                this.callback.onSuccess();
            } else {
                callback.onError(errorMessage);
            }
        }
    }
}
