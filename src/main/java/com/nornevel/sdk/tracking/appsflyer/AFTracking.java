/*
 * Wraps AppsFlyer as a lazily created singleton that translates GHW event and parameter names into
 * AppsFlyer names. initialize reads the app's manifest meta-data to decide whether AppsFlyer is
 * enabled and to set its key. trackEvent sends nothing unless that setup succeeded. Two lookup
 * maps, filled in the constructor, drive the translation: mapped events get their keys renamed and
 * unknown keys dropped, while unmapped events pass through unchanged.
 */
package com.nornevel.sdk.tracking.appsflyer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.nornevel.sdk.tracking.GhwEventType;
import com.nornevel.sdk.tracking.GhwParameterName;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Appsflyer SDK 封装： 事件类型和参数名称使用 GHW 的名称，并且映射到AppsFlyer对应的名称上
 */

public class AFTracking {

  private static final String TAG = "GHWSDK_1.6_TRACKING";

  /**
   * Maps a GHW event name to an AppsFlyer name. An event missing here is sent under its own name
   * with its parameters untouched.
   */
  private Map<String, String> mEventTypeMap;
  /**
   * Maps a GHW parameter key to an AppsFlyer key. Several GHW keys share one target; for example,
   * currencytype and currency both map to af_currency.
   */
  private Map<String, String> mParameterNameMap;

  private static AFTracking mInstance;

  /**
   * Starts true and is cleared by initialize when the meta-data, the enable flag or the key is
   * missing.
   */
  private boolean mEnabled;
  private boolean mInitialized;

  private AFTracking() {
    mEventTypeMap = new HashMap<>();
    mParameterNameMap = new HashMap<>();
    mEnabled = true;
    mInitialized = false;
    initEventTypeMap();
    initParameterNameMap();
  }

  /**
   * The instance is created on the first call. Its maps are filled then and are not written
   * anywhere else.
   */
  public static AFTracking getInstance() {
    if (mInstance == null) {
      mInstance = new AFTracking();
    }
    return mInstance;
  }

  /**
   * 初始化
   *
   * @param context
   */
  public synchronized void initialize(Context context) {
    // After one successful setup, later calls return at once, so the manifest is not read again.
    if (mInitialized) {
      return;
    }
    Bundle metaData = GhwUtil.getMataDatasFromManifest(context);
    if (metaData == null) {
      mEnabled = false;
      return;
    }

    // The flag defaults to enabled when absent, so supplying a key alone is enough to turn
    // AppsFlyer on.
    mEnabled = metaData.getBoolean("com.nornevel.sdk.tracking.ENABLE_APPSFLYER", true);
    if (mEnabled) {
      String appsFlyerKey = metaData.getString("com.nornevel.sdk.tracking.AppsFlyer_APP_KEY");
      // A missing key disables tracking and leaves mInitialized false, so a later initialize call
      // reads the manifest again.
      if (StringUtil.isEmpty(appsFlyerKey)) {
        mEnabled = false;
        return;
      } else {
        AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
      }
    }
    // Only an enabled setup with a key counts as done. With the flag set to false, mInitialized
    // stays false and every call reads the manifest again.
    mInitialized = mEnabled;
  }

  /**
   * 是否启用了 AppsFlyer SDK 的上报
   *
   * @return
   */
  public synchronized boolean isAppsFlyerEnabled() {
    return mEnabled;
  }

  /**
   * 事件上报
   *
   * @param context
   * @param eventName 事件名称
   * @param eventValues 事件参数
   */
  public void trackEvent(Context context, String eventName, float transAmount,
      Map<String, Object> eventValues) {
    // Both flags are checked, and either one failing means nothing is sent.
    if (!mInitialized) {
      Log.d(TAG, "AppsFlyer uninitialized or disabled");
      return;
    }

    if (!mEnabled) {
      Log.d(TAG, "AppsFlyer tracking was disabled");
      return;
    }


    // Launch and startup events become AppsFlyer's session-tracking call, and the amount and
    // parameters are ignored.
    if ("ghw_launch".equals(eventName) || "ghw_startup".equals(eventName)) {
      AppsFlyerLib.sendTracking(context);
    } else {
      if (mEventTypeMap.containsKey(eventName)) {
        Map<String, Object> afEventValues = new HashMap<>();
        // Only keys found in the parameter map are copied, under their AppsFlyer names. For
        // example, {level: 5, serverid: 3} becomes {af_level: 5}.
        if (eventValues != null) {
          Set<String> eventKeys = eventValues.keySet();
          for (String key : eventKeys) {
            if (mParameterNameMap.containsKey(key)) {
              afEventValues.put(mParameterNameMap.get(key), eventValues.get(key));
            }
          }
        }
        // transAmount is added as af_revenue only when it is positive and no mapped key already
        // produced af_revenue. No current mapping produces it, so 9.99 is added and 0 is skipped.
        if (!afEventValues.containsKey("af_revenue") && transAmount > 0) {
          afEventValues.put("af_revenue", transAmount);
        }
        AppsFlyerLib.trackEvent(context,mEventTypeMap.get(eventName),afEventValues);
      } else {
        // Unmapped names, such as ghw_self_ custom events, are sent verbatim with the caller's
        // map, and transAmount is not sent.
        AppsFlyerLib.trackEvent(context, eventName, eventValues);
      }
    }
  }

