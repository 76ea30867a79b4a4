package com.netease.nimlib.push.websocket;

import com.netease.nimlib.abtest.AbTestConfig;
import com.netease.nimlib.biz.response.BizResponse;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LbsLinkAddress;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.body.NotificationPacket;
import com.netease.nimlib.push.packet.codec.PacketReader;
import com.netease.nimlib.push.packet.codec.PacketWriter;
import com.netease.nimlib.push.protocol.request.HandshakeRequest;
import com.netease.nimlib.report.util.ServerTimeUtil;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.util.TimeUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * WebSocket协议探测
 */
public class WebSocketProbe {
  private static final String TAG = "WebSocketClient";

  private OkHttpClient client;
  private WebSocket webSocket;

  public void probe(final LbsLinkAddress link, final WebSocketProbeCallback callback) {
    // Listener callbacks run on OkHttp threads while the caller waits, so the timeline uses a
    // copy-on-write list to accept adds from both.
    List<String> logs = new CopyOnWriteArrayList<>();
    try {
      final CountDownLatch latch = new CountDownLatch(1);
      // A new client is built per probe, with timeouts from AbTestConfig in milliseconds. A second
      // probe on the same instance replaces the stored client and socket.
      client = new OkHttpClient.Builder()
        .connectTimeout(AbTestConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
        .readTimeout(AbTestConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
        .writeTimeout(AbTestConfig.getWriteTimeout(), TimeUnit.MILLISECONDS)
        .callTimeout(AbTestConfig.getCallTimeout(), TimeUnit.MILLISECONDS)
        .build();
      Request request = new Request.Builder().url("wss://" + link.host + ":" + link.port + "/websocket").build();

      logs.add("newWebSocket " + ServerTimeUtil.currentTime(true) + " " + TimeUtils.elapsedRealtime());
      webSocket = client.newWebSocket(request, new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
          NimLog.d(TAG, "onOpen: " + webSocket + " " + response);
          logs.add("onOpen " + response + " " + ServerTimeUtil.currentTime(true) + " " + TimeUtils.elapsedRealtime());
          // Only the handshake's sequence and header are written, so the frame sent carries just
          // those two values.
          HandshakeRequest handshake = new HandshakeRequest(link);
          NotificationPacket notification = new NotificationPacket();
          handshake.setPacket(notification);
          PacketWriter packetWriter = new PacketWriter();
          packetWriter.writeSequence(handshake.getSequence());
          packetWriter.writeHeader(handshake.getHeader().getValue());
          // send returns false when the message cannot be queued, and that case is reported as
          // code -2.
          if (!webSocket.send(ByteString.of(packetWriter.toBytes()))) {
            String message = "webSocket.send false: " + link;
            NimLog.e(TAG, message);
            callback.notifyResult(-2, false, message, logs);
            latch.countDown();
            closeSocket();
          }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
          NimLog.d(TAG, "onMessage(text): " + webSocket + " " + text);
          String message = "onMessage text: " + text;
          // Any text frame counts as success with code 200; its content is not read.
          callback.notifyResult(200, true, message, logs);
          latch.countDown();
          closeSocket();
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
          NimLog.d(TAG, "onMessage bytes: " + webSocket + " " + link + " " + bytes);
          if (bytes == null) {
            String message = "onMessage bytes is null: " + link;
            NimLog.e(TAG, message);
            callback.notifyResult(-3, false, message, logs);
          } else {
            try {
              BizResponse.Result result = unpackResponse(bytes.toByteArray());
              String content = "onMessage(bytes): " + link + " " + result;
              NimLog.d(TAG, content);
              // A binary reply reports the decoded packet's code, or 200 when there is no packet.
              // success is true whenever decoding did not throw, so a nonzero server code still
              // arrives with success true.
              int code = result.packet != null ? result.packet.getCode() : 200;
              callback.notifyResult(code, true, content, logs);
            } catch (Throwable t) {
              String content = "onMessage(bytes:" + bytes.size() + "): " + link + " " + t;
              NimLog.e(TAG, content, t);
              callback.notifyResult(-3, false, content, logs);
            }
          }
          // Counting down and closing happen whatever the decode result, so the waiting thread is
          // released on every binary message.
          latch.countDown();
          closeSocket();
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
          NimLog.d(TAG, "onClosing: " + webSocket + " " + link + " " + code + " " + reason);
          String message = "onClosing: " + link + " " + code + " " + reason;
          // The close status is passed through as the result code. If a message was already
          // reported, this later call is ignored by the callback.
          callback.notifyResult(code, false, message, logs);
          latch.countDown();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
          NimLog.d(TAG, "onClosed: WebSocket connection closed: " + webSocket + " " + link + " " + code + " " + reason);
          String message = "onClosed: " + link + " " + code + " " + reason;
          callback.notifyResult(code, false, message, logs);
          latch.countDown();
          closeSocket();
          // Only onClosed and onFailure shut down the client's dispatcher threads. The timeout
          // path below only closes the socket.
          releaseClient();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
          NimLog.e(TAG, "onFailure: " + webSocket + " " + link + " " + t + " " + response, t);
          String message = "onFailure: " + link + " " + t + " " + response;
          callback.notifyResult(-1, false, message, logs);
          latch.countDown();
          closeSocket();
          releaseClient();
        }
      });
      try {
        // Codes used are the packet code or 200 on a reply, the close code on close, -1 on failure
        // or exception, -2 on send failure, -3 on an unreadable binary reply, and -4 on timeout or
        // interrupt.
        boolean success = latch.await(AbTestConfig.getLatchTimeout(), TimeUnit.MILLISECONDS);
        if (!success) {
          String message = "latch.await timeout: " + link;
          NimLog.e(TAG, message);
          callback.notifyResult(-4, false, message, logs);
          closeSocket();
        }
      } catch (InterruptedException e) {
        String message = "latch.await interrupted: " + link + " " + e;
        NimLog.e(TAG, message, e);
        callback.notifyResult(-4, false, message, logs);
        closeSocket();
      }
    } catch (Throwable t) {
      NimLog.e(TAG, "probe exception", t);
      // Reached if building the client or request throws, for example when the host and port do
      // not form a valid URL.
      callback.notifyResult(-1, false, "probe exception: " + link + " " + t, logs);
    }
  }

