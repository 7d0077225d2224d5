/*
 * Abstract purchase callback whose onResult delivers a GhwPurchaseResult. Its result codes start
 * at 3 so they extend CODE_SUCCESS (1) and CODE_FAILED (2) from GhwProductListener without
 * clashing. The PROGRESS_ values are meant for the separate progress argument. onCanceled is
 * already a no-op, so a subclass has to supply only onStart, onProgress and onResult.
 */
package com.nornevel.sdk.billing;

/**
 * 购买商品监听类
 */
public abstract class GhwBuyProductListener implements GhwProductListener<GhwPurchaseResult> {
	/**
	 * 购买结果码
	 */
	public static final int CODE_PURCHASE_CANCELED = 3;
	public static final int CODE_PURCHASE_SUCCESS_WITHOUT_REPORT = 4;
	public static final int CODE_PURCHASE_UNCONSUMED = 5;
	public static final int CODE_PURCHASE_CREATE_ODER_FAILED = 6;
	public static final int CODE_PURCHASE_ORDER_CHECKING_FAILED = 7;
	
	/**
	 * 购买过程进度码
	 */
	public static final int PROGRESS_CREATE_ORDER = 1;
	public static final int PROGRESS_PURCHASE = 2;
	public static final int PROGRESS_PURCHASE_RESULT = 3;
	public static final int PROGRESS_REPORT_PURCHASE = 4;
	/**
	 * This value equals CODE_PURCHASE_UNCONSUMED (5); they are told apart only by which argument
	 * carries them, progress or code.
	 */
	public static final int PROGRESS_USER_CANCELED = 5;
	
	/**
	 * 如果在购买时用户取消对话框，重写此函数
	 */
	@Override
	public void onCanceled() {
		
	}
	
}
