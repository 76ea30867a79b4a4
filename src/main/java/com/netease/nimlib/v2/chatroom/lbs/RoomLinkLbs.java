/*
 * Resolves chat room link addresses for one room login, asking the configured LBS servers over
 * HTTP and retrying through the high-availability tool before moving on to the next LBS URL. It
 * keeps three link sources: cached LBS links, links from the login's link provider, and default
 * fallback links, each with its own cursor. fetchRoomToken is the entry point. With a callback it
 * starts a bounded wait that reports a timeout unless a result arrives first; without one it is a
 * prefetch that only refreshes caches. Liveness of late results is decided under the instance
 * monitor by generation, requestSeq and the bounded-wait flags; shutdown bumps both counters so
 * nothing outstanding can still deliver.
 */
package com.netease.nimlib.v2.chatroom.lbs;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.abtest.ABTestConfig;
import com.netease.nimlib.biz.BizRuntime;
import com.netease.nimlib.chatroom.ChatRoomCacheKeys;
import com.netease.nimlib.chatroom.ChatRoomLbsCache;
import com.netease.nimlib.chatroom.ChatRoomLbsConfig;
import com.netease.nimlib.chatroom.ChatRoomLbsResponse;
import com.netease.nimlib.chatroom.ChatRoomLinkHelper;
import com.netease.nimlib.chatroom.DefaultLinkResolver;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.config.ServerConfigs;
import com.netease.nimlib.highavailable.HighAvailableObjectManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.http.client.NimHttpClient;
import com.netease.nimlib.plugin.PluginManager2;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.ChatRoomReportManager;
import com.netease.nimlib.report.EventReporter;
import com.netease.nimlib.report.event.ChatRoomLoginEvent;
import com.netease.nimlib.report.model.LbsReportEvent;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.chatroom.provider.V2NIMChatroomLinkProvider;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.util.NetworkUtils;
import com.netease.nimlib.util.TimeUtils;
import com.netease.nimlib.v2.chatroom.notify.ChatroomNotificationCenter;
import com.netease.nimlib.v2.error.V2ErrorImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * V2 聊天室 LBS 链接管理类。
 */
public class RoomLinkLbs {

    /**
     * Keys of the form appScope:roomId shared by every instance in the process; a present key
     * means some instance already has a prefetch in flight for that room. Access is guarded by
     * synchronizing on the set itself, not on any instance.
     */
    private static final Set<String> prefetchKeys = new HashSet<>();

    /**
     * Created lazily by getLbsHandler; volatile so the double-checked read outside the lock sees a
     * fully published reference.
     */
    private volatile Handler lbsHandler;
    /**
     * Supplies the app key, account and room ids for request headers, cache keys and prefetch
     * keys, and the cache-enabled switch checked by loadSnapshot and selectCachedLink.
     */
    private final RoomLoginInfo loginInfo;
    /**
     * Passed through unchanged to ChatroomNotificationCenter in reportLbsResult for every single
     * LBS attempt.
     */
    private final int linkCategory;
    /**
     * Handler and task of the pending bounded-wait timeout, kept so cancelBoundedWait can remove
     * exactly that task; both are null when no timer is pending.
     */
    private Handler boundedWaitHandler;
    private Runnable boundedWaitTask;
    /**
     * Set by prefetchLinks and cleared when the prefetch finishes, fails for good, or is
     * superseded; stops this instance from stacking a second prefetch while one is running.
     */
    private volatile boolean prefetching = false;
    /**
     * True only while this instance owns its entry in prefetchKeys, so releasePrefetchKey never
     * removes a key that another instance added.
     */
    private volatile boolean prefetchKeyHeld = false;
    // 当前 LBS 获取 token 流程的代际，用于废弃上一轮请求的回调。
    private int generation = 0;
    // 无回调的预取请求序号，用于拒绝 shutdown 后或过期的预取结果。
    private int requestSeq = 0;
    // 首次请求是否仍处于带超时等待状态。
    private boolean boundedWaiting = false;
    // 首次请求是否已经由成功地址或超时地址消费。
    private boolean boundedWaitConsumed = false;
    // 首次请求是否因超时收口。
    private boolean boundedWaitTimedOut = false;
    // 当前已登记的超时任务所属的代际。
    private int boundedWaitGeneration = -1;
    // 首次请求是否采用海外无缓存路径。
    private boolean overseasNoCache = false;
    // 兼容路径中缓存快照时间，0 表示未初始化
    private long snapshotTime = 0;
    // 兼容路径中地址 TTL（毫秒）
    private long ttlMs = 10 * 60 * 1000;
    // 兼容路径中快照对应的网络类型
    private int snapshotVersion = -1;
    // 兼容路径中的 CachedLinks 是否来自 room 级快照。
    private boolean useRoomSnapshot = false;
    // 兼容路径的 LBS 轮询索引，用于在多个 LBS 之间切换重试，0 表示从列表第一个开始
    private int lbsIndex = 0;
    // 兼容路径的缓存链接
    private final List<LinkAddress> cachedLinks = new CopyOnWriteArrayList<>();
    // provider 链接
    private final List<LinkAddress> providerLinks = new CopyOnWriteArrayList<>();
    // provider 链接轮询索引
    private int providerIndex = 0;
    // 默认兜底链接
    private final Queue<LinkAddress> defaultLinks = new ConcurrentLinkedQueue<>();
    /**
     * Set to the number of default links when they are loaded and reset by clearDefaultLinks;
     * nextLink polls entries out of defaultLinks without changing it, so it reports the loaded
     * count rather than what is left.
     */
    private int defaultLinkCount = 0;
    // 兼容路径缓存链接轮询索引，用于多地址间轮询
    private int cachedIndex = 0;
    // shutdown 标记，防止销毁后回调
    private volatile boolean shutdown = false;

    /**
     * Restores cached links from a stored snapshot before any request, so nextCachedLink can serve
     * addresses right after construction; with an app-key snapshot this also starts a prefetch
     * from inside the constructor.
     */
    public RoomLinkLbs(RoomLoginInfo loginInfo, int linkCategory) {
        this.loginInfo = loginInfo;
        this.linkCategory = linkCategory;
        restoreFromSnapshot();
        NimLog.d("V2RoomLinkLbs", "init " + loginInfo + " cachedLinkCount=" + cachedLinks.size());
    }

    /**
     * Double-checked locking on this instance; the named handler is looked up only once and reused
     * for every response posted off the HTTP callback thread.
     */
    private Handler getLbsHandler() {
        if (this.lbsHandler == null) {
            synchronized (this) {
                if (this.lbsHandler == null) {
                    this.lbsHandler = HandlerManager.getInstance().getHandler("ChatRoomLbs");
                }
            }
        }
        return this.lbsHandler;
    }

    private static int getHttpTimeoutMs() {
        return ChatRoomLbsConfig.getHttpTimeoutMs();
    }

