/*
 * Holds one store product's details, copied from SkuDetails when it is constructed, and the
 * server's default currency and amount. Those two start as null and 0 and stay so until their
 * setters run.
 */
package com.nornevel.sdk.billing;

import com.nornevel.sdk.util.billing.google.SkuDetails;

/**
 * 商品信息：商店返回的商品详情，加上创建订单时服务器给出的默认货币与金额
 */
public class GhwProductInfo {
	private String productId;
	private String title;
	private String description;
	private String price;
	/**
	 * Price in micro-units, a million per currency unit, so a price of 0.99 is 990000.
	 */
	private long priceAmountMicros;
	private String priceCurrencyCode;

	// Set from the create-order answer, before the purchase flow starts.
	private String defaultCurrency;
	private long defaultAmountMicro;

	/**
	 * Reads each value once at construction; the info never asks the SkuDetails again.
	 */
	public GhwProductInfo(SkuDetails skuDetails) {
		productId = skuDetails.getSku();
		title = skuDetails.getTitle();
		description = skuDetails.getDescription();
		price = skuDetails.getPrice();
		priceAmountMicros = skuDetails.getPriceAmountMicros();
		priceCurrencyCode = skuDetails.getPriceCurrencyCode();
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** Price text as the store shows it, e.g. "$0.99" */
	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public long getDefaultAmountMicro() {
		return defaultAmountMicro;
	}

	public void setDefaultAmountMicro(long defaultAmountMicro) {
		this.defaultAmountMicro = defaultAmountMicro;
	}
}
