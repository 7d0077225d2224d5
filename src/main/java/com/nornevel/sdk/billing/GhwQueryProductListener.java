/*
 * Abstract product-query callback whose onResult delivers a list of GhwProductInfo; its PROGRESS_
 * codes mark the id and detail stages, and onCanceled is already a no-op.
 */
package com.nornevel.sdk.billing;

import java.util.List;

/**
 * 获取商品信息监听类
 */
public abstract class GhwQueryProductListener implements GhwProductListener<List<GhwProductInfo>> {

	/**
	 * 获取商品信息过程进度码
	 */
	public static final int PROGRESS_QUERY_IDS = 1;
	public static final int PROGRESS_QUERY_DETAILS = 2;
	
	/**
	 * 如果用户取消操作需要特殊处理，重写此函数
	 */
	@Override
	public void onCanceled() {
		
	}
}