  public abstract static class WebSocketProbeCallback {
    /**
     * The flag belongs to the callback object, so one callback reports at most once, even if
     * reused across probes.
     */
    private final AtomicBoolean notified = new AtomicBoolean(false);

    // 只回调第一次结果
    private void notifyResult(int httpCode, boolean success, String content, List<String> logs) {
      // compareAndSet lets exactly one of the racing listener, timeout and exception paths win.
      // For example, onMessage followed by onClosing yields a single onResult with the message
      // outcome.
      if (notified.compareAndSet(false, true)) {
        try {
          logs.add("notifyResult " + content + " " + ServerTimeUtil.currentTime(true) + " " + TimeUtils.now());
          // The final log line is appended before joining, so the string passed to onResult ends
          // with the outcome. Exceptions thrown by onResult are logged, not rethrown.
          onResult(httpCode, success, CollectionUtils.join(logs, "\n"));
        } catch (Throwable t) {
          NimLog.e(TAG, "onResult exception", t);
        }
      }
    }

    public abstract void onResult(int httpCode, boolean success, String logs);
  }

  private void closeSocket() {
    try {
      if (webSocket != null) {
        // 1000 is the WebSocket normal-closure status. Nulling the field makes later calls from
        // other paths no-ops.
        webSocket.close(1000, "Closing Connection");
        webSocket = null;
      }
    } catch (Throwable t) {
      NimLog.e(TAG, "closeWebSocket exception", t);
    }
  }

  private void releaseClient() {
    try {
      if (client != null) {
        // 关闭线程池
        client.dispatcher().executorService().shutdown();
        client = null;
      }
    } catch (Throwable t) {
      NimLog.e(TAG, "cleanupResources exception", t);
    }
  }

  private BizResponse.Result unpackResponse(byte[] bytes) {
    PacketReader packetReader = new PacketReader(bytes);
    Packet packet = new Packet();
    // Returns the decoded packet together with the reader that decoded it.
    packetReader.unmarshal(packet);
    NimLog.d(TAG, "unpackResponse: " + packet);
    BizResponse.Result result = new BizResponse.Result();
    result.packet = packet;
    result.reader = packetReader;
    return result;
  }
}
