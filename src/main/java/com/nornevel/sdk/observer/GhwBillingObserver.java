package com.nornevel.sdk.observer;

import com.nornevel.sdk.billing.GhwPurchaseResult;

/**
 * GHW事件观察器。这里可以检测到SDK支付结果的通知
 */
public abstract class GhwBillingObserver {

	/**
	 * 订单支付通知
	 * @param orderId 订单号
	 * @param purchaseResult 支付返回的详细信息
	 */
	public abstract void onBillingResult(int eventType, final int billingProvider, final String orderId, final GhwPurchaseResult purchaseResult);

}
