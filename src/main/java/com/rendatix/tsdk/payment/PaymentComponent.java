/*
 * Base for payment providers: buyProduct and charge check that the SDK is initialised, create a
 * server order, then hand the order id to the subclass's Impl hook. buyProduct looks the product
 * up in AppInfo and wraps the caller's callback in a proxy. On success that proxy dispatches
 * Event.PAYMENT and calls trackPayment on every stat component before the caller is told. charge
 * passes the caller's callback straight through, so coin charges skip those steps. An
 * order-creation failure reaches the caller as CREATE_ORDER_FAIL, and the server's reason is
 * dropped.
 */
package com.rendatix.tsdk.payment;

import android.util.Log;

import com.rendatix.tsdk.AppInfo;
import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.ComponentType;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Event;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.ProductInfo;
import com.rendatix.tsdk.stat.StatComponent;

import java.util.ArrayList;

public abstract class PaymentComponent extends Component {


    public PaymentComponent(String name) {
        super(name, ComponentType.PAYMENT);
    }

    /**
     * Used only by buyProduct and charge, both of which send this component's name as payType.
     */
    private void createOrder(String productId, int coins, int serverId, String userdata, String payType,  CreateOrderIdCallback callback) {
        CreateOrderTask task = new CreateOrderTask(callback, coins, productId, serverId, userdata, payType);
        task.execute();
    }

    protected void cancelOrder(long orderId, String reason, CancelOrderCallback callback) {
        Log.d("tsdk", "cancelOrder id=" + orderId + ",reason=" + reason);
        CancelOrderTask cancelOrderTask = new CancelOrderTask(orderId, reason, callback);
        cancelOrderTask.execute();
    }

    /**
     * The order id arrives as text; every stat component registered with Platform is called in
     * list order.
     */
    protected void triggerTrackPaymentStat(final ProductInfo productInfo, String orderId) {
        ArrayList<StatComponent> statComponents = Platform.getInstance().getStatComponents();
        for (StatComponent c : statComponents) {
            c.trackPayment(productInfo, orderId);
        }
    }

    public void buyProduct(final String productId, final int serverId, final String userdata, final PayCallback callback) {

        // Checked first, since the app info read next is only available after setup.
        if (!Platform.getInstance().isInited()) {
            callback.onError(ErrorCode.SDK_NOT_INIT);
            return;
        }

        AppInfo appInfo = Platform.getInstance().getAppInfo();
        // Null when the id is not in the product list that setup returned.
        final ProductInfo productInfo = appInfo.findProduct(productId);
        if (productInfo == null) {
            callback.onError(ErrorCode.PRODUCT_ID_NOT_EXIST);
        } else {


            // The product id and coin amount come from the setup product info, not from the
            // caller.
            createOrder(productInfo.getProductId(), productInfo.getCoins(), serverId, userdata, getName(), new CreateOrderIdCallback() {
                @Override
                public void onSuccess(long orderId) {
                    // Runs from CreateOrderTask.onPostExecute, so buyProductImpl starts on the
                    // main thread with a proxy that knows the order and product.
                    PayCallbackProxy callbackProxy = new PayCallbackProxy(callback, productInfo, orderId);
                    buyProductImpl(orderId, productInfo, callbackProxy);
                }

                @Override
                public void onError(String reason) {
                    callback.onError(ErrorCode.CREATE_ORDER_FAIL);
                }
            });

        }
    }

    public void charge(final int coins, final int serverId, final String userdata, final PayCallback callback) {
        if (!Platform.getInstance().isInited()) {
            callback.onError(ErrorCode.SDK_NOT_INIT);
            return;
        }
        // An empty product id marks a plain coin charge with no product.
        createOrder("", coins, serverId, userdata, getName(), new CreateOrderIdCallback() {
            @Override
            public void onSuccess(long orderId) {
                // The caller's callback goes straight to chargeImpl, so no PAYMENT event or
                // payment tracking follows.
                chargeImpl(orderId, coins, callback);
            }

            @Override
            public void onError(String reason) {
                callback.onError(ErrorCode.CREATE_ORDER_FAIL);
            }
        });
    }

    protected abstract void buyProductImpl(long orderId, ProductInfo productInfo, final PayCallback callback);

    protected abstract void chargeImpl(long orderId, int coins, final PayCallback callback);

    public void showCharge(String param) {
        showChargeImpl(param);
    }

    protected abstract void showChargeImpl(String param);

    public void showChargeOther(String param) {
        showChargeOtherImpl(param);
    }

    protected abstract void showChargeOtherImpl(String param);

    public interface PayCallback {
        public void onCancel();

        public void onSuccess();

        public void onError(ErrorCode errorCode);
    }

    /**
     * Package-private, used only between this class and CreateOrderTask.
     */
    interface CreateOrderIdCallback {
        public void onSuccess(long orderId);

        public void onError(String reason);
    }

    public interface CancelOrderCallback {
        public void onSuccess();

        public void onError(String reason);
    }

    class PayCallbackProxy implements PayCallback {

        PayCallback innerCallback;
        long orderId;
        ProductInfo productInfo;

        public PayCallbackProxy(PayCallback innerCallback, ProductInfo productInfo, long orderId) {
            this.innerCallback = innerCallback;
            this.productInfo = productInfo;
            this.orderId = orderId;
        }

        @Override
        public void onCancel() {
            this.innerCallback.onCancel();
        }

        @Override
        public void onSuccess() {
            // Order on success: the event first, then stat tracking, then the caller's callback.
            Platform.getInstance().dispatchEvent(Event.PAYMENT, productInfo);
            triggerTrackPaymentStat(productInfo, String.valueOf(orderId));
            this.innerCallback.onSuccess();
        }

        @Override
        public void onError(ErrorCode reason) {
            this.innerCallback.onError(reason);
        }
    }

}
