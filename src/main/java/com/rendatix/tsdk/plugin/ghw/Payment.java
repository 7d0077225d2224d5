/*
 * Runs Google Play in-app purchases through the vendor IAB proxy, registered as "ghwIab". onCreate
 * starts billing init, which sets isSdkInit only on BILLING_RESULT_OK. After a user logs in, the
 * product list is queried with the user's ghwUserId. Matching SDK products are stored, and their
 * prices are copied onto the app's configured products before STORE_PRODUCTS_READY is dispatched.
 * buyProduct checks availability, init, the stored product and that no purchase is pending, then
 * starts the purchase and routes its result to the stored callback.
 */
package com.rendatix.tsdk.plugin.ghw;

import android.content.Intent;
import android.util.Log;

import com.nornevel.sdk.billing.GhwBillingInitListener;
import com.nornevel.sdk.billing.GhwBuyProductListener;
import com.nornevel.sdk.billing.GhwProductInfo;
import com.nornevel.sdk.billing.GhwPurchaseResult;
import com.nornevel.sdk.billing.GhwQueryProductListener;
import com.nornevel.sdk.billing.GhwSdkIabProxy;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.util.ghw.GhwPaymentType;
import com.rendatix.tsdk.AppInfo;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Event;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.ProductInfo;
import com.rendatix.tsdk.payment.PaymentComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Payment extends PaymentComponent {

    /**
     * Holds only SDK products whose id matches a configured product; it is cleared and refilled on
     * each successful query, and buyProduct rejects any id missing here.
     */
    Map<String, GhwProductInfo> ghwProductInfoMap = new HashMap<>();

    GhwQueryProductListener ghwQueryProductListener = new GhwQueryProductListener() {
        @Override
        public void onStart() {}

        @Override
        public void onProgress(int code, int progress, String desc) {}

        @Override
        public void onResult(int code, int progress, String desc, List<GhwProductInfo> ghwProductInfoList) {
            // A failed query leaves the previous map and product texts in place and dispatches no
            // event.
            if(code==CODE_SUCCESS){
                ghwProductInfoMap.clear();
                AppInfo appInfo = Platform.getInstance().getAppInfo();
                // For each configured product the first SDK product with an equal id wins and the
                // inner loop stops. Example: configured A and B, SDK returns B and C, so only B is
                // stored and updated, while A keeps its old price text.
                for(ProductInfo p: appInfo.getProducts()){
                    for(GhwProductInfo gp : ghwProductInfoList){
                        if(gp.getProductId().equals(p.getProductId())){
                            ghwProductInfoMap.put(gp.getProductId(), gp);

                            p.setCurrencyCode(gp.getPriceCurrencyCode());
                            p.setDescription(gp.getDescription());
                            p.setPriceText(gp.getPrice());

                            break;
                        }
                    }
                }
                // Dispatched after every successful query, even when no product matched.
                Platform.getInstance().dispatchEvent(Event.STORE_PRODUCTS_READY,null);
            }
        }
    };

    private boolean isSdkInit = false;
    /**
     * One-purchase slot: set by buyProduct and cleared when that purchase's result arrives.
     */
    PayCallback payCallback = null;

    public Payment() {
        super("ghwIab");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GhwSdkIabProxy.init(activity, new GhwBillingInitListener() {
            @Override
            public void onBillingInitFinished(GhwResult ghwResult) {
                if(ghwResult.getCode()==BILLING_RESULT_OK){
                    // Purchases are refused until init reports BILLING_RESULT_OK; any other result
                    // leaves billing disabled for this run.
                    isSdkInit = true;
                }
            }

            @Override
            public void onServiceDisconnected() {

            }
        });
    }

    @Override
    public void onTSDKUserLoggedIn() {
        super.onTSDKUserLoggedIn();
        // Without the Google billing service no query is made, so the map keeps whatever it held
        // before.
        if(GhwSdkIabProxy.isGoogleBillingServiceAvailable(activity)){
            GhwUserProfile userProfile = (GhwUserProfile) Platform.getInstance().getCurrentUserInfo().profile;
            // Requires the logged-in user's profile to be a GhwUserProfile, or the cast throws.
            GhwSdkIabProxy.queryProductList(userProfile.ghwUserId, GhwPaymentType.GOOGLE, ghwQueryProductListener);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees only the activity results that the IAB proxy reports as handled.
        if(GhwSdkIabProxy.handleActivityResult(GhwPaymentType.GOOGLE, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void buyProductImpl(long orderId, ProductInfo productInfo, PayCallback payCallback) {

    }

    @Override
    protected void chargeImpl(long orderId, int coins, PayCallback payCallback) {

    }

    @Override
    protected void showChargeImpl(String param) {

    }

    @Override
    protected void showChargeOtherImpl(String param) {

    }

    @Override
    public void buyProduct(String productId, int serverId, String roleId, final PayCallback payCallback){
        // Checks run in order and the first failure returns. Example: billing available and init
        // done, but products not yet queried, gives PRODUCT_ID_NOT_EXIST.
        if(!GhwSdkIabProxy.isGoogleBillingServiceAvailable(activity)){
            payCallback.onError(ErrorCode.NOT_SUPPORT);
            return;
        }
        if(!isSdkInit){
            payCallback.onError(ErrorCode.SDK_NOT_INIT);
            return;
        }
        if(!ghwProductInfoMap.containsKey(productId)){
            payCallback.onError(ErrorCode.PRODUCT_ID_NOT_EXIST);
            return;
        }
        // A second call while a purchase is pending fails on its own callback and leaves the first
        // purchase's callback stored.
        if(this.payCallback!=null){
            payCallback.onError(ErrorCode.CREATE_ORDER_FAIL);
            return;
        }
        this.payCallback = payCallback;
        GhwProductInfo productInfo = ghwProductInfoMap.get(productId);
        Log.d("ghw-plugin", "start buy:"+productId);
        GhwUserProfile userProfile = (GhwUserProfile) Platform.getInstance().getCurrentUserInfo().profile;
        // The server id is sent as its decimal string; the stored GhwProductInfo, not the id, is
        // what the SDK receives.
        GhwSdkIabProxy.buyProduct(userProfile.ghwUserId, String.valueOf(serverId), roleId, productInfo, GhwPaymentType.GOOGLE, new GhwBuyProductListener() {
            @Override
            public void onStart() {}

            @Override
            public void onProgress(int code, int progress, String desc) {}

            @Override
            public void onResult(int code, int progress, String desc, GhwPurchaseResult ghwPurchaseResult) {
                Log.e("ghw-plugin", String.format("payment onResult: code=%d, progress=%d, msg=%s", code, progress, desc));
                // Success and user cancel map to their own callbacks; every other code becomes
                // ERROR_UNKNOWN.
                if(code==CODE_SUCCESS){
                    Payment.this.payCallback.onSuccess();
                } else if(code==CODE_PURCHASE_CANCELED){
                    Payment.this.payCallback.onCancel();
                } else {
                    Payment.this.payCallback.onError(ErrorCode.ERROR_UNKNOWN);
                    Log.e("ghw-plugin", String.format("result = %s", String.valueOf(ghwPurchaseResult)));
                }
                // Clearing the slot after any result lets the next buyProduct go through.
                Payment.this.payCallback = null;
            }
        });
    }
}
