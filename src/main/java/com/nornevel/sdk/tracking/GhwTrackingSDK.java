/*
 * Static entry point that forwards tracking calls to both the AppsFlyer wrapper and the PCL
 * tracker. initializeSDK should run first: it sets up the crash handler and PCL once, then asks
 * AFTracking to initialize. Events and ids pass through here to both back ends, except the server
 * id, which goes only to PCL.
 */
package com.nornevel.sdk.tracking;

import android.content.Context;

import com.appsflyer.AppsFlyerProperties;
import com.nornevel.sdk.tracking.appsflyer.AFTracking;
import com.nornevel.sdk.tracking.pclapi.PclTrackingSDK;
import com.nornevel.sdk.tracking.pclapi.util.LogPrinter;
import com.nornevel.sdk.util.CrashHandler;

import java.util.Map;

/**
 * GHW SDK 包含 AppsFlyer 和 PCL SDK,
 * AppsFlyer SDK 可以通过在 AndroidManifest.xml 中配置<meta-data android:name="com.nornevel.sdk.tracking.ENABLE_APPSFLYER" android:value="false"/> 关闭
 * 而 PCL SDK 不提供关闭功能
 * 参与数据统计的参数由 GhwParameterName 提供
 */

public class GhwTrackingSDK {

  /**
   * Gates only the AppsFlyer call in trackingEvent. AFTracking still applies its own initialized
   * and enabled checks.
   */
  private static boolean mEnableAppsFlyer = true;
  private static String mUserId = "unknown";
  private static boolean mInitialized = false;

  /**
   * 第三方SDK初始化
   */
  public static void initializeSDK(Context context) {
    if (!mInitialized) {
      CrashHandler.getInstance().initialize(context);
      // 初始化 PCL SDK
      initPCL(context);
      mInitialized = true;
    }
    // Runs on every call, outside the once-only block. AFTracking returns early once its own setup
    // has succeeded.
    AFTracking.getInstance().initialize(context);
  }

  /**
   * 事件上报
   */
  public static void trackingEvent(Context context, String eventName, float transAmount,
      Map<String, Object> eventValues) {
    if (mEnableAppsFlyer) {
      // AppsFlyer 事件上报
      AFTracking.getInstance().trackEvent(context.getApplicationContext(), eventName, transAmount,
          eventValues);
    }
    // PCL 事件上报
    PclTrackingSDK.trackingEvent(context.getApplicationContext(), eventName, transAmount,
        eventValues);
  }

  /**
   * 设置用户 ID，空值将被忽略
   */
  public static void setUserId(String userId) {
    // Null or empty ids are ignored, so the previous id, initially "unknown", stays in place and
    // nothing is forwarded.
    if (userId != null && userId.length() != 0) {
      mUserId = userId;
      PclTrackingSDK.setUserId(mUserId);
      AFTracking.getInstance().setUserId(mUserId);
    }
  }

  /**
   * 设置服务器 ID
   */
  public static void setServerId(String serverId) {
    if (serverId != null && serverId.length() != 0) {
      PclTrackingSDK.setServerId(serverId);
    }
  }

  /**
   * 设置是否打印日志
   */
  public static void setDebugMode(boolean debugMode) {
    // AppsFlyer log output is disabled exactly when debug mode is off.
    AppsFlyerProperties.getInstance().disableLogOutput(!debugMode);
    LogPrinter.setDebugMode(debugMode);
  }

  private static void initPCL(Context context) {
    PclTrackingSDK.initPclTrackingSDK(context.getApplicationContext());
  }
}
