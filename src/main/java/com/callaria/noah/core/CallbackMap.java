/*
 * Issues sequential ids, starting at 0, for plugin callbacks and maps each one back to its plugin
 * and the plugin's own id. Both methods are synchronized, so ids stay unique across threads.
 */
package com.callaria.noah.core;

import android.util.Pair;
import android.util.SparseArray;

import com.callaria.noah.plugin.NoahPlugin;

public class CallbackMap {

  private int currentCallbackId = 0;
  private SparseArray<Pair<NoahPlugin, Integer>> callbacks;

  public CallbackMap() {
    callbacks = new SparseArray<>();
  }

  public synchronized int registerCallback(NoahPlugin plugin, int inCallbackId) {
    int mappedCallbackId = currentCallbackId++;
    callbacks.put(mappedCallbackId, new Pair<>(plugin, inCallbackId));
    return mappedCallbackId;
  }

  public synchronized Pair<NoahPlugin, Integer> getAndRemoveCallback(int callbackId) {
    Pair<NoahPlugin, Integer> ret = callbacks.get(callbackId);
    // Removal makes each id single-use, and an unknown or already-taken id yields null.
    callbacks.remove(callbackId);
    return ret;
  }
}
