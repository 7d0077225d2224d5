/*
 * Holds the outcome of one purchase for the purchase listener. Both constructors are
 * package-private, so only billing-package code builds it, and no setters exist, so fields never
 * change after construction. One constructor carries only a status and message. The other also
 * copies every field of a Google Purchase plus a default currency and micro amount. Getters expose
 * the fields read-only, and toString dumps them all for logging.
 */
package com.nornevel.sdk.billing;

import com.nornevel.sdk.util.billing.google.Purchase;

/**
 * 购买结果返回类
 */
public class GhwPurchaseResult {
	private String mItemType;  // ITEM_TYPE_INAPP or ITEM_TYPE_SUBS
    private String mOrderId;
    private String mPackageName;
    private String mProductId;
    private long mPurchaseTime;
    private int mPurchaseState;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;
    private int status;
	private String msg;
	
	private String defaultCurrency;
    private long defaultAmountMicro;
    
    /**
     * Used when no purchase exists: every purchase field stays null or 0, defaultCurrency stays
     * null and defaultAmountMicro stays 0.
     */
    GhwPurchaseResult(int status, String msg) {
    	this.status = status;
    	this.msg = msg;
    }
    
    GhwPurchaseResult(Purchase purchase, String defaultCurrency, long defaultAmountMicro, int status, String msg)
    {
        // A null purchase is tolerated and leaves the purchase fields at their defaults, while
        // currency, amount, status and message are still stored.
        if (purchase != null) {
	        mItemType = purchase.getItemType();
	        mOrderId = purchase.getOrderId();
	        mPackageName = purchase.getPackageName();
	        mProductId = purchase.getSku();
	        mPurchaseTime = purchase.getPurchaseTime();
	        mPurchaseState = purchase.getPurchaseState();
	        mDeveloperPayload = purchase.getDeveloperPayload();
	        mToken = purchase.getToken();
	        mOriginalJson = purchase.getOriginalJson();
	        mSignature = purchase.getSignature();
        }
        this.defaultCurrency = defaultCurrency;
        this.defaultAmountMicro = defaultAmountMicro;
    	this.status = status;
    	this.msg = msg;
    }

	public String getmItemType() {
		return mItemType;
	}

	public String getmOrderId() {
		return mOrderId;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public String getmProductId() {
		return mProductId;
	}

	public long getmPurchaseTime() {
		return mPurchaseTime;
	}

	public int getmPurchaseState() {
		return mPurchaseState;
	}

	public String getmDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getmToken() {
		return mToken;
	}

	public String getmOriginalJson() {
		return mOriginalJson;
	}

	public String getmSignature() {
		return mSignature;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public long getDefaultAmountMicro() {
		return defaultAmountMicro;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Prints the token, signature and full original JSON verbatim alongside the other fields.
	 */
	@Override
	public String toString() {
		return "GhwPurchaseResult{" +
			       "mItemType='" + mItemType + '\'' +
			       ", mOrderId='" + mOrderId + '\'' +
			       ", mPackageName='" + mPackageName + '\'' +
			       ", mProductId='" + mProductId + '\'' +
			       ", mPurchaseTime=" + mPurchaseTime +
			       ", mPurchaseState=" + mPurchaseState +
			       ", mDeveloperPayload='" + mDeveloperPayload + '\'' +
			       ", mToken='" + mToken + '\'' +
			       ", mOriginalJson='" + mOriginalJson + '\'' +
			       ", mSignature='" + mSignature + '\'' +
			       ", status=" + status +
			       ", msg=" + msg +
			       ", defaultCurrency='" + defaultCurrency + '\'' +
			       ", defaultAmountMicro=" + defaultAmountMicro +
			       '}';
	}
}
