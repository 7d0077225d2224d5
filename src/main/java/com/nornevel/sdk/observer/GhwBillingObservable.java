/*
 * Sends one billing result to every GhwBillingObserver registered on this Android Observable.
 */
package com.nornevel.sdk.observer;

import android.database.Observable;

import com.nornevel.sdk.billing.GhwPurchaseResult;

/**
 * GHW事件通知器
 */
public class GhwBillingObservable extends Observable<GhwBillingObserver>{

	public void notifyBillingFinished(int event, int billingProvider, String orderId, GhwPurchaseResult purchaseResult){
		synchronized (mObservers) {
			// Walks the list backwards while holding its lock, so the most recently registered
			// observer hears first.
			for (int i = mObservers.size() - 1; i >= 0; i--){
				GhwBillingObserver observer = mObservers.get(i);
				observer.onBillingResult(event, billingProvider, orderId, purchaseResult);
			}
		}
	}
}
