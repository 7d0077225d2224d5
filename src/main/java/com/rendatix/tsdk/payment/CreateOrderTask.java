/*
 * Creates a payment order on the server on a background thread and returns its id. Zero is the
 * failure value: doInBackground returns 0 when no user is logged in, when the response is not ok,
 * or when the request throws. onPostExecute maps 0 to onError with the stored message and any
 * other id to onSuccess.
 */
package com.rendatix.tsdk.payment;

import android.os.AsyncTask;

import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;
import com.rendatix.tsdk.UserInfo;
import com.rendatix.tsdk.login.LoginComponent;

import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<Void, Integer, Long> {

    int coins;
    String productId;
    int serverId;
    String userdata;
    String payType;

    String errorMessage;

    PaymentComponent.CreateOrderIdCallback callback;

    public CreateOrderTask( PaymentComponent.CreateOrderIdCallback callback, int coins, String productId, int serverId, String userdata, String payType) {
        super();
        this.callback = callback;
        this.coins = coins;
        this.productId = productId;
        this.serverId= serverId;
        this.userdata = userdata;
        this.payType = payType;
    }

    @Override
    protected Long doInBackground(Void... voids) {

        // Reads the static user that the LoginComponent proxies set on login and clear on cancel
        // or logout.
        UserInfo userInfo = LoginComponent.getCurrentUser();
        if (userInfo == null) {
            this.errorMessage = "user is not logged";
            // Because 0 means failure, a server-issued order id of 0 would also be reported as an
            // error.
            return 0L;
        }
        String path = Platform.getServicePath(ComponentType.PAYMENT, "createOrder");
        JSONObject data = new JSONObject();
        try {
            data.put("openId", userInfo.openId);
            data.put("productId", productId);
            data.put("coins", coins);
            data.put("serverId", serverId);
            data.put("userdata", userdata);
            data.put("payType", payType);

            JSONObject response = RequestHelper.doPost(path, data);
            boolean ok = response.getBoolean("ok");
            if (ok) {
                long orderId = response.getLong("orderId");
                return orderId;
            } else {
                // getString throws if the message is missing, and the catch then stores the
                // exception's message.
                this.errorMessage = response.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();

        }
        return 0L;
    }

    @Override
    protected void onPostExecute(Long orderId) {
        super.onPostExecute(orderId);
        // Every path returns a non-null Long, so the unboxing here does not fail; the callback
        // itself must not be null.
        if (orderId != 0) {
            callback.onSuccess(orderId);
        } else {
            callback.onError(errorMessage);
        }
    }
}
