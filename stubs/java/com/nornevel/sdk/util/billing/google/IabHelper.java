/*
 * Stand-in for the in-app billing helper IabHelper: the client of Google Play's in-app
 * billing service. No service here; the store is this class's static state, one per process
 * and shared by every helper: its catalogue (SkuDetails, set by a run or test), the purchases
 * owned (bought, not yet consumed) and those consumed.
 *
 * - startSetup succeeds: 0 "Setup successful.".
 * - queryInventory answers at once from the catalogue (details of the asked products) and the
 *   owned purchases; it throws IabException when the helper is not set up or disposed.
 * - launchPurchaseFlow answers unpaid: -1005 "User canceled.", unless a test called
 *   payNextPurchase(): then the store pays that one flow, a Purchase ("inapp") carrying the
 *   developer payload becomes owned and the listener gets 0 with it. A product not in the
 *   catalogue answers 4, one already owned answers 7.
 * - consumeAsync takes an owned purchase (same token) out of the owned ones and records it as
 *   consumed (0); else 8 "Item not owned".
 * - The answers of startSetup, queryInventoryAsync, consumeAsync and launchPurchaseFlow reach
 *   the listener on the main thread, as the service's would. The purchase flow opens no
 *   activity, so handleActivityResult finds no result of its own (false).
 * - A helper not set up (or disposed) answers 3 "Billing service unavailable".
 * - The purchase carries no signature: there is no store key here, and nothing verifies it.
 *
 * Static hooks (runs and tests):
 *   static void setCatalogue(SkuDetails... skus)  the products the store sells (replaces)
 *   static void payNextPurchase()                 the next launchPurchaseFlow is paid (one shot;
 *                                                 tests only, a run never pays)
 *   static List<Purchase> getOwnedPurchases()     bought and not consumed
 *   static List<Purchase> getConsumedPurchases()  consumed, oldest first
 *   static void reset()                           empty catalogue, no purchases, nothing to pay
 */
package com.nornevel.sdk.util.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final int USER_CANCELLED = -1005;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**** The store (static state) ****/
    private static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static final List<Purchase> sConsumed = new ArrayList<Purchase>();
    private static boolean sPayNext = false;
    private static int sOrderSeq = 0;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);

        void onServiceDisconnected();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final String mPackageName;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    public IabHelper(Context ctx, String base64PublicKey) {
        mPackageName = ctx.getPackageName();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                if (mDisposed) return;
                mSetupDone = true;
                logDebug("Setup successful.");
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    public boolean isDisposed() {
        return mDisposed;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        IabResult failure = notReady();
        if (failure != null) throw new IabException(failure);

        Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
        synchronized (IabHelper.class) {
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    if (sCatalogue.containsKey(sku)) skuMap.put(sku, sCatalogue.get(sku));
                }
            }
            return new Inventory(skuMap, sOwned);
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                try {
                    Inventory inv = queryInventory(querySkuDetails, null);
                    listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inv);
                } catch (IabException e) {
                    listener.onQueryInventoryFinished(notReady(), null);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        final boolean pay;
        synchronized (IabHelper.class) {
            pay = sPayNext;
            sPayNext = false;
        }
        mMainHandler.post(new Runnable() {
            public void run() {
                IabResult result = notReady();
                Purchase purchase = null;
                if (result == null) synchronized (IabHelper.class) {
                    if (!sCatalogue.containsKey(sku)) {
                        result = new IabResult(RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
                    } else if (sOwned.containsKey(sku)) {
                        result = new IabResult(RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
                    } else if (!pay) {
                        result = new IabResult(USER_CANCELLED, "User canceled.");
                    } else {
                        purchase = newPurchase(sku, extraData);
                        sOwned.put(sku, purchase);
                        result = new IabResult(RESULT_OK, "Success");
                    }
                }
                logDebug("Purchase flow of " + sku + " finished: " + result);
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                IabResult result = notReady();
                if (result == null) {
                    synchronized (IabHelper.class) {
                        Purchase owned = sOwned.get(purchase.getSku());
                        if (owned != null && owned.getToken().equals(purchase.getToken())) {
                            sOwned.remove(purchase.getSku());
                            sConsumed.add(owned);
                            result = new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku());
                        } else {
                            result = new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
                        }
                    }
                }
                logDebug("Consume finished: " + result);
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private IabResult notReady() {
        return mSetupDone ? null : new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
    }

    // Called holding the class lock.
    private Purchase newPurchase(String sku, String developerPayload) {
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA." + System.currentTimeMillis() + "-" + (++sOrderSeq))
                    .put("packageName", mPackageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            return new Purchase(ITEM_TYPE_INAPP, json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    /**** Static hooks ****/

    public static synchronized void setCatalogue(SkuDetails... skus) {
        sCatalogue.clear();
        for (SkuDetails d : skus) sCatalogue.put(d.getSku(), d);
    }

    public static synchronized void payNextPurchase() {
        sPayNext = true;
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<Purchase>(sOwned.values());
    }

    public static synchronized List<Purchase> getConsumedPurchases() {
        return new ArrayList<Purchase>(sConsumed);
    }

    public static synchronized void reset() {
        sCatalogue.clear();
        sOwned.clear();
        sConsumed.clear();
        sPayNext = false;
    }
}
