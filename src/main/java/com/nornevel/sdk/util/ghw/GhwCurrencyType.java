package com.nornevel.sdk.util.ghw;

/**
 * Currency codes written as three-letter names.
 */
public enum  GhwCurrencyType {
    BRL,  // 巴西雷亚尔
    CAD, // 加元
    CNY,	// 人民币
    EUR,	//欧元
    GBP,	//英镑
    HKD,	//港币
    JPY,	//日元
    KRW,	//韩元
    TWD,	//台币 新台币
    USD,	//美元
    VND;	//越南盾
}
