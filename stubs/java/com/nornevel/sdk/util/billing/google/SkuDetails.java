/*
 * Stand-in for the in-app billing helper's SkuDetails (Google Play billing service client):
 * one product of the store's catalogue. A run or test builds it from the JSON the store
 * gives, e.g.
 *   new SkuDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\","
 *       + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\","
 *       + "\"title\":\"100 coins\",\"description\":\"A bag of coins\"}")
 * and hands it to IabHelper.setCatalogue(...).
 */
package com.nornevel.sdk.util.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // Throws when productId is missing; the helper's SkuDetails reads it with optString and
        // does not throw.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mJson = jsonSkuDetails;
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
