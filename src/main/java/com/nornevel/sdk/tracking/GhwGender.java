package com.nornevel.sdk.tracking;

/**
 * 用户性别
 */
public enum GhwGender {

	/**
	 * 性别：男
	 */
	M,

	/**
	 * 性别：女
	 */
	F,

	/**
	 * 性别：未知
	 */
	U
}
