/*
 * Carries one product: the id, name and coin count are set once by the constructor and have no
 * setters, while the three store fields start as "" and change only through their setters, so
 * callers read an empty string rather than null until a store has filled them.
 */
package com.rendatix.tsdk;

/**
 * A product from the setup response. The price text, currency and description stay empty until
 * a store fills them in.
 */
public class ProductInfo {

    private String productId;
    private String name;
    /**
     * Coin amount as passed to the constructor; nothing here checks it for range or sign.
     */
    private int coins;
    private String priceText = "";
    private String currencyCode = "";
    private String description = "";

    public ProductInfo(String productId, String name, int coins) {
        this.productId = productId;
        this.name = name;
        this.coins = coins;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public int getCoins() {
        return coins;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
