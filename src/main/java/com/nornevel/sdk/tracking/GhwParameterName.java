package com.nornevel.sdk.tracking;

/**
 * Key names sent with tracking events; AFTracking renames only some of them, and any key it does
 * not map is dropped from mapped AppsFlyer events.
 */
public interface GhwParameterName {
  /**
   * SDK用户标识符
   */
  String USER_ID = "userid";
  /**
   * 游戏区服标识符
   */
  String SERVER_ID = "serverid";

  /**
   * 用户自定义参数
   */
  String CUSTOM_PARAMETER = "user-define-*";
  /*SDK事件参数*/
  /**
   * 标识事件成功失败
   */
  String SUCCESS = "success";

  /**
   * Affiliation  渠道号
   */
  String CHANNEL_ID = "channelid";

  /**
   * 用户等级
   */
  String LEVEL = "level";
  /**
   * 虚拟货币种类
   */
  String CURRENCY_TYPE = "currencytype";
  /**
   * 虚拟货币数量
   */
  String CURRENCY_AMOUNT = "currencyamount";
  /**
   * App保留字段 游戏开发者可把游戏区服标识、用户账号标识上传至此
   */
  String DESCRIPTION = "description";
  /**
   * 游戏点数消耗名称
   */
  String ITEM_NAME = "itemname";
  /**
   * 	游戏点数消耗数量
   */
  String ITEM_AMOUNT = "itemamount";
  /**
   * 	游戏点数消耗总价
   */
  String ITEM_TOTAL_PRICE = "itemtotalprice";
  /**
   * Revenue In-App Purchases收入
   */
  String IAP_AMOUNT = "iapamount";
  /**
   * Revenue In-App Purchases唯一标识
   */
  String IAP_ID = "iapid";
  /**
   * Revenue 游戏内购买名称
   */
  String IAP_NAME = "iapname";
  /**
   * 社交平台账号类型
   */
  String ACCOUNT_TYPE = "accounttype";
  /**
   * 设备类型 （pc、移动、控制台）
   */
  String DEVICE_TYPE = "devicetype";
  /**
   * Purchase 支付类型
   * */
  String PAYMENT_TYPE = "paymenttype";
  /**
   * 应用 ID
   */
  String APP_ID = "appid";
  /**
   * 交易ID
   */
  String TRANSACTION_ID = "transactionid";
  /**
   * 货币代码
   */
  String CURRENCY = "currency";
  /**
   * Search内容类型
   */
  String SEARCH_STRING = "searchstring";
  /**
   * 内容类型，推荐使用 游戏内创建内容类型参照
   */
  String CONTENT_TYPE = "contenttype";
  /**
   * 内容ID
   */
  String CONTENT_ID = "contentid";
  /**
   * 数量
   */
  String QUANTITY = "quantity";
  /**
   * 价格
   */
  String PRICE = "price";
  /**
   * 产品标识符
   */
  String PRODUCT = "product";
  /**
   * 设备ID
   */
  String DEVICE_ID = "deviceid";
  /**
   * 设备平台
   */
  String DEVICE = "device";
  /**
   * 设备机型
   */
  String MODEL = "model";
  /**
   * 网络类型
   */
  String NETWORK = "network";
  /**
   * 运营商代号
   */
  String OPERATORS = "op";
  /**
   * Operating System操作系统
   */
  String OS = "os";
  /**
   * 分辨率
   */
  String RESOLUTION = "resolution";
  /**
   * 时区
   */
  String TIME_ZOME = "tz";
  /**
   * 用户年龄
   */
  String AGE = "age";
  /**
   * 用户性别
   */
  String GENDER = "gender";
  /**
   * 得分
   */
  String SCORE = "score";
  /**
   * 虚拟币数量
   */
  String VERTUAL_COIN_AMOUNT = "virtualcoinamount";
}
