/*
 * Describes one WebSocket probe run tied to a login event. The constructor stamps the
 * elapsed-realtime clock and the network type, which the controller compares before calling run.
 * run takes the next link from WebSocketLinkCache, probes it, and feeds the outcome back to the
 * cache, where a failure moves the cursor. It then reports a JSON record that pairs the login
 * event with the probe timeline.
 */
package com.netease.nimlib.push.websocket;

import android.os.SystemClock;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LbsLinkAddress;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.report.constant.ReportStage;
import com.netease.nimlib.report.constant.ReportType;
import com.netease.nimlib.report.model.LoginEventModel;
import com.netease.nimlib.util.NetworkUtils;

import java.util.Map;

import org.json.JSONObject;

public class WebSocketScheduledTask {
  private static final String TAG = "WebSocketScheduledTask";

  private final long scheduledTime;
  private final int networkType;
  private final LoginEventModel loginEventModel;

  public WebSocketScheduledTask(LoginEventModel loginEventModel) {
    // Stamped at construction, which is submission time, so queue wait counts toward the
    // controller's delay limit.
    this.scheduledTime = SystemClock.elapsedRealtime();
    this.networkType = NetworkUtils.getNetworkType(NimConfig.getContext());
    this.loginEventModel = loginEventModel;
  }

  public long getScheduledTime() {
    return scheduledTime;
  }

  public int getNetworkType() {
    return networkType;
  }

  public void run() {
    // 防护
    if (loginEventModel == null) {
      NimLog.d(TAG, "skip weblink probe as no loginEventModel");
      return;
    }

    LbsLinkAddress linkAddress = WebSocketLinkCache.getInstance().nextLink();
    if (linkAddress == null) {
      NimLog.d(TAG, "skip weblink probe as no linkAddress");
      return;
    }

    // 记录探测时间
    NimLog.d(TAG, this + " executed " + linkAddress + " at " + SystemClock.elapsedRealtime()); // 执行时间
    ReportManager.report(linkAddress, ReportType.LINK);

    WebSocketProbe probe = new WebSocketProbe();
    // probe blocks until a result arrives or its latch times out, so run holds the controller's
    // thread for that long.
    probe.probe(linkAddress, new WebSocketProbe.WebSocketProbeCallback() {
      @Override
      public void onResult(int code, boolean success, String result) {
        NimLog.d(TAG, "onResult " + linkAddress + " " + code + " " + success + " " + result);
        if (success) {
          WebSocketLinkCache.getInstance().onWebLinkConnectSucceed(linkAddress.host, linkAddress.port);
        } else {
          WebSocketLinkCache.getInstance().onWebLinkConnectFailed(linkAddress);
        }
        Map<String, Object> loginEventMap = loginEventModel.toMap();
        String json;
        try {
          JSONObject jsonObject = new JSONObject();
          // The record nests the login event map under "tcp" and the joined probe timeline under
          // "websocket". If building it throws, a plain string is reported instead.
          jsonObject.put("tcp", new JSONObject(loginEventMap));
          jsonObject.put("websocket", result);
          json = jsonObject.toString();
        } catch (Throwable t) {
          json = "onResult: " + result + " " + loginEventMap;
        }
        // 探测成功时以负的200上报，且不作为成功结果上报
        if (success) {
          // For example, a reply with code 200 is reported as -200 with success false. A reply
          // with code 414 keeps 414 but is also reported as not successful. Failures keep their
          // negative or close code.
          if (code == 200) {
            code = -code;
          }
          success = false;
        }
        ReportManager.report(linkAddress, ReportStage.kWebSocketProbe, code, json, success);
      }
    });
  }

  @Override
  public String toString() {
    return "ScheduledTask{scheduledTime=" + scheduledTime + ", networkType=" + networkType + ", loginEventModel=" + loginEventModel + "}";
  }
}
