/*
 * Package-private generic callback shared by the purchase and query listeners, which fix T to a
 * purchase result or a product list; its three codes are the base set their own codes extend.
 */
package com.nornevel.sdk.billing;

interface GhwProductListener<T> {

	public static final int CODE_PROGRESS = -1;
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_FAILED = 2;
	
	public void onStart();
	public void onProgress(int code, int progress, String desc);
	public void onResult(int code, int progress, String desc, T result);
	public void onCanceled();
}
