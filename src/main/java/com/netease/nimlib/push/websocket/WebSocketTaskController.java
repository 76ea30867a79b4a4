/*
 * Runs WebSocket probe tasks one at a time on a single background thread. A task is skipped if it
 * waited longer than AbTestConfig.getMaxDelay() or if its network type differs from the current
 * one.
 */
package com.netease.nimlib.push.websocket;

import android.os.SystemClock;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.abtest.AbTestConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebSocketTaskController {
  private static final String TAG = "WebSocketTaskController";

  /**
   * With a single thread, a probe blocked on its latch delays every task queued behind it, and the
   * queue itself is unbounded.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public WebSocketTaskController() {
  }

  public void submit(WebSocketScheduledTask task) {
    // The returned Future is not kept, so problems surface only through the log in the catch
    // below.
    this.executor.submit(() -> {
      try {
        // 判断任务的延时是否符合预期
        long currentTime = SystemClock.elapsedRealtime();
        long maxDelay = AbTestConfig.getMaxDelay();
        if ((currentTime - task.getScheduledTime()) > maxDelay) {
          NimLog.e(TAG, "Skipping " + task + " due to excessive delay: " + currentTime + " - " + task.getScheduledTime() + " > " + maxDelay);
          return;
        }
        // 判断当前网络类型是否符合预期
        int currentNetWorkType = NetworkUtils.getNetworkType(NimConfig.getContext());
        if (currentNetWorkType != task.getNetworkType()) {
          NimLog.e(TAG, "Skipping " + task + " due to network type changed: " + task.getNetworkType() + " -> " + currentNetWorkType);
          return;
        }
        // 执行任务
        task.run();
      } catch (Throwable t) {
        // 捕获所有异常，避免影响后续任务执行
        NimLog.e(TAG, "Exception in scheduleTask", t);
      }
    });
  }

  /**
   * After shutdown, already queued tasks still run, and a later submit throws
   * RejectedExecutionException.
   */
  public void shutdown() {
    try {
      executor.shutdown();
    } catch (Throwable t) {
      NimLog.e(TAG, "Exception in shutdown", t);
    }
  }
}
