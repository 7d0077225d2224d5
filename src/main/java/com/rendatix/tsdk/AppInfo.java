/*
 * Stores the settings handed to its constructor, looks up products in its product list, and
 * renders that list as a JSON string for native callers. The product list and options map are kept
 * as the same references passed in, so changes made to them afterwards show here.
 */
package com.rendatix.tsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The app's settings as the setup service returned them.
 */
public class AppInfo {

    private int appId;
    private String appKey;
    private int channelId;
    private int chargeRate;
    private ArrayList<ProductInfo> products;
    private String latestVersion;
    private boolean forceUpgrade;
    private String storeLink;
    private String action;
    private Map<String, String> clientOptions;

    public AppInfo(int appId, String appKey, int channelId, int chargeRate, ArrayList<ProductInfo> products,
                   String latestVersion, boolean forceUpgrade, String storeLink, String action,
                   Map<String, String> clientOptions) {
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
        this.chargeRate = chargeRate;
        this.products = products;
        this.latestVersion = latestVersion;
        this.forceUpgrade = forceUpgrade;
        this.storeLink = storeLink;
        this.action = action;
        this.clientOptions = clientOptions;
    }

    public Map<String, String> getClientOptions() {
        return clientOptions;
    }

    public ArrayList<ProductInfo> getProducts() {
        return products;
    }

    /**
     * Returns null when no product has this id.
     */
    public ProductInfo findProduct(String productId) {
        // Linear scan in list order; with duplicate ids the first product wins.
        for (ProductInfo p : products) {
            if (p.getProductId().equals(productId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Read by native code: a JSON array with one object per product, e.g.
     * [{"productId":"gold_100","name":"100 Gold","coins":100,"priceText":"$0.99",
     * "currencyCode":"USD","description":"..."}]. The store's fields are empty for a product that
     * the store did not list.
     */
    public String getProductListString() {
        // An empty product list yields "[]".
        JSONArray list = new JSONArray();
        try {
            for (ProductInfo p : products) {
                JSONObject item = new JSONObject();
                item.put("productId", p.getProductId());
                item.put("name", p.getName());
                item.put("coins", p.getCoins());
                // org.json's put drops a key whose value is null, so a null text field is left out
                // of that product's object rather than written as null.
                item.put("priceText", p.getPriceText());
                item.put("currencyCode", p.getCurrencyCode());
                item.put("description", p.getDescription());
                list.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list.toString();
    }
}
