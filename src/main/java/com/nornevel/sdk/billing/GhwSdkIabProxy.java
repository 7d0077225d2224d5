package com.nornevel.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornevel.sdk.observer.GhwBillingObserver;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.util.ghw.GhwPaymentType;

/**
 * 渠道支付代理类
 */
public final class GhwSdkIabProxy {

	/**
	 * This must run before any other billing call; tracking is set up only if
	 * enableTracking(false) was not called earlier.
	 */
	public static void init(Context context, GhwBillingInitListener iListener) {
		// 初始化方法需要在进行任何的IAB操作之前调用
		GhwSdkGoogleIabImpl.getInstance().initialize(context, iListener);
		if (mEnableTracking) {
			GhwTrackingSDK.initializeSDK(context);
		}
	}
	/**
	 * 检测Google支付服务是否可用
	 * @param context
	 * @return
	 */
	public static boolean isGoogleBillingServiceAvailable(Context context) {
		return GhwSdkGoogleIabImpl.getInstance().isBillingServiceAvailable(context);
	}

	/**
	 * 查询可用的商品列表
	 * @param roleId
	 * @param listener
	 */
	public static void queryProductList(String roleId, GhwPaymentType pType, GhwQueryProductListener listener) {
		// Only GOOGLE is served; for any other payment type the listener is never called.
		if (GhwPaymentType.GOOGLE == pType) {
			GhwSdkGoogleIabImpl.getInstance().queryProductList(pType, roleId, listener);
		}
	}

	/**
	 * 创建订单，发起支付流程
	 * @param userId 用户ID
	 * @param serverId 区服ID
	 * @param extInfo 扩展信息
	 * @param productInfo 要购买的商品
	 * @param pType 支付渠道
	 * @param listener 支付结果监听器
	 */
	public static void buyProduct(@NonNull String userId, @NonNull String serverId, @Nullable String extInfo,
			@NonNull GhwProductInfo productInfo, @NonNull GhwPaymentType pType, @Nullable GhwBuyProductListener listener) {
        // The payment type is not checked here, so every purchase goes to the Google
        // implementation.
        GhwSdkGoogleIabImpl.getInstance().buyProduct(userId, serverId, extInfo, productInfo, pType,
                listener);
    }

	/**
	 * Static and true by default, so it applies to the whole process; change it before init for it
	 * to take effect on tracking setup.
	 */
	private static boolean mEnableTracking = true;
	
	/**
	 * 启用/停用数据统计模块。
	 * @param enable
	 */
	public static void enableTracking(boolean enable) {
		mEnableTracking = enable;
	}

	/**
	 * 注册交易数据变化监听器
	 * @param observer
	 */
	public static void registerBillingObserver (@NonNull GhwBillingObserver observer) {
        GhwSdkGoogleIabImpl.getInstance().registerBillingObserver(observer);
    }

	/**
	 * 注销交易数据变化监听器
	 * @param observer
	 */
	public static void unregisterBillingObserver (@NonNull GhwBillingObserver observer) {
        GhwSdkGoogleIabImpl.getInstance().unregisterBillingObserver(observer);
    }

	/**
	 * 注销所有交易数据变化监听器
	 */
	public static void unregisterAllBillingOberver() {
        GhwSdkGoogleIabImpl.getInstance().unregisterAllBillingOberver();
    }

	/**
	 * 检测数据统计模块是否启用
	 * @return
	 */
	public static boolean isTrackingEnabled() {
        return mEnableTracking;
    }

	/**
	 * 清除所有资源
	 * @param pType 支付渠道
	 */
	public static void clean(@NonNull GhwPaymentType pType) {
		// Resources are released only for GOOGLE; other types do nothing.
		if (GhwPaymentType.GOOGLE == pType) {
			GhwSdkGoogleIabImpl.getInstance().doClean();
		}
    }

	/**
	 * 填写使用Google支付的Activity中对应的onActivityResult函数
	 * @param pType 支付渠道
	 * @param requestCode the integer request code originally supplied to startActivityForResult(),
                  allowing you to identify who this result came from.
     * @param resultCode the integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 * @return
	 */
	public static boolean handleActivityResult(@NonNull GhwPaymentType pType, int requestCode, int resultCode, Intent data) {
        // Returns false for non-GOOGLE types, so the caller's Activity should handle the result
        // itself in that case.
        boolean result = false;
		if (GhwPaymentType.GOOGLE == pType) {
			result = GhwSdkGoogleIabImpl.getInstance().handleActivityResult(requestCode, resultCode, data);
		}
        return result;
	}
	
}
