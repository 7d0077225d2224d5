package com.rendatix.tsdk;

/**
 * Failure codes reported to callbacks; native code receives them as toString(), e.g.
 * "NOT_LOGIN".
 */
public enum ErrorCode {
    /**
     * Renaming a constant changes the string native code receives.
     */
    SDK_NOT_INIT,
    NOT_LOGIN,
    BAD_RESPONSE,
    CREATE_ORDER_FAIL,
    ERROR_UNKNOWN,
    NOT_SUPPORT,
    PRODUCT_ID_NOT_EXIST
}
