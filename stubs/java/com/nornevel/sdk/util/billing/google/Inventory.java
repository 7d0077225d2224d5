/*
 * Stand-in for the in-app billing helper's Inventory (Google Play billing service client):
 * a snapshot, made by IabHelper.queryInventory, of the store's details for the asked
 * products and of the purchases owned (bought, not yet consumed).
 */
package com.nornevel.sdk.util.billing.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    /**
     * Keeps purchases in insertion order; the helper's Inventory uses a HashMap.
     */
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    Inventory(Map<String, SkuDetails> skuMap, Map<String, Purchase> purchaseMap) {
        mSkuMap.putAll(skuMap);
        mPurchaseMap.putAll(purchaseMap);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** A new list, free to change. */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    public List<Purchase> getAllOwnedPurchases(String itemType) {
        List<Purchase> result = new ArrayList<Purchase>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p);
        }
        return result;
    }
}
