/*
 * Keeps one process-wide, round-robin list of WebSocket link addresses taken from LBS responses.
 * The list is seeded from the last response saved in preferences under a per-app-key entry. It is
 * replaced whenever the LBS manager reports a result with code 200. nextLink hands out the link
 * under a cursor, and callers keep getting the same link until a failure report or an unusable
 * check moves the cursor. Each new list resets the cursor to 0. The public methods synchronize on
 * the instance because LBS callbacks and probe threads both touch the list, cursor and
 * last-success record.
 */
package com.netease.nimlib.push.websocket;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.nim.highavailable.HighAvailableLBSService;
import com.netease.nim.highavailable.NativeHighAvailableGetLbsResponseCallback;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.biz.PreferenceStore;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LbsConfig;
import com.netease.nimlib.push.net.lbs.LbsLinkAddress;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.util.TimeUtils;
import com.netease.nimlib.v2.network.util.IpAddressUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSocketLinkCache {
  private static final String TAG = "WebSocketLinkCache";

  private static WebSocketLinkCache instance;
  private final List<LbsLinkAddress> links;
  private int index;
  private final Set<Pair<String, Integer>> pendingLinks;
  private final Set<Pair<String, Integer>> blockedLinks;
  /**
   * Address and elapsed-realtime time of the first success in the current run of successes to one
   * address. Reset to (null, 0) whenever the link list is replaced.
   */
  private Pair<Pair<String, Integer>, Long> lastConnected;

  private WebSocketLinkCache() {
    this.links = new ArrayList<>();
    this.index = 0;
    this.lastConnected = new Pair<>(null, 0L);
    this.pendingLinks = new HashSet<>();
    this.blockedLinks = new HashSet<>();

    // 启动时，默认使用缓存的链接
    String response = PreferenceStore.getPreferences().getString(cacheKey(), "");
    NimLog.d(TAG, "onGetLbsResponse from cache:" + response);
    // An empty stored string means nothing is cached, so the list starts empty until the first LBS
    // callback.
    if (!TextUtils.isEmpty(response)) {
      updateLinks(response);
    }
    // 监听LBS响应，更新缓存
    LbsManager.getInstance().addCallback(new NativeHighAvailableGetLbsResponseCallback() {
      @Override
      public void onGetLbsResponse(int resultCode, String result) {
        NimLog.d(TAG, "onGetLbsResponse: " + resultCode + " " + result);
        // Non-200 results leave the current list and the stored response untouched.
        if (resultCode != 200) {
          return;
        }
        updateLinks(result);
      }
    });
  }

  /**
   * Lazily created under the class lock. The first call reads preferences keyed by NimConfig's app
   * key and registers the LBS callback.
   */
  public static synchronized WebSocketLinkCache getInstance() {
    if (instance == null) {
      instance = new WebSocketLinkCache();
    }
    return instance;
  }

  public synchronized LbsLinkAddress nextLink() {
    while (!CollectionUtils.isEmpty(links)) {
      // Index modulo size keeps the cursor valid after the list changes length. For example, index
      // 4 with three links selects the second link.
      LbsLinkAddress link = links.get(index % links.size());
      // With refresh false, only the blocked-address check applies. A usable link is returned
      // without moving the index.
      if (isLinkUsable(link, makeAddress(link.host, link.port), false)) {
        link.setBlocked(false);
        link.setLastUsed(NimConfig.getClock().now());
        NimLog.d(TAG, "getCurrentLink: " + link);
        return link;
      }
      index++;
    }
    NimLog.d(TAG, "getCurrentLink null");
    return null;
  }

  public synchronized void updateLinks(String response) {
    NimLog.d(TAG, "onGetLbsResponse:" + response);
    NimLog.d(TAG, "onGetLbsResponse before update:" + CollectionUtils.toDebugString(links));
    try {
      List<LbsLinkAddress> addresses = new ArrayList<>();
      // Expects a "common" object holding a "weblink" array of link strings, each parsed by
      // LbsLinkAddress. A missing object or array returns early, keeping the old list and stored
      // response.
      JSONObject data = new JSONObject(response).optJSONObject("common");
      if (data == null) {
        return;
      }
      JSONArray weblink = data.optJSONArray("weblink");
      if (weblink == null) {
        return;
      }
      for (int i = 0; i < weblink.length(); i++) {
        String link = weblink.getString(i);
        addresses.add(new LbsLinkAddress(link));
      }
      // The list is swapped only after every entry has parsed, so a parse error caught below
      // leaves the previous links and index in place. An empty array clears the list.
      this.index = 0;
      this.links.clear();
      this.links.addAll(addresses);

      // commit writes synchronously, so the stored response matches the list now in memory.
      PreferenceStore.getPreferences().edit().putString(cacheKey(), response).commit();
      this.lastConnected = new Pair<>(null, 0L);
    } catch (Throwable t) {
      NimLog.e(TAG, "onGetLbsResponse:" + response, t);
    }
    NimLog.d(TAG, "onGetLbsResponse after update:" + CollectionUtils.toDebugString(links));
  }

  private static String cacheKey() {
    return "CachedLbsResponse_" + NimConfig.getAppKey();
  }

  public synchronized void onWebLinkConnectSucceed(String ip, int port) {
    NimLog.d(TAG, "onWebLinkConnectSucceed: " + ip + " " + port);
    Pair<String, Integer> address = makeAddress(ip, port);
    long time = TimeUtils.elapsedRealtime();
    // 同一地址再次成功时只打印日志，保留首次成功的时间
    if (address.equals(lastConnected.first)) {
      NimLog.d(TAG, "onWebLinkConnectSucceed: " + address + " " + lastConnected.second + " -> " + time);
    } else {
      lastConnected = new Pair<>(address, time);
    }
  }

  public synchronized void onWebLinkConnectFailed(LbsLinkAddress failedLink) {
    NimLog.d(TAG, "onWebLinkConnectFailed:" + failedLink);
    if (!CollectionUtils.isEmpty(links)) {
      LbsLinkAddress link = links.get(index % links.size());
      // 失败的是当前链接时，切换到下一个
      if (link.matches(failedLink)) {
        index++;
        return;
      }
    }
    NimLog.e(TAG, "failedLink mismatch: " + LbsLinkAddress.keyOf(failedLink) + " " + CollectionUtils.toDebugString(links));
  }

  private synchronized boolean isLinkUsable(LbsLinkAddress link, Pair<String, Integer> address, boolean refresh) {
    if (blockedLinks.contains(address)) {
      NimLog.e(TAG, "getCurrentLink skip: " + link);
      return false;
    }
    // With refresh true, the host must also be a literal of the address family LbsConfig selects.
    // The IPv4 family rejects non-IPv4 hosts, the IPv6 family rejects non-IPv6 hosts, and any
    // other family accepts every host.
    if (refresh) {
      String host = address.first;
      HighAvailableLBSService.AddressFamily family = LbsConfig.getInstance().toAddressFamily();
      if (family == HighAvailableLBSService.AddressFamily.kIPV4) {
        if (!IpAddressUtils.isIpv4(host)) {
          return false;
        }
      } else if (family == HighAvailableLBSService.AddressFamily.kIPV6) {
        if (!IpAddressUtils.isIpv6(host)) {
          return false;
        }
      }
    }
    return true;
  }

  private static Pair<String, Integer> makeAddress(String host, int port) {
    return new Pair<>(host, port);
  }
}
