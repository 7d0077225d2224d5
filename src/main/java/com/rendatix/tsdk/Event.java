package com.rendatix.tsdk;

/**
 * Events that Platform dispatches to its handlers; see JNIBridge for each payload.
 */
public enum Event {
    /**
     * SETUP_RESULT carries null on success and the failure message otherwise.
     */
    SETUP_RESULT,
    USER_LOGIN,
    STORE_PRODUCTS_READY,
    PAYMENT,
    PAY_RESULT_OK,
    PAY_RESULT_CANCEL,
    PAY_RESULT_ERROR
}
