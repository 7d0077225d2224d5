package com.nornevel.sdk.model;

import android.content.Intent;

/**
 * Hosts forward their Activity's onActivityResult here so SDK flows started from that Activity can
 * read their results.
 */
public interface GhwCallbackManager {

  /**
   * 当 onActivityResult 调用
   *
   * @param requestCode
   * @param resultCode
   * @param data
   * @return 如果返回 true，则此事件在此时已经结束 不再传递，否则继续传递事件
   */
  boolean onActivityResult(int requestCode, int resultCode, Intent data);

  class Factory {

    /**
     * Each call builds a new, separate manager; keep one per Activity instead of calling this for
     * every event.
     */
    public static GhwCallbackManager create() {
      return new GhwCallbackManagerImpl();
    }
  }
}
