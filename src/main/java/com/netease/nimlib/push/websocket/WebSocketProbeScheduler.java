/*
 * Turns each login event into a WebSocket probe task, stamped with the current time and network
 * type, and queues it on its own controller.
 */
package com.netease.nimlib.push.websocket;

import com.netease.nimlib.report.model.LoginEventModel;

/**
 * WebSocket协议探测调度器
 */
public class WebSocketProbeScheduler {
  private final WebSocketTaskController controller = new WebSocketTaskController();

  public void submit(LoginEventModel loginEventModel) {
    controller.submit(new WebSocketScheduledTask(loginEventModel));
  }

  public void shutdown() {
    controller.shutdown();
  }
}