    /**
     * 获取房间 token（LBS 主入口）。
     */
    public void fetchRoomToken(ChatRoomLinkHelper.RoomTokenCallback callback, RoomLoginInfo roomInfo) {
        // 报告记录聊天室ID
        ChatRoomReportManager.getInstance().onLbsStart(loginInfo.getRoomId());

        // Decisions are made inside the synchronized block and recorded in these locals;
        // callbacks, reports and HTTP calls happen after the block so no outside code runs while
        // this instance's monitor is held by this method.
        String bootstrapWaitLbsUrl = null;
        String errorMessage = null;
        boolean restoredSnapshot = false;
        boolean startedBootstrapWait = false;
        RequestToken requestToken;
        ChatRoomLinkHelper.RoomTokenCallback lbsCallback;
        synchronized (this) {
            // The list is read fresh on each call, while lbsIndex persists across calls;
            // onLbsFailed advances it for callback requests, so a later fetch starts from the URL
            // after the last one that failed, and once it reaches the list size the exhausted
            // branch is taken.
            List<String> chatRoomLbsList = ServerConfigs.getChatRoomLbsList();
            // LBS地址列表为空
            if (chatRoomLbsList == null || chatRoomLbsList.isEmpty()) {
                // finishWithoutLbs invalidates outstanding state; bootstrapWaitLbsUrl stays null,
                // so the call ends in onLbsUnavailable with DISCONNECTED and this message.
                errorMessage = "chatRoomLbsList empty";
                requestToken = finishWithoutLbs(callback);
                lbsCallback = callback;
            } else if (lbsIndex >= chatRoomLbsList.size()) {
                errorMessage = "chatRoomLbsList exhausted";
                requestToken = finishWithoutLbs(callback);
                lbsCallback = callback;
            } else if (callback != null && ChatRoomLbsConfig.isOverseasMode()) {
                // Succeeds only if storage now holds a snapshot newer than the one already
                // applied; the constructor has applied whatever existed then, so this is true only
                // when a later save has written fresher data.
                if (tryRestoreSnapshot()) {
                    restoredSnapshot = true;
                    startCachedWait();
                    requestToken = null;
                    lbsCallback = callback;
                } else {
                    startedBootstrapWait = true;
                    errorMessage = "overseas no-cache skip wait";
                    startOverseasNoCacheWait();
                    requestToken = null;
                    lbsCallback = callback;
                }
            } else {
                // A callback request gets a fresh generation and a timeout task, and its callback
                // is wrapped so later stages can tell which generation it belongs to.
                if (callback != null) {
                    // 首次请求采用有界等待；超时任务按当前代际取消。
                    requestToken = startBoundedWait(callback);
                    lbsCallback = new GenerationCallback(requestToken.generation, callback);
                } else {
                    // 无回调的预取请求不占用首次 callback 的等待状态。
                    requestToken = nextRequestToken();
                    lbsCallback = callback;
                }
                // The URL comes from the index captured in the token when it was created, not from
                // lbsIndex read again later.
                bootstrapWaitLbsUrl = chatRoomLbsList.get(requestToken.lbsIndex);
            }
        }
        // Runs after the lock is released so the caller's callback is never invoked while this
        // instance is locked.
        if (restoredSnapshot) {
            notifyRestoredToken(callback);
            return;
        }
        // The prefetch is started before the failure is reported, so fresh addresses may already
        // be on their way when the caller hears DISCONNECTED.
        if (startedBootstrapWait) {
            prefetchLinks("overseas no-cache skip wait");
        }
        if (bootstrapWaitLbsUrl == null) {
            onLbsUnavailable(V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), errorMessage, callback);
            return;
        }
        // 发起请求
        requestTokenByHttp(bootstrapWaitLbsUrl, lbsCallback, requestToken);
    }

    /**
     * Marks the callback request as already consumed without starting a timer. overseasNoCache
     * makes later prefetch tokens carry allowRetry false, so their results are persisted by
     * saveLbsResult but do not replace cachedLinks; the next overseas fetch then picks them up
     * through tryRestoreSnapshot.
     */
    private void startOverseasNoCacheWait() {
        cancelBoundedWait();
        boundedWaitConsumed = true;
        boundedWaitTimedOut = false;
        overseasNoCache = true;
        boundedWaiting = false;
    }

    /**
     * Same consumed state as the overseas no-cache case, but with overseasNoCache cleared so later
     * prefetch results may also refresh cachedLinks in memory.
     */
    private void startCachedWait() {
        cancelBoundedWait();
        boundedWaitConsumed = true;
        boundedWaitTimedOut = false;
        overseasNoCache = false;
        boundedWaiting = false;
    }

    /**
     * Reports success for links already applied from a snapshot; the caller is expected to read
     * them through nextCachedLink. Nothing is delivered after shutdown.
     */
    private void notifyRestoredToken(ChatRoomLinkHelper.RoomTokenCallback callback) {
        if (callback == null) {
            return;
        }
        if (shutdown) {
            NimLog.e("V2RoomLinkLbs", "notifyRoomTokenFromRestoredSnapshot when shutdown");
            return;
        }
        callback.onGetRoomToken(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode());
    }

    /**
     * The strict greater-than comparison means a snapshot with the same timestamp as the one
     * loaded is treated as nothing new, and false is returned.
     */
    private boolean tryRestoreSnapshot() {
        RestoredSnapshot restoredSnapshot = loadSnapshot();
        if (restoredSnapshot == null || restoredSnapshot.snapshot.fetchTimestamp <= snapshotTime) {
            return false;
        }
        applySnapshot(restoredSnapshot);
        return true;
    }

    /**
     * Tries the room snapshot first and falls back to the app-key snapshot only when the room one
     * yields no consumable links. Example: a room snapshot holding only QUIC links selects
     * nothing, because QUIC gets a zero quota and the fallback uses TCP only, so the app-key
     * snapshot is tried. Returns null when caching is disabled or neither source yields links.
     */
    private RestoredSnapshot loadSnapshot() {
        if (!loginInfo.isLbsCacheEnabled()) {
            return null;
        }
        RoomSnapshotStore.SnapshotLinks snapshot = RoomSnapshotStore.loadRoomSnapshot(loginInfo);
        List<LinkAddress> candidates = snapshot == null ? new ArrayList<LinkAddress>() : selectConsumableLinks(snapshot.tcpLinks, snapshot.webSocketLinks, snapshot.quicLinks, ABTestConfig.getChatRoomLinkQuota());
        boolean fromAppKey = false;
        if (candidates.isEmpty()) {
            snapshot = RoomSnapshotStore.loadAppKeySnapshot(loginInfo);
            if (snapshot != null) {
                candidates = selectConsumableLinks(snapshot.tcpLinks, snapshot.webSocketLinks, snapshot.quicLinks, ABTestConfig.getChatRoomLinkQuota());
                fromAppKey = true;
            }
        }
        if (snapshot == null || candidates.isEmpty()) {
            return null;
        }
        return new RestoredSnapshot(snapshot, candidates, fromAppKey);
    }

    /**
     * Replaces cachedLinks and restarts its cursor, then adopts the snapshot's time, TTL and
     * network type. App-key data leaves useRoomSnapshot false, which stops selectCachedLink from
     * prefetching on TTL; a room-specific prefetch is started here instead. Callers already hold
     * the monitor, and since Java monitors are reentrant the nested fetchRoomToken can enter it.
     */
    private void applySnapshot(RestoredSnapshot restoredSnapshot) {
        RoomSnapshotStore.SnapshotLinks snapshot = restoredSnapshot.snapshot;
        NimLog.d("V2RoomLinkLbs", "restore room links from " + (restoredSnapshot.fromAppKey ? "appKey" : "room") + " snapshot, " + loginInfo
                + " raw(tcp=" + snapshot.tcpLinks.size() + ",websocket=" + snapshot.webSocketLinks.size() + ",quic=" + snapshot.quicLinks.size() + ")"
                + " selected=" + restoredSnapshot.links.size());
        cachedLinks.clear();
        cachedLinks.addAll(restoredSnapshot.links);
        cachedIndex = 0;
        snapshotTime = snapshot.fetchTimestamp;
        ttlMs = snapshot.ttl;
        snapshotVersion = snapshot.networkType;
        useRoomSnapshot = !restoredSnapshot.fromAppKey;
        if (restoredSnapshot.fromAppKey) {
            prefetchLinks("restore room links from app key fallback snapshot, request precise room lbs, " + loginInfo);
        }
    }

    /**
     * Pairs a loaded snapshot with the links already selected from it and records whether it came
     * from the app-key store.
     */
    private static final class RestoredSnapshot {

        private final RoomSnapshotStore.SnapshotLinks snapshot;
        private final List<LinkAddress> links;
        private final boolean fromAppKey;

        private RestoredSnapshot(RoomSnapshotStore.SnapshotLinks snapshot, List<LinkAddress> links, boolean fromAppKey) {
            this.snapshot = snapshot;
            this.links = links;
            this.fromAppKey = fromAppKey;
        }
    }

    /**
     * Cancels any earlier timer and advances requestSeq, which makes in-flight prefetches stale
     * and frees the prefetch key, then takes a new generation. Example: generation 3 becomes 4,
     * and a response or timeout still tagged 3 is dropped by consumeLbsCallback or
     * onBoundedWaitTimeout. The task runs on the default handler after the configured wait.
     */
    private RequestToken startBoundedWait(ChatRoomLinkHelper.RoomTokenCallback callback) {
        cancelBoundedWait();
        advanceRequestSeq();
        final int currentGeneration = ++generation;
        boundedWaitConsumed = false;
        boundedWaitTimedOut = false;
        overseasNoCache = false;
        boundedWaiting = true;
        int waitMs = ChatRoomLbsConfig.getBoundedWaitTimeoutMs();
        NimLog.d("V2RoomLinkLbs", "startLbsBoundedWait " + loginInfo + ", generation=" + currentGeneration + ", waitTimeoutMs=" + waitMs);
        Handler h = HandlerManager.getInstance().getDefaultHandler();
        Runnable task = () -> onBoundedWaitTimeout(callback, currentGeneration);
        boundedWaitHandler = h;
        boundedWaitTask = task;
        boundedWaitGeneration = currentGeneration;
        h.postDelayed(task, waitMs);
        // fromProvider is false and allowRetry true; the current lbsIndex is recorded as the index
        // of the first URL tried.
        return new RequestToken(currentGeneration, false, true, lbsIndex);
    }

    /**
     * Fields are cleared before the task is removed, and a generation of -1 means no timer is
     * pending.
     */
    private void cancelBoundedWait() {
        Handler h = boundedWaitHandler;
        Runnable t = boundedWaitTask;
        boundedWaitHandler = null;
        boundedWaitTask = null;
        boundedWaitGeneration = -1;
        if (h != null && t != null) {
            h.removeCallbacks(t);
        }
    }

    /**
     * Cancels only when the pending timer belongs to the given generation, so the late end of an
     * old request cannot cancel a newer request's timer.
     */
    private void cancelBoundedWaitFor(int targetGeneration) {
        if (boundedWaitGeneration == targetGeneration) {
            cancelBoundedWait();
        }
    }

    /**
     * allowRetry is false while a callback is still waiting, after it timed out, or in the
     * overseas no-cache state. Example: with boundedWaiting true, a prefetch result is persisted
     * but not written into cachedLinks.
     */
    private RequestToken nextRequestToken() {
        boolean retry = !boundedWaiting && !boundedWaitTimedOut && !overseasNoCache;
        return new RequestToken(++requestSeq, true, retry, lbsIndex);
    }

    /**
     * Invalidates every prefetch token issued so far and drops this instance's prefetch flag and
     * key, so a new prefetch can be started later.
     */
    private void advanceRequestSeq() {
        requestSeq++;
        prefetching = false;
        releasePrefetchKey();
    }

    /**
     * Gives up if the generation has moved on or a result already consumed the wait. Otherwise it
     * marks the wait consumed and timed out, so a later success or failure of this generation is
     * skipped. The raw callback is then told TIMEOUT outside the lock.
     */
    private void onBoundedWaitTimeout(ChatRoomLinkHelper.RoomTokenCallback callback, int targetGeneration) {
        synchronized (this) {
            if (targetGeneration != generation || boundedWaitConsumed) {
                NimLog.d("V2RoomLinkLbs", "onLbsBoundedWaitTimeout skip, " + loginInfo + ", generation=" + targetGeneration
                        + ", currentGeneration=" + generation + ", consumed=" + boundedWaitConsumed);
                return;
            }
            cancelBoundedWaitFor(targetGeneration);
            // 超时收口过的首次请求不再允许 HTTP 失败切换到 HighAvailableTool 继续执行。
            boundedWaitTimedOut = true;
            boundedWaitConsumed = true;
            boundedWaiting = false;
        }
        if (shutdown) {
            NimLog.e("V2RoomLinkLbs", "onLbsBoundedWaitTimeout when shutdown");
            return;
        }
        callback.onGetRoomToken(V2NIMErrorCode.V2NIM_ERROR_CODE_TIMEOUT.getCode());
    }

    /**
     * Called with the monitor held. It is a one-shot claim: among success, final failure and
     * timeout for a generation, only the first to reach the wait finds boundedWaitConsumed false
     * and delivers a result.
     */
    private boolean consumeLbsCallback(ChatRoomLinkHelper.RoomTokenCallback callback, RequestToken requestToken, String flow) {
        int targetGeneration = resolveGeneration(callback, requestToken);
        if (targetGeneration != generation) {
            NimLog.d("V2RoomLinkLbs", "consumeLbsCallback skip old generation, " + loginInfo + ", stage=" + flow
                    + ", generation=" + targetGeneration + ", currentGeneration=" + generation);
            return false;
        }
        if (boundedWaitConsumed) {
            NimLog.d("V2RoomLinkLbs", "consumeLbsCallback skip, " + loginInfo + ", stage=" + flow + ", generation=" + targetGeneration
                    + ", boundedWaitTimedOut=" + boundedWaitTimedOut);
            return false;
        }
        boundedWaitConsumed = true;
        boundedWaiting = false;
        cancelBoundedWaitFor(targetGeneration);
        return true;
    }

    /**
     * Runs the same checks as consumeLbsCallback without consuming, so retry and fallback steps
     * can stop early for dead requests while the final outcome stays unclaimed.
     */
    private boolean checkLbsCallbackLive(ChatRoomLinkHelper.RoomTokenCallback callback, RequestToken requestToken, String flow) {
        int targetGeneration = resolveGeneration(callback, requestToken);
        if (targetGeneration != generation) {
            NimLog.d("V2RoomLinkLbs", flow + " skip old generation, " + loginInfo + ", generation=" + targetGeneration
                    + ", currentGeneration=" + generation);
            return false;
        }
        if (boundedWaitConsumed) {
            NimLog.d("V2RoomLinkLbs", flow + " skip, " + loginInfo + ", generation=" + targetGeneration
                    + ", boundedWaitTimedOut=" + boundedWaitTimedOut);
            return false;
        }
        return true;
    }

    /**
     * Callback-request tokens carry the generation directly. Prefetch tokens carry a requestSeq
     * value that cannot be compared with generation, so the wrapper's generation is used, or
     * failing that the current one, which counts as live.
     */
    private int resolveGeneration(ChatRoomLinkHelper.RoomTokenCallback callback, RequestToken requestToken) {
        if (requestToken != null && !requestToken.fromProvider) {
            return requestToken.generation;
        }
        if (callback instanceof GenerationCallback) {
            return ((GenerationCallback) callback).generation;
        }
        return generation;
    }

    /**
     * A null token counts as current and a callback-request token never does. Example: a prefetch
     * issued with seq 5 is stale once startBoundedWait raises requestSeq to 6, so its result is
     * neither cached in memory nor allowed to release the prefetch state.
     */
    private boolean isCurrentRequest(RequestToken requestToken) {
        if (requestToken == null) {
            return true;
        }
        if (!requestToken.fromProvider) {
            return false;
        }
        return requestToken.generation == requestSeq;
    }

    /**
     * HTTP 请求 LBS 的入口。
     */
    private void requestTokenByHttp(final String lbsUrl, final ChatRoomLinkHelper.RoomTokenCallback callback, final RequestToken requestToken) {
        // Builds the query parameters that buildUrl appends to the LBS URL; the app key entry is
        // left out when it is empty.
        Map<String, String> header = new HashMap<>();
        String appKey = loginInfo.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            header.put("k", appKey);
        }
        header.put("id", loginInfo.getAccountId());
        header.put("rid", loginInfo.getRoomId());
        header.put("sv", String.valueOf(101100));
        header.put("tp", String.valueOf(1));
        header.put("dt", ABTestConfig.isDtEnabled() ? "1" : "0");
        int nt = BizRuntime.getNetworkStatus().getValue();
        // The network status value is capped at 2; example: 4 is sent as 2, and 1 is sent as 1.
        nt = nt > 2 ? 2 : nt;
        header.put("nt", String.valueOf(nt));
        final String requestUrl = ChatRoomLinkHelper.buildUrl(lbsUrl, header);
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHttpClient: " + lbsUrl + "->" + requestUrl + " " + loginInfo);
        int timeoutMs = getHttpTimeoutMs();
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHttpClient timeoutMs:" + timeoutMs + ", lbsUrl=" + requestUrl);
        final long fetchStartTime = TimeUtils.now();
        // The A/B switch decides whether responses are handled on the ChatRoomLbs handler or
        // directly in the HTTP callback; its negation is also passed to execute.
        final boolean handleRequestInSubHandlerThread = ABTestConfig.isLbsResponseOnSubThread();
        try {
            NimHttpClient.getInstance().init(NimConfig.getContext());
            // A plain response is handled as a filtered one with an empty filter message.
            NimHttpClient.getInstance().execute(requestUrl, null, "", true, !handleRequestInSubHandlerThread, null, timeoutMs, new NimHttpClient.HttpCallback() {
                @Override
                public void onResponse(String response, int code, Throwable e) {
                    onFilteredResponse(response, code, e, "");
                }

                @Override
                public void onFilteredResponse(String response, int code, Throwable e, String filterMessage) {
                    // The end time is taken before any posting, so time spent queued on the LBS
                    // handler is not counted in the recorded duration.
                    final long fetchEndTime = TimeUtils.now();
                    final Runnable runnable = () -> onHttpLbsResponse(response, code, e, filterMessage, requestUrl, callback, requestToken, fetchStartTime, fetchEndTime);
                    if (handleRequestInSubHandlerThread) {
                        getLbsHandler().post(runnable);
                    } else {
                        runnable.run();
                    }
                }
            });
        } catch (Throwable e) {
            // A throw from execute, or from the response handling when it runs inline, goes to the
            // high-availability path with code 0 and the exception in the record's description.
            NimLog.e("V2RoomLinkLbs", "get room token from NimHttpClient exception, loginInfo=" + loginInfo + ", error=" + e.getMessage() + ", maybe the callback throws exception!", e);
            requestTokenByHighAvailable(requestUrl, callback, buildLbsRecord(requestUrl, 0, "", "", fetchStartTime, TimeUtils.now(), "exception=" + e), requestToken);
        }
    }

    /**
     * Only the success code leads to parsing, with the high-availability fallback still allowed;
     * any other code goes straight to that fallback, carrying the code and any exception in the
     * record.
     */
    private void onHttpLbsResponse(String response, int code, Throwable e, String filterMessage, String requestUrl, ChatRoomLinkHelper.RoomTokenCallback callback, RequestToken requestToken, long fetchStartTime, long fetchEndTime) {
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbs " + loginInfo + " onResponse: " + response + " " + code + " " + e);
        if (code == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
            handleLbsResponse(response, requestUrl, true, callback, "NimHttpClient", buildLbsRecord(requestUrl, code, response, filterMessage, fetchStartTime, fetchEndTime, "parse response failed"), requestToken);
            return;
        }
        String requestReason = "http failed, code=" + code;
        if (e != null) {
            requestReason += ", exception=" + e;
        }
        requestTokenByHighAvailable(requestUrl, callback, buildLbsRecord(requestUrl, code, response, filterMessage, fetchStartTime, fetchEndTime, requestReason), requestToken);
    }

    /**
     * HighAvailableTool 兜底请求。
     */
    private void requestTokenByHighAvailable(final String lbsUrl, final ChatRoomLinkHelper.RoomTokenCallback callback, final LbsReportEvent.LbsRecord callerRecord, final RequestToken requestToken) {
        // Checked before building anything, so a superseded or shut-down request never reaches the
        // high-availability tool.
        if (isStaleRequest(callback, requestToken)) {
            NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool skip stale request, lbsUrl=" + lbsUrl + ", loginInfo=" + loginInfo);
            return;
        }
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool: " + lbsUrl + " " + loginInfo);
        try {
            final HighAvailableTool.HavHttpRequest havHttpRequest = new HighAvailableTool.HavHttpRequest();
            havHttpRequest.setUrl(lbsUrl);
            havHttpRequest.setUseHttpDnsIfFail(true);
            havHttpRequest.setRequestScene(2);
            // The record from the first HTTP attempt is passed along as JSON, so the tool receives
            // the details of the earlier failure.
            havHttpRequest.setPreflightErrorJson(LbsReportEvent.toJson(callerRecord));
            // A body passes only if it parses as JSON and has all three arrays, link, weblink and
            // quiclink, which may be empty. Example: a body with link and weblink but no quiclink
            // is rejected; any parse error is rejected too.
            havHttpRequest.setCheckCallback(new HighAvailableTool.HttpRequestCheckCallback() {
                @Override
                public boolean onHttpRequestCheck(HighAvailableTool.HttpRequestCheckParam param, boolean isSuccess) {
                    NimLog.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck: " + param + ", " + isSuccess);
                    try {
                        JSONObject resJson = new JSONObject(param.getBody());
                        JSONArray linkAry = resJson.optJSONArray("link");
                        JSONArray wsLinkAry = resJson.optJSONArray("weblink");
                        JSONArray quicLinkAry = resJson.optJSONArray("quiclink");
                        if (linkAry != null && wsLinkAry != null && quicLinkAry != null) {
                            NimLog.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck true: " + resJson + " " + param + " " + isSuccess);
                            return true;
                        } else {
                            NimLog.e("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck link array null false: " + resJson + " " + param + " " + isSuccess);
                            return false;
                        }
                    } catch (Throwable t) {
                        NimLog.e("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck false: " + t + " " + param + " " + isSuccess, t);
                        return false;
                    }
                }
            });
            // The success code leads to parsing with the fallback disabled, so an empty or broken
            // body fails over to the next LBS URL instead of looping back here; a null or failing
            // result goes to onLbsFailed directly.
            havHttpRequest.setCompleteCallback(new HighAvailableTool.HttpRequestCompleteCallback() {
                @Override
                public void onHttpRequestComplete(HighAvailableTool.HttpRequestCompleteParam param) {
                    NimLog.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestComplete: " + param);

                    if (param == null) {
                        onLbsFailed(ChatRoomLoginEvent.LinkSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HavHttpRequest by HighAvailableTool onHttpRequestComplete null", null, callback, requestToken);
                    } else if (param.getCode() != null && param.getCode().getErrorCode() == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
                        handleLbsResponse(param.getBody(), lbsUrl, false, callback, "HighAvailableTool", null, requestToken);
                    } else {
                        onLbsFailed(ChatRoomLoginEvent.LinkSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HavHttpRequest by HighAvailableTool onHttpRequestComplete: " + param, null, callback, requestToken);
                    }
                }
            });

            // The request is posted only after asynchronous initialization; a tool that is still
            // missing afterwards is handled as an ordinary LBS failure.
            final HighAvailableObjectManager manager = PluginManager2.getInstance().getHighAvailablePlugin().getObjectManager();
            manager.initAsync(new HighAvailableVoidCallback() {
                @Override
                public void onCallBack() {
                    HighAvailableTool tool = manager.getTool();
                    if (tool == null) {
                        onLbsFailed(ChatRoomLoginEvent.LinkSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HighAvailableTool unavailable after init", null, callback, requestToken);
                        return;
                    }
                    tool.postHttpRequest(havHttpRequest);
                }
            });
        } catch (Throwable e) {
            // Any throw while building or posting the request is handled as an ordinary failure,
            // so the walk through the LBS list continues.
            NimLog.e("V2RoomLinkLbs", "get room token from HavHttpRequest exception, loginInfo=" + loginInfo + ", error=" + e.getMessage() + ", maybe the callback throws exception!", e);
            onLbsFailed(ChatRoomLoginEvent.LinkSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HavHttpRequest by HighAvailableTool exception: " + e, null, callback, requestToken);
        }
    }

    /**
     * Order matters: shutdown rejects everything, prefetches are judged by requestSeq, callback
     * tokens by generation, and then a callback is dead once its wait has been consumed, for
     * example after a timeout.
     */
    private boolean isStaleRequest(ChatRoomLinkHelper.RoomTokenCallback callback, RequestToken requestToken) {
        synchronized (this) {
            if (shutdown) {
                return true;
            }
            if (requestToken != null && requestToken.fromProvider) {
                return !isCurrentRequest(requestToken);
            }
            if (requestToken != null && requestToken.generation != generation) {
                NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool skip old generation, " + loginInfo
                        + ", generation=" + requestToken.generation + ", currentGeneration=" + generation);
                return true;
            }
            return callback != null && !checkLbsCallbackLive(callback, requestToken, "getRoomTokenFromLbsByHighAvailableTool");
        }
    }

    /**
     * 统一解析 LBS 响应：保存结果、过滤链接、处理空地址、通知成功或回退 HighAvailableTool。
     */
    private void handleLbsResponse(String response, String lbsUrl, boolean allowHighAvailableFallback, ChatRoomLinkHelper.RoomTokenCallback callback, String source, LbsReportEvent.LbsRecord callerRecord, RequestToken requestToken) {
        // saveLbsResult runs before any liveness check, so even a result that arrives after a
        // timeout, or for a stale prefetch, is persisted to storage.
        try {
            ChatRoomLbsResponse lbsResponse = ChatRoomLbsResponse.parse(response);
            List<LinkAddress> tcp = lbsResponse.getTcpLinks();
            List<LinkAddress> websocket = lbsResponse.getWebSocketLinks();
            List<LinkAddress> quic = lbsResponse.getQuicLinks();
            // Wall-clock time is used because selectCachedLink compares it with
            // System.currentTimeMillis to decide TTL expiry.
            final long fetchTimestamp = System.currentTimeMillis();
            int newVersion = NetworkUtils.getNetworkType(NimConfig.getContext());
            synchronized (this) {
                saveLbsResult(lbsResponse, fetchTimestamp, newVersion);
            }
            List<LinkAddress> highAvailableLinkList = selectConsumableLinks(tcp, websocket, quic, ABTestConfig.getChatRoomLinkQuota());
            // An empty selection from the HTTP path gets one more try through the
            // high-availability tool; from that tool's path it fails over to the next LBS URL.
            if (highAvailableLinkList.isEmpty()) {
                if (!allowHighAvailableFallback) {
                    onLbsFailed(ChatRoomLoginEvent.LinkSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "no addressed in response by " + source + ": " + response, response, callback, requestToken);
                } else {
                    if (callerRecord != null) {
                        callerRecord.setDescription("no addressed in response by " + source + ": " + response);
                    }
                    requestTokenByHighAvailable(lbsUrl, callback, callerRecord, requestToken);
                }
            } else {
                // Only the HTTP path passes a record, so only a direct HTTP success is reported as
                // a successful caller record.
                reportCallerLbsRecord(callerRecord);
                onLbsLinksReady(ChatRoomLoginEvent.LinkSource.LBS, lbsUrl, highAvailableLinkList, lbsResponse, response, callback, requestToken, fetchTimestamp, newVersion);
            }
        } catch (Throwable t) {
            NimLog.e("V2RoomLinkLbs", "handleLbsResponse " + t, t);
            // Parse errors split the same way as an empty selection: the first attempt falls back
            // to the high-availability tool, the second counts as a failure.
            if (!allowHighAvailableFallback) {
                onLbsFailed(ChatRoomLoginEvent.LinkSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "ex when handle response by " + source + ": " + response + " " + t, response, callback, requestToken);
            } else {
                if (callerRecord != null) {
                    callerRecord.setDescription("ex when handle response by " + source + ": " + response + " " + t);
                }
                requestTokenByHighAvailable(lbsUrl, callback, callerRecord, requestToken);
            }
        }
    }

    /**
     * Keeps valid links of each kind stamped with their type, reads tcp and websocket counts from
     * the quota string with missing or negative values as 0, forces QUIC to 0, and lets mixLinks
     * combine them. Example: quota tcp 2 and websocket 1 gives mixLinks (2, 1, 0); if the mix
     * comes back empty, every valid TCP link is returned in its original order.
     */
    static List<LinkAddress> selectConsumableLinks(List<LinkAddress> tcp, List<LinkAddress> websocket, List<LinkAddress> quic, String abTest) {
        List<LinkAddress> filteredTcp = filterLinksByType(tcp, LinkAddress.LinkType.TCP);
        List<LinkAddress> filteredWs = filterLinksByType(websocket, LinkAddress.LinkType.WEBSOCKET);
        List<LinkAddress> filteredQuic = filterLinksByType(quic, LinkAddress.LinkType.QUIC);
        int tcpValue = 0;
        int websocketValue = 0;
        if (!TextUtils.isEmpty(abTest)) {
            Map<String, Integer> links = ChatRoomLinkHelper.parseLinkQuota(abTest);
            tcpValue = toNonNegative(links.get("tcp"));
            websocketValue = toNonNegative(links.get("websocket"));
            // QUIC 配额读取后不参与选择，固定按 0 处理
            toNonNegative(links.get("quic"));
        }
        List<LinkAddress> highAvailableLinkList = ChatRoomLinkHelper.mixLinks(filteredTcp, filteredWs, filteredQuic, tcpValue, websocketValue, 0);
        int selectedTcp = countLinksOfType(highAvailableLinkList, LinkAddress.LinkType.TCP);
        int selectedWebsocket = countLinksOfType(highAvailableLinkList, LinkAddress.LinkType.WEBSOCKET);
        int selectedQuic = countLinksOfType(highAvailableLinkList, LinkAddress.LinkType.QUIC);
        NimLog.d("V2RoomLinkLbs", "selectConsumableLbsLinks raw(tcp=" + tcp.size()
                + ",websocket=" + websocket.size()
                + ",quic=" + quic.size()
                + ") effective(tcp=" + tcpValue
                + ",websocket=" + websocketValue
                + ",quic=0)"
                + " selected(tcp=" + selectedTcp
                + ",websocket=" + selectedWebsocket
                + ",quic=" + selectedQuic
                + ")");
        // This fallback is the only way a selection can hold links when the quota string is empty,
        // since both counts then stay 0.
        if (highAvailableLinkList.isEmpty()) {
            highAvailableLinkList = new ArrayList<>(filteredTcp);
            NimLog.d("V2RoomLinkLbs", "selectConsumableLbsLinks fallback tcp=" + highAvailableLinkList.size() + ", configPresent=" + !TextUtils.isEmpty(abTest));
        }
        return highAvailableLinkList;
    }

    /**
     * Null, zero and negative values become 0; example: -3 gives 0 and 4 gives 4.
     */
    private static int toNonNegative(Integer value) {
        return value != null && value > 0 ? value : 0;
    }

    /**
     * Used only for the selection log; null entries are not counted.
     */
    private static int countLinksOfType(List<LinkAddress> links, LinkAddress.LinkType type) {
        int count = 0;
        for (LinkAddress link : links) {
            if (link != null && link.getType() == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * 按指定类型过滤链接。
     */
    private static List<LinkAddress> filterLinksByType(List<LinkAddress> linkList, LinkAddress.LinkType type) {
        List<LinkAddress> result = new ArrayList<>();
        for (LinkAddress link : linkList) {
            if (link != null && link.isValid()) {
                LinkAddress dup = new LinkAddress(link);
                dup.setType(type);
                result.add(dup);
            }
        }
        return result;
    }

    /**
     * Turns the HTTP attempt's record into a separate success event, and is called only when that
     * attempt produced usable links. Report failures are logged and swallowed so they cannot break
     * link delivery.
     */
    private void reportCallerLbsRecord(LbsReportEvent.LbsRecord callerRecord) {
        if (callerRecord == null) {
            return;
        }
        try {
            LbsReportEvent report = new LbsReportEvent();
            report.setCategory(1);
            report.setRequestScene(2);
            report.setStage(0);
            report.setStartTime(callerRecord.getStartTime());
            report.setDuration(callerRecord.getDuration());
            report.setSucceed(true);

            LbsReportEvent.LbsRecord reportLbsRecord = new LbsReportEvent.LbsRecord();
            reportLbsRecord.setUrl(callerRecord.getUrl());
            reportLbsRecord.setCode(callerRecord.getCode());
            reportLbsRecord.setErrorMessage(callerRecord.getErrorMessage());
            reportLbsRecord.setResponse(callerRecord.getResponse());
            reportLbsRecord.setStartTime(callerRecord.getStartTime());
            reportLbsRecord.setDuration(callerRecord.getDuration());
            reportLbsRecord.setRetry(false);
            reportLbsRecord.setState(0);
            reportLbsRecord.setDescription("success");
            report.addLbsRecord(reportLbsRecord);
            NimLog.d("V2RoomLinkLbs", "reportChatRoomCallerLbsRecord, code=" + callerRecord.getCode());
            EventReporter.report(report);
        } catch (Throwable t) {
            NimLog.e("V2RoomLinkLbs", "reportChatRoomCallerLbsRecord failed", t);
        }
    }

    /**
     * The duration is clamped at zero, so a clock that stepped back records 0 instead of a
     * negative value. A null error message becomes empty, and the description holds the reason
     * used if a fallback follows.
     */
    private LbsReportEvent.LbsRecord buildLbsRecord(String lbsUrl, int code, String response, String errorMessage, long fetchStartTime, long fetchEndTime, String fallbackFullInfo) {
        LbsReportEvent.LbsRecord lbsRecord = new LbsReportEvent.LbsRecord();
        lbsRecord.setUrl(lbsUrl);
        lbsRecord.setCode(code);
        lbsRecord.setErrorMessage(errorMessage == null ? "" : errorMessage);
        lbsRecord.setResponse(response);
        lbsRecord.setStartTime(fetchStartTime);
        lbsRecord.setDuration(Math.max(0, fetchEndTime - fetchStartTime));
        lbsRecord.setRetry(false);
        lbsRecord.setState(-1);
        lbsRecord.setDescription(fallbackFullInfo);
        return lbsRecord;
    }

    /**
     * LBS 成功获取链接后的统一分发点：更新缓存链接，首次请求被消费时回调成功；预取请求只更新缓存。
     */
    private void onLbsLinksReady(ChatRoomLoginEvent.LinkSource lbsType, String lbsUrl, List<LinkAddress> highAvailableLinkList, ChatRoomLbsResponse lbsInfo, String response, ChatRoomLinkHelper.RoomTokenCallback callback, RequestToken requestToken, long fetchTimestamp, int newVersion) {
        boolean consumed = false;
        synchronized (this) {
            FetchResult fetchResult;
            if (requestToken != null && requestToken.fromProvider) {
                boolean currentRequest = isCurrentRequest(requestToken);
                fetchResult = updateCachedLinks(highAvailableLinkList, lbsInfo, currentRequest && requestToken.allowRetry, false, currentRequest, fetchTimestamp, newVersion);
            } else {
                consumed = callback != null && consumeLbsCallback(callback, requestToken, "success");
                // With a callback, shouldCache equals the outcome of the claim, so a losing
                // success leaves cachedLinks untouched.
                boolean shouldCache = callback == null || consumed;
                fetchResult = updateCachedLinks(highAvailableLinkList, lbsInfo, shouldCache, shouldCache, callback == null, fetchTimestamp, newVersion);
            }

            NimLog.d("V2RoomLinkLbs", "onGetRoomTokenFromLbsSucceed selectedCount=" + highAvailableLinkList.size()
                    + ", networkType=" + fetchResult.networkType
                    + ", fetchTimestamp=" + fetchResult.fetchTimestamp);
        }

        // Every success is reported to the notification center, including successes whose callback
        // was not consumed.
        reportLbsResult(response, V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(), "");
        if (consumed) {
            ChatRoomReportManager.getInstance().onLbsFinish(loginInfo.getRoomId(), V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(), lbsType, lbsUrl);
            if (shutdown) {
                NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsSucceed when shutdown");
                return;
            }
            callback.onGetRoomToken(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode());
        }
    }

    /**
     * The three flags are independent. clearCachedLinks resets the cursor and useRoomSnapshot
     * before the new links, time, TTL and network type are set, and useRoomSnapshot is then turned
     * back on so TTL-driven prefetch applies to these links.
     */
    private FetchResult updateCachedLinks(List<LinkAddress> highAvailableLinkList, ChatRoomLbsResponse lbsInfo, boolean updateCachedLinks, boolean releaseBoundedWait, boolean releasePrefetch, long fetchTimestamp, int newVersion) {
        if (updateCachedLinks) {
            clearCachedLinks();
            cachedLinks.addAll(highAvailableLinkList);
            snapshotVersion = newVersion;
            snapshotTime = fetchTimestamp;
            ttlMs = lbsInfo.getTtl();
            // compat 路径写入 CachedLinks，TTL 和预取由 room 级快照驱动。
            useRoomSnapshot = true;
        }
        if (releaseBoundedWait) {
            boundedWaiting = false;
        }
        if (releasePrefetch) {
            prefetching = false;
            releasePrefetchKey();
        }
        return new FetchResult(newVersion, fetchTimestamp);
    }

    /**
     * With a callback it bumps generation and marks the wait consumed, so any pending timer or
     * earlier HTTP reply has no effect; without one it bumps requestSeq. Prefetch state is
     * released in both cases. The token is built with allowRetry false, but fetchRoomToken ends
     * through onLbsUnavailable without using it for a request.
     */
    private RequestToken finishWithoutLbs(ChatRoomLinkHelper.RoomTokenCallback callback) {
        if (callback != null) {
            cancelBoundedWait();
            generation++;
            boundedWaitConsumed = true;
            boundedWaitTimedOut = false;
            overseasNoCache = false;
            boundedWaiting = false;
        } else {
            requestSeq++;
        }
        prefetching = false;
        releasePrefetchKey();
        int targetGeneration = callback == null ? requestSeq : generation;
        return new RequestToken(targetGeneration, callback == null, false, lbsIndex);
    }

    /**
     * Immutable; withLbsIndex gives a prefetch retry its own index, so its walk through the LBS
     * list never moves the shared lbsIndex used by callback requests.
     */
    private static final class RequestToken {
        // 首次请求为代际，预取请求为 requestSeq
        private final int generation;
        // 是否为无回调的预取请求
        private final boolean fromProvider;
        // 预取请求成功后是否允许写入缓存链接
        private final boolean allowRetry;
        // 发起请求时使用的 LBS 地址索引
        private final int lbsIndex;

        private RequestToken(int generation, boolean fromProvider, boolean allowRetry, int lbsIndex) {
            this.generation = generation;
            this.fromProvider = fromProvider;
            this.allowRetry = allowRetry;
            this.lbsIndex = lbsIndex;
        }

        private RequestToken withLbsIndex(int lbsIndex) {
            return new RequestToken(generation, fromProvider, allowRetry, lbsIndex);
        }
    }

    /**
     * 携带发起时代际的回调包装，用于识别过期回调。
     */
    private static final class GenerationCallback implements ChatRoomLinkHelper.RoomTokenCallback {

        /**
         * The generation of the request that created the wrapper, read by resolveGeneration;
         * onGetRoomToken only forwards to the wrapped callback.
         */
        private final int generation;
        private final ChatRoomLinkHelper.RoomTokenCallback callback;

        private GenerationCallback(int generation, ChatRoomLinkHelper.RoomTokenCallback callback) {
            this.generation = generation;
            this.callback = callback;
        }

        @Override
        public void onGetRoomToken(int code) {
            callback.onGetRoomToken(code);
        }
    }

    /**
     * Carries the network type and fetch time for the success log only.
     */
    private static final class FetchResult {

        private final int networkType;
        private final long fetchTimestamp;

        private FetchResult(int networkType, long fetchTimestamp) {
            this.networkType = networkType;
            this.fetchTimestamp = fetchTimestamp;
        }
    }

    /**
     * The single attempt is always reported, even for prefetches, but only a callback request gets
     * a finish report and a result, and nothing is delivered after shutdown.
     */
    private void onLbsUnavailable(int resCode, String errorMessage, ChatRoomLinkHelper.RoomTokenCallback callback) {
        reportLbsResult(null, resCode, errorMessage);
        if (callback == null) {
            return;
        }
        ChatRoomReportManager.getInstance().onLbsFinish(loginInfo.getRoomId(), resCode, ChatRoomLoginEvent.LinkSource.LBS, errorMessage);
        if (shutdown) {
            NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsUnavailable when shutdown");
            return;
        }
        callback.onGetRoomToken(resCode);
    }

    /**
     * LBS 请求失败时的轮询重试
     */
    private void onLbsFailed(ChatRoomLoginEvent.LinkSource lbsType, String lbsUrl, int resCode, String errorMessage, String response, ChatRoomLinkHelper.RoomTokenCallback callback, RequestToken requestToken) {
        boolean skipForStaleGeneration = false;
        boolean shouldFinishBootstrapWait = false;
        String nextLbsUrl = null;
        int nextLbsIndex = 0;
        int totalLbsCount = 0;
        synchronized (this) {
            if ((requestToken != null && requestToken.fromProvider && !isCurrentRequest(requestToken))
                    || (callback != null && !checkLbsCallbackLive(callback, requestToken, "onGetRoomTokenFromLbsFailed"))) {
                skipForStaleGeneration = true;
            } else {
                final int retryBaseIndex = requestToken != null && requestToken.fromProvider ? requestToken.lbsIndex : lbsIndex;
                NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed " + lbsType + " " + lbsUrl + " " + loginInfo + " " + resCode + " " + errorMessage + " " + retryBaseIndex);
                nextLbsIndex = retryBaseIndex + 1;
                if (requestToken == null || !requestToken.fromProvider) {
                    lbsIndex = nextLbsIndex;
                }
                List<String> chatRoomLbsList = ServerConfigs.getChatRoomLbsList();
                totalLbsCount = chatRoomLbsList == null ? 0 : chatRoomLbsList.size();
                if (totalLbsCount > 0 && nextLbsIndex < totalLbsCount) {
                    nextLbsUrl = chatRoomLbsList.get(nextLbsIndex);
                    if (requestToken != null && requestToken.fromProvider) {
                        requestToken = requestToken.withLbsIndex(nextLbsIndex);
                    }
                } else {
                    if (callback != null) {
                        boundedWaitConsumed = true;
                        boundedWaiting = false;
                        // The timer is cancelled only if it belongs to this request's generation,
                        // which leaves a newer request's timer alone.
                        cancelBoundedWaitFor(resolveGeneration(callback, requestToken));
                    }
                    prefetching = false;
                    releasePrefetchKey();
                    shouldFinishBootstrapWait = callback != null;
                }
            }
        }
        if (skipForStaleGeneration) {
            NimLog.d("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed skip late generation, " + loginInfo + ", lbsUrl=" + lbsUrl + ", resCode=" + resCode + ", errorMessage=" + errorMessage);
            reportLbsResult(response, resCode, errorMessage);
            return;
        }
        // The retry reuses the same callback and token, so the liveness checks keep applying at
        // the next URL.
        if (nextLbsUrl != null) {
            NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed retry next lbs: " + loginInfo + " " + nextLbsIndex + "/" + totalLbsCount);
            requestTokenByHttp(nextLbsUrl, callback, requestToken);
            return;
        }
        reportLbsResult(response, resCode, errorMessage);
        if (shouldFinishBootstrapWait) {
            ChatRoomReportManager.getInstance().onLbsFinish(loginInfo.getRoomId(), resCode, lbsType, lbsUrl + " " + errorMessage);
            if (shutdown) {
                NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed when shutdown");
                return;
            }
            callback.onGetRoomToken(resCode);
        }
    }

    /**
     * The success code means no error object; any other code builds one, with a null message
     * turned into an empty string.
     */
    private void reportLbsResult(String response, int resCode, String errorMessage) {
        V2ErrorImpl lbsError = null;
        if (resCode != V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
            lbsError = new V2ErrorImpl(resCode, errorMessage == null ? "" : errorMessage);
        }
        ChatroomNotificationCenter.onLbsSingleRequestRecord(linkCategory, response, lbsError);
    }

    /**
     * 清空默认兜底链接。
     */
    public synchronized void clearDefaultLinks() {
        if (defaultLinks.isEmpty()) {
            return;
        }
        defaultLinkCount = 0;
        defaultLinks.clear();
    }

    /**
     * Returns true without resolving again while any default link remains, so a reload happens
     * only after nextLink has drained the queue or clearDefaultLinks emptied it. Unavailable
     * results leave the queue untouched and return false.
     */
    public synchronized boolean loadDefaultLinks() {
        if (!defaultLinks.isEmpty()) {
            return true;
        }
        DefaultLinkResolver.Result result = DefaultLinkResolver.resolve(ChatRoomCacheKeys.getAppScope(loginInfo));
        if (!result.isAvailable()) {
            NimLog.e("V2RoomLinkLbs", "getLinkFromDefault skip, loginInfo=" + loginInfo
                    + ", source=" + result.getSource()
                    + ", region=" + result.getRegion()
                    + ", regionSource=" + result.getRegionSource()
                    + ", invalidLinkCount=" + result.getInvalidLinkCount()
                    + ", diagnostic=" + result.getDiagnostic());
            return false;
        }
        List<LinkAddress> linkAddress = result.getLinks();
        NimLog.d("V2RoomLinkLbs", "getLinkFromDefault success, loginInfo=" + loginInfo
                + ", source=" + result.getSource()
                + ", region=" + result.getRegion()
                + ", regionSource=" + result.getRegionSource()
                + ", invalidLinkCount=" + result.getInvalidLinkCount()
                + ", defaultLinkCount=" + linkAddress.size());
        defaultLinks.clear();
        defaultLinks.addAll(linkAddress);
        defaultLinkCount = defaultLinks.size();
        return true;
    }

    /**
     * 从 V2NIMChatroomLinkProvider 获取链接。
     */
    public boolean loadProviderLinks() {
        synchronized (this) {
            if (shutdown) {
                NimLog.d("V2RoomLinkLbs", "getLinkFromProvider ignored when shutdown");
                return false;
            }
            if (!providerLinks.isEmpty()) {
                providerIndex = 0;
                return true;
            }
        }
        List<String> linkAddress = null;
        int invalidCount = 0;
        List<LinkAddress> validLinks = new ArrayList<>();
        V2NIMChatroomLinkProvider linkProvider = loginInfo.getLoginOption().getLinkProvider();
        if (linkProvider != null) {
            try {
                // A throwing provider is logged and treated like one that returned no links.
                linkAddress = loginInfo.getLoginOption().getLinkProvider().getLinkAddress(loginInfo.getRoomId(), loginInfo.getAccountId());
            } catch (Throwable t) {
                NimLog.e("V2RoomLinkLbs", "getLinkAddress", t);
            }
            if (linkAddress != null) {
                // Empty strings and addresses that fail isValid are counted as invalid and only
                // logged.
                for (String address : linkAddress) {
                    if (TextUtils.isEmpty(address)) {
                        invalidCount++;
                        continue;
                    }
                    LinkAddress link = new LinkAddress(address);
                    if (link.isValid()) {
                        validLinks.add(link);
                    } else {
                        invalidCount++;
                    }
                }
                if (invalidCount > 0) {
                    NimLog.e("V2RoomLinkLbs", "getLinkFromProvider filter invalid links, loginInfo=" + loginInfo
                            + ", invalidCount=" + invalidCount
                            + ", validCount=" + validLinks.size());
                }
            }
        } else {
            NimLog.e("V2RoomLinkLbs", "getLinkFromProvider skip as getLinkProvider is null");
        }
        synchronized (this) {
            if (shutdown) {
                NimLog.d("V2RoomLinkLbs", "getLinkFromProvider result ignored when shutdown");
                return false;
            }
            if (!providerLinks.isEmpty()) {
                providerIndex = 0;
                return true;
            }
            if (validLinks.isEmpty()) {
                NimLog.d("V2RoomLinkLbs",
                        String.format("getLinkFromProvider isEmpty:%s", CollectionUtils.toLogString(linkAddress)));
                return false;
            }
            providerLinks.clear();
            providerLinks.addAll(validLinks);
            providerIndex = 0;
            return true;
        }
    }

    /**
     * 兼容路径下返回一个可用缓存链接，并在过期或即将耗尽时辅助触发预取。
     */
    public synchronized LinkAddress nextCachedLink(boolean fetchNewIfTTLExpired) {
        if (cachedLinks.isEmpty()) {
            return null;
        }
        return selectCachedLink(fetchNewIfTTLExpired);
    }

    /**
     * 返回一个可用链接（provider 优先，其次 default 兜底）。
     */
    public synchronized LinkAddress nextLink() {
        if (!providerLinks.isEmpty()) {
            return nextProviderLink();
        }
        if (defaultLinks.isEmpty()) {
            return null;
        }
        reportLinks(new ArrayList<>(defaultLinks));
        LinkAddress linkAddress = defaultLinks.poll();
        NimLog.d("V2RoomLinkLbs", "popLinkAddress from default link, loginInfo=" + loginInfo);
        return linkAddress;
    }

    /**
     * Wraps the cursor before reading; example with 2 links: picks go 0, 1, 0, 1.
     */
    private LinkAddress nextProviderLink() {
        reportLinks(providerLinks);
        if (providerIndex >= providerLinks.size()) {
            providerIndex = 0;
        }
        return providerLinks.get(providerIndex++);
    }

    /**
     * Tries at most size entries starting from the cursor and skips ones isLinkAllowed rejects,
     * returning null if all are rejected. A prefetch is requested when TTL has expired or the pick
     * is the last index. Example: size 3 with the cursor at 2 gives consumeIndex 2, which is at
     * least 2, so a prefetch starts and the next call wraps to 0.
     */
    private LinkAddress selectCachedLink(boolean fetchNewIfTTLExpired) {
        reportLinks(cachedLinks);
        int size = cachedLinks.size();
        for (int i = 0; i < size; i++) {
            if (cachedIndex >= size) {
                cachedIndex = 0;
            }
            int consumeIndex = cachedIndex++;
            LinkAddress linkAddress = cachedLinks.get(consumeIndex);
            if (!isLinkAllowed(linkAddress)) {
                continue;
            }

            if (fetchNewIfTTLExpired) {
                long now = System.currentTimeMillis();
                // Example: snapshotTime 1000, ttlMs 600000 and now 700000 gives 699000 > 600000,
                // so the TTL has expired. With snapshotTime still 0, any current wall-clock time
                // counts as expired.
                boolean ttlExpired = now - this.snapshotTime > this.ttlMs;
                if (ttlExpired) {
                    NimLog.d("V2RoomLinkLbs", "TTL expired: " + now + " - " + this.snapshotTime + " > " + this.ttlMs);
                }

                boolean listExhausted = consumeIndex >= size - 1;
                // Only room-derived links with caching enabled trigger prefetch; links applied
                // from the app-key snapshot or cleared by clearCachedLinks do not.
                if (loginInfo != null && loginInfo.isLbsCacheEnabled() && this.useRoomSnapshot && (ttlExpired || listExhausted)) {
                    prefetchLinks("Prefetching new addresses: " + loginInfo + " " + consumeIndex + " " + size);
                }
            }
            return linkAddress;
        }
        NimLog.e("V2RoomLinkLbs", "popCachedLinkAddressLocked no consumable LBS address, loginInfo=" + loginInfo);
        return null;
    }

    /**
     * Non-QUIC links always pass; QUIC links pass only when isQuicEnabled returns true.
     */
    private boolean isLinkAllowed(LinkAddress linkAddress) {
        if (linkAddress.getType() != LinkAddress.LinkType.QUIC || isQuicEnabled()) {
            return true;
        }
        NimLog.e("V2RoomLinkLbs", "skip QUIC LBS address because V2 QUIC capability is disabled, loginInfo=" + loginInfo);
        return false;
    }

    /**
     * Returns a constant false, so every QUIC link is skipped by isLinkAllowed.
     */
    static boolean isQuicEnabled() {
        return false;
    }

    /**
     * 清空缓存链接。
     */
    public synchronized void clearCachedLinks() {
        cachedLinks.clear();
        cachedIndex = 0;
        useRoomSnapshot = false;
    }

    /**
     * 清空 provider 链接。
     */
    public synchronized void clearProviderLinks() {
        providerLinks.clear();
        providerIndex = 0;
    }

    /**
     * 获取缓存链接数量。
     */
    public synchronized int getCachedLinkCount() {
        return cachedLinks.size();
    }

    /**
     * 获取默认链接数量。
     */
    public synchronized int getDefaultLinkCount() {
        return defaultLinkCount;
    }

    /**
     * Runs from the constructor and, unlike tryRestoreSnapshot, applies any usable snapshot
     * without comparing timestamps.
     */
    private synchronized void restoreFromSnapshot() {
        RestoredSnapshot restoredSnapshot = loadSnapshot();
        if (restoredSnapshot == null) {
            return;
        }
        applySnapshot(restoredSnapshot);
    }

    /**
     * Two guards: the per-instance flag and the process-wide key. An empty key always acquires, so
     * such rooms get no collapsing across instances, yet prefetchKeyHeld is still set and later
     * released safely. The flags are set before fetchRoomToken(null), which takes the prefetch
     * branch.
     */
    private void prefetchLinks(String reason) {
        if (prefetching) {
            return;
        }
        String prefetchKey = buildPrefetchKey();
        if (!tryAcquirePrefetchKey(prefetchKey)) {
            NimLog.d("V2RoomLinkLbs", "prefetch collapsed, key=" + prefetchKey + ", " + loginInfo);
            return;
        }
        prefetching = true;
        prefetchKeyHeld = true;
        NimLog.d("V2RoomLinkLbs", reason);
        // 预取路径：以无回调方式发起 LBS 请求
        fetchRoomToken(null, loginInfo);
    }

    /**
     * The room snapshot and the app-level snapshot are written with the same fetch time and
     * network type under the same app scope.
     */
    private void saveLbsResult(ChatRoomLbsResponse lbsInfo, long fetchTimestamp, int newVersion) {
        String from = ChatRoomCacheKeys.getAppScope(loginInfo);
        ChatRoomLbsCache.saveCommonConfig(from, lbsInfo.getCommonConfig());
        ChatRoomLbsCache.saveRoomSnapshot(from, loginInfo.getRoomId(), lbsInfo, fetchTimestamp, newVersion);
        ChatRoomLbsCache.saveAppSnapshot(from, lbsInfo, fetchTimestamp, newVersion);
    }

    /**
     * Passes the candidate list to the report manager under the room id before a link is picked.
     */
    private void reportLinks(List<LinkAddress> links) {
        ChatRoomReportManager.getInstance().onLinkAddresses(loginInfo.getRoomId(), links);
    }

    /**
     * 释放 LBS 资源。
     */
    public void shutdown() {
        synchronized (this) {
            this.shutdown = true;
            cancelBoundedWait();
            generation++;
            requestSeq++;
            boundedWaitConsumed = true;
            boundedWaiting = false;
            prefetching = false;
            releasePrefetchKey();
        }
    }

    /**
     * The contains check and the add happen under one lock, so two instances cannot both acquire
     * the same key. An empty key is always allowed.
     */
    private static boolean tryAcquirePrefetchKey(String prefetchKey) {
        if (TextUtils.isEmpty(prefetchKey)) {
            return true;
        }
        synchronized (prefetchKeys) {
            if (prefetchKeys.contains(prefetchKey)) {
                return false;
            }
            prefetchKeys.add(prefetchKey);
            return true;
        }
    }

    /**
     * The key is rebuilt from loginInfo instead of being stored, so it matches the one acquired
     * only while the app scope and room id are unchanged.
     */
    private void releasePrefetchKey() {
        if (!prefetchKeyHeld) {
            return;
        }
        prefetchKeyHeld = false;
        String prefetchKey = buildPrefetchKey();
        if (TextUtils.isEmpty(prefetchKey)) {
            return;
        }
        synchronized (prefetchKeys) {
            prefetchKeys.remove(prefetchKey);
        }
    }

    /**
     * Example: app scope a1 and room r9 give a1:r9; if either is empty the key is empty and
     * prefetch collapsing is skipped.
     */
    private String buildPrefetchKey() {
        String app = ChatRoomCacheKeys.getAppScope(loginInfo);
        String id = loginInfo.getRoomId();
        if (TextUtils.isEmpty(app) || TextUtils.isEmpty(id)) {
            return "";
        }
        return app + ":" + id;
    }

}
