package com.nornevel.sdk.tracking;

/**
 * 事件类型
 */
public interface GhwEventType {

  /**
   * 启动游戏，可以表示游戏开始成功
   */
  String INSTALL = "ghw_launch";

  /**
   * 注册
   */
  String COMPLETE_REGISTRATION = "ghw_complete_registration";

  /**
   * 登录
   */
  String LOGIN = "ghw_login";

  /**
   * 正在支付
   */
  String INITIATED_PAYMENT = "ghw_initiated_payment";

  /**
   * 完成支付
   */
  String COMPLETE_PAYMENT = "ghw_payment";

  /**
   * 发起购买
   */
  String INITIATED_PURCHASE = "ghw_initiated_purchase";

  /**
   * 订单购买成功
   */
  String COMPLETE_PURCHASE = "ghw_purchase";

  /**
   * 升级
   */
  String LEVEL_ACHIEVED = "ghw_level_achieved";

  /**
   * 加入购物车
   */
  String ADD_TO_CART = "ghw_add_to_cart";

  /**
   * 加入收藏
   */
  String ADD_TO_WISH_LIST = "ghw_add_to_wishlist";

  /**
   * 搜索
   */
  String SEARCH = "ghw_search";

  /**
   * 消耗游戏点数 如币、钻石等货币的减少
   */
  String SPENT_CREDITS = "ghw_spent_credits";

  /**
   * 成就（通常游戏内成就）解锁
   */
  String ACHIEVEMENT_UNLOCKED = "ghw_achievement_unlocked";

  /**
   * 获得了某个内容，如：激活了Facebook游戏中的某个特殊能力种子等
   */
  String CONTENT_VIEW = "ghw_content_view";

  /**
   * 点击分享按钮
   */
  String SHARE = "ghw_share";

  /**
   * 点击邀请按钮
   */
  String INVITE = "ghw_invite";

  /**
   * 流失/回流昨日活跃 流失回流用户模块统计
   */
  String RE_ENGAGE = "ghw_re_engage";

  /**
   * 更新游戏
   */
  String UPDATE = "ghw_update";

  /**
   * 是否从推送通知打开游戏
   */
  String OPENED_FROM_PUSH_NOTIFICATION =
      "ghw_opened_from_push_notification";

  /**
   * 开始游戏 与INSTALL区别：INSTALL表示游戏安装成功，可能游戏并没启动，该事件在游戏启动的时候触发
   */
  String STARTUP = "ghw_startup";

  /**
   * 心跳
   */
  String ONLINE_TIME = "ghw_heartbeat";

  /**
   * SDK 自定义事件的前缀
   */
  String CUSTOM_EVENT_PREFIX = "ghw_self_";
}
