package com.nornevel.sdk.util.ghw;

/**
 * Payment source: Apple, Google or free.
 */
public enum GhwPaymentType {
    APPLE,  // 苹果系统 充值
    GOOGLE, //  安卓系统充值
    FREE;  //　 不充值　其他免费
}