  /**
   * 设置 AppsFlyer 用户 ID
   */
  public void setUserId(String userId) {
    // The id is passed straight through, with no null or empty check here.
    AppsFlyerLib.setAppUserId(userId);
  }

  /**
   * 初始化Appsflyer的事件类型映射(事件从GHW到Appsflyer)
   */
  private void initEventTypeMap() {
    // 注册类型
    mEventTypeMap.put(GhwEventType.COMPLETE_REGISTRATION, "af_complete_registration");
    // 登陆
    mEventTypeMap.put(GhwEventType.LOGIN, "af_login");
    // 完成支付
    mEventTypeMap.put(GhwEventType.COMPLETE_PAYMENT, "af_add_payment_info");
    // 发起购买
    mEventTypeMap.put(GhwEventType.INITIATED_PURCHASE, "af_initiated_checkout");
    // 购买完成
    mEventTypeMap.put(GhwEventType.COMPLETE_PURCHASE, "af_purchase");
    // 游戏里升级成功
    mEventTypeMap.put(GhwEventType.LEVEL_ACHIEVED, "af_level_achieved");
    // 添加到购物车
    mEventTypeMap.put(GhwEventType.ADD_TO_CART, "af_add_to_cart");
    // 添加到收藏
    mEventTypeMap.put(GhwEventType.ADD_TO_WISH_LIST, "af_add_to_wishlist");
    // 搜索内容
    mEventTypeMap.put(GhwEventType.SEARCH, "af_search");
    // 消费某种东西
    mEventTypeMap.put(GhwEventType.SPENT_CREDITS, "af_spent_credits");
    // 解锁成就
    mEventTypeMap.put(GhwEventType.ACHIEVEMENT_UNLOCKED, "af_achievement_unlocked");
    // 浏览内容
    mEventTypeMap.put(GhwEventType.CONTENT_VIEW, "af_content_view");
    // 分享
    mEventTypeMap.put(GhwEventType.SHARE, "af_share");
    // 邀请好友
    mEventTypeMap.put(GhwEventType.INVITE, "af_invite");
    // 重新激活
    mEventTypeMap.put(GhwEventType.RE_ENGAGE, "af_re_engage");
    // 更新
    mEventTypeMap.put(GhwEventType.UPDATE, "af_update");
    // 从推送信息打开应用程序
    mEventTypeMap.put(GhwEventType.OPENED_FROM_PUSH_NOTIFICATION,
        "af_opened_from_push_notification");
  }

  /**
   * 初始化参数名称映射
   */
  private void initParameterNameMap() {
    // 验证成功
    mParameterNameMap.put(GhwParameterName.SUCCESS, "af_success");
    // 开始游戏到等级达到1级,或者从上一级升到XXX级
    mParameterNameMap.put(GhwParameterName.LEVEL, "af_level");
    // 货币类型
    mParameterNameMap.put(GhwParameterName.CURRENCY_TYPE, "af_currency");
    // 购买物品的名称
    mParameterNameMap.put(GhwParameterName.ITEM_NAME, "af_content_type");
    // 购买物品的数量
    mParameterNameMap.put(GhwParameterName.ITEM_AMOUNT, "af_quantity");
    // 得分
    mParameterNameMap.put(GhwParameterName.SCORE, "af_score");
    // 价格
    mParameterNameMap.put(GhwParameterName.PRICE, "af_price");
    // 内容类型
    mParameterNameMap.put(GhwParameterName.CONTENT_TYPE, "af_content_type");
    mParameterNameMap.put(GhwParameterName.CONTENT_ID, "af_content_id");
    //	数量
    mParameterNameMap.put(GhwParameterName.QUANTITY, "af_quantity");
    //	搜索词条
    mParameterNameMap.put(GhwParameterName.SEARCH_STRING, "af_search_string");
    //	描述
    mParameterNameMap.put(GhwParameterName.DESCRIPTION, "af_description");
    // This repeats the af_currency target used by currencytype. If an event carries both keys,
    // which value survives depends on HashMap iteration order.
    mParameterNameMap.put(GhwParameterName.CURRENCY, "af_currency");
  }

}
