/*
 * Receives network changes as a connected flag plus the current and previous NetworkInfo.
 */
package com.nornevel.sdk.observer;

import android.net.NetworkInfo;

public abstract class NetworkObserver {
  /**
   * 网络状态通知
   * @param isConnected
   * @param networkInfo
   */
  public abstract void onNetworkStateChanged(boolean isConnected, NetworkInfo networkInfo, NetworkInfo preNetworkInfo);
}
