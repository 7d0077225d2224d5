package com.nornevel.sdk.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each activity result to the callback registered for its request code.
 */
public class GhwCallbackManagerImpl implements GhwCallbackManager {

  /**
   * One callback per request code.
   */
  private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

  /**
   * A later registration for the same request code replaces the earlier one.
   */
  public void registerCallback(int requestCode, Callback callback) {
    callbacks.put(requestCode, callback);
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    Callback callback = callbacks.get(requestCode);
    // False when no callback has this code or the callback declines, so the caller can pass the
    // result on.
    return callback != null && callback.onActivityResult(resultCode, data);
  }

  public interface Callback {
    boolean onActivityResult(int resultCode, Intent data);
  }
}
