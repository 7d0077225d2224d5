package com.nornevel.sdk.billing;

import com.nornevel.sdk.util.ghw.GhwPaymentType;

/**
 * 商品交易统一接口类
 */
public interface GhwSdkIab {
	/**
	 * 获取商品详情
	 * 
	 * @param paymentType
	 * @param roleId
	 * @param listener
	 */
	public void queryProductList(GhwPaymentType paymentType, String roleId, GhwQueryProductListener listener);
	/**
	 * 进行商品购买
	 * 
	 * @param userId
	 * @param serverId
	 * @param extInfo
	 * @param productInfo 商品详情
	 * @param paymentType 商品支付类型
	 * @param listener 结果监听器
	 */
	public void buyProduct(String userId, String serverId, String extInfo, GhwProductInfo productInfo, GhwPaymentType paymentType, GhwBuyProductListener listener);
}
