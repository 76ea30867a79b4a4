/*
 * Serves NOS upload addresses per UploadKey from two cache levels: a concurrent in-memory map,
 * backed by SharedPreferences through UploadLbsStorage. When an entry is missing or past its TTL,
 * it refreshes the entry from the LBS endpoint. getUploadAddresses posts that refresh to a Handler
 * and waits at most timeoutMillis, while refresh runs it on the calling thread. Both share one
 * RefreshState per key, so concurrent callers wait on the same latch instead of sending a second
 * request. refreshFromLbs writes LBS data to the cache only after a successful parse, and
 * lowerAddressPriority rewrites the stored order after an upload failure. The public query and
 * update methods catch Throwable, log it and fall back to an empty list, an empty cache, 0, the
 * default config, or nothing.
 */
package com.netease.nimlib.net.nos.lbs;

import android.content.Context;
import android.os.Handler;

import com.netease.nimlib.config.ServerAddresses;
import com.netease.nimlib.log.NimLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 管理 IM NOS 上传地址的读取、刷新和运行期降级。
 *
 * <p>调用方通过 {@link #getUploadAddresses(Context, UploadRequest)} 获取上传地址。
 * 只有 LBS 响应成功时才会写入新的缓存；请求或解析失败不会覆盖现有缓存。</p>
 *
 * <p>当前单例内的刷新策略是同一个 {@link UploadKey} 同时只允许一个 LBS 刷新：
 * 调用端会等待运行中的刷新结果；{@link #lowerAddressPriority(Context, UploadRequest, UploadAddress)}
 * 也会等待运行中的刷新，如果仍未完成则跳过降级。</p>
 */
public class NosLbsManager {
    /**
     * Latest entry per key, filled lazily from storage; expired entries are not removed, so
     * getLastRefreshTime and getRuntimeConfig still read them.
     */
    private final Map<UploadKey, UploadCache> cache = new ConcurrentHashMap<>();
    /**
     * The RefreshState of the refresh in flight for each key; finishRefresh removes it when that
     * refresh ends, so the next refresh gets a new state.
     */
    private final Map<UploadKey, RefreshState> refreshStates = new ConcurrentHashMap<>();
    private final UploadLbsStorage storage;
    private final LbsClient requester;
    private final Clock clock;
    private final long defaultTtlMillis;
    /**
     * Clamped to at least 0 by the constructor; with 0, getUploadAddresses returns an empty list
     * at once if the refresh it started has not already finished.
     */
    private final long timeoutMillis;
    private final RunnablePoster poster;
    /**
     * Built at class load with the no-argument constructor, so it uses wall-clock time, the
     * default TTL and the Handler from HandlerProvider.
     */
    private static final NosLbsManager instance = new NosLbsManager();

    /** 用于缓存有效期判断的时钟。 */
    public interface Clock {
        long now();
    }

    public static NosLbsManager getInstance() {
        return instance;
    }

    public NosLbsManager() {
        // Cache ages use System.currentTimeMillis(), and 30 * 60 * 1000 = 1,800,000 ms is the TTL
        // used when a cached config gives none.
        this(new UploadLbsStorage(), new DefaultLbsClient(), new Clock() {
            @Override
            public long now() {
                return System.currentTimeMillis();
            }
        }, 30 * 60 * 1000L);
    }

    public NosLbsManager(UploadLbsStorage storage, LbsClient requester, Clock clock, long defaultTtlMillis) {
        this(storage, requester, clock, defaultTtlMillis, UploadLbsWait.getMaxWaitMillis());
    }

    public NosLbsManager(UploadLbsStorage storage, LbsClient requester, Clock clock, long defaultTtlMillis, long timeoutMillis) {
        // Async refreshes run as Runnables posted to the Handler from HandlerProvider.
        this(storage, requester, clock, defaultTtlMillis, timeoutMillis,
                new HandlerPoster(com.netease.nimlib.thread.handler.HandlerProvider.getInstance().getHandler()));
    }

    NosLbsManager(UploadLbsStorage storage, LbsClient requester, Clock clock, long defaultTtlMillis, long timeoutMillis, RunnablePoster poster) {
        this.storage = storage;
        this.requester = requester;
        this.clock = clock;
        this.defaultTtlMillis = defaultTtlMillis;
        // A negative value would reach the unbounded latch wait in RefreshState.await, so raising
        // it to 0 keeps getUploadAddresses and lowerAddressPriority bounded.
        this.timeoutMillis = Math.max(0L, timeoutMillis);
        this.poster = poster;
    }

    /**
     * 获取当前上下文的上传地址列表。
     *
     * <p>有效缓存直接返回；没有缓存或缓存过期时异步触发 LBS 请求，并最多等待 timeoutMillis。
     * 成功时返回最新地址，失败或等待超时时返回空列表。请求失败不会清空旧缓存。</p>
     */
    public List<UploadAddress> getUploadAddresses(Context context, UploadRequest request) {
        try {
            return resolveUploadAddresses(context, request);
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "get IM NOS upload addresses failed, context=" + request, e);
            return Collections.emptyList();
        }
    }

    private List<UploadAddress> resolveUploadAddresses(Context context, UploadRequest request) {
        // Looks in memory, then in storage, and gives null when the entry is absent or past its
        // TTL.
        UploadCache uploadCache = loadValidCache(context, request);
        if (uploadCache != null) {
            NimLog.d("IMNosLbsManager", "get IM NOS upload addresses from cache, key=" + uploadCache
                    .getKey() + ", count=" + uploadCache.getAddresses().size() + ", lastSuccessfulRefreshTime=" + uploadCache.getLastRefreshTime());
            return uploadCache.getAddresses();
        }
        NimLog.d("IMNosLbsManager", "get IM NOS upload addresses from lbs async, context=" + request + ", maxWaitMillis=" + timeoutMillis);
        UploadKey key = request.getKey();
        RefreshState state = getRefreshState(key);
        // 在 Handler 线程上刷新，当前线程最多等待 timeoutMillis。
        startAsyncRefresh(context, request, key, state);
        // A refresh that finishes within the wait hands back its result. A timeout or failure
        // yields an empty cache and so an empty list, while the posted refresh keeps running and
        // still fills the cache for later calls.
        return awaitRefreshTimeout(key, state, timeoutMillis).getAddresses();
    }

    /** 主动刷新并返回刷新后的缓存结果。 */
    public UploadCache refresh(Context context, UploadRequest request) {
        try {
            return refreshOrWait(context, request);
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "refresh IM NOS LBS failed, context=" + request, e);
            // keyOf is used in case request.getKey() is what threw.
            return emptyCache(keyOf(request));
        }
    }

    private UploadCache refreshOrWait(Context context, UploadRequest request) {
        UploadKey key = request.getKey();
        RefreshState state = getRefreshState(key);
        // If another caller already runs a refresh for this key, this waits for it with no time
        // limit and returns its result; otherwise the request runs on this thread.
        if (!state.tryStart()) {
            NimLog.d("IMNosLbsManager", "wait running IM NOS LBS refresh, key=" + key);
            return awaitRefresh(key, state);
        }
        return refreshFromLbs(context, request, key, state);
    }

    /** 获取缓存中记录的最近一次成功刷新时间；无缓存时返回 0。 */
    public long getLastRefreshTime(Context context, UploadRequest request) {
        try {
            return loadLastRefreshTime(context, request);
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "get last successful IM NOS LBS refresh time failed, context=" + request, e);
            return 0L;
        }
    }

    private long loadLastRefreshTime(Context context, UploadRequest request) {
        UploadKey key = request.getKey();
        // Reads the entry whether or not it has expired, copying a stored entry into memory.
        UploadCache uploadCache = cache.get(key);
        if (uploadCache == null) {
            uploadCache = storage.load(context, key);
            if (uploadCache != null) {
                cache.put(key, uploadCache);
            }
        }
        return uploadCache == null ? 0L : uploadCache.getLastRefreshTime();
    }

    public UploadConfig getRuntimeConfig(Context context, UploadRequest request) {
        try {
            return loadRuntimeConfig(context, request);
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "get IM NOS LBS runtime config failed, context=" + request, e);
            return UploadConfig.defaults();
        }
    }

    private UploadConfig loadRuntimeConfig(Context context, UploadRequest request) {
        UploadKey key = request.getKey();
        UploadCache uploadCache = cache.get(key);
        if (uploadCache == null) {
            uploadCache = storage.load(context, key);
            if (uploadCache != null) {
                cache.put(key, uploadCache);
            }
        }
        // Expiry is not checked here either, so an expired entry's config is still returned.
        if (uploadCache == null) {
            return UploadConfig.defaults();
        }
        return uploadCache.getConfig();
    }

    /**
     * 降低失败地址在缓存地址列表中的优先级，并写回内存缓存和持久化存储。
     *
     * <p>刷新仍在运行或缓存为空时跳过。</p>
     */
    public void lowerAddressPriority(Context context, UploadRequest request, UploadAddress failedAddress) {
        try {
            demoteAddress(context, request, failedAddress);
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "lower IM NOS upload address priority failed, context=" + request
                    + ", failedAddress=" + failedAddress, e);
        }
    }

    private void demoteAddress(Context context, UploadRequest request, UploadAddress failedAddress) {
        UploadKey key = request.getKey();
        RefreshState state = getRefreshState(key);
        if (state.isRunning()) {
            // 等待运行中的 LBS 刷新完成后再降级；超时则在下面跳过。
            NimLog.d("IMNosLbsManager", "wait running IM NOS LBS refresh before lower priority, key=" + key
                    + ", failedAddress=" + failedAddress + ", timeoutMillis=" + timeoutMillis);
            awaitRefreshTimeout(key, state, timeoutMillis);
        }

        // Holding the state's monitor blocks tryStart and finish on this state object until the
        // demotion ends, so it cannot begin a new refresh in between.
        synchronized (state) {
            if (state.isRunning()) {
                NimLog.e("IMNosLbsManager", "skip lower IM NOS upload address priority, refresh still running, key=" + key
                        + ", failedAddress=" + failedAddress);
                return;
            }
            UploadCache uploadCache = cache.get(key);
            if (uploadCache == null) {
                // A stored entry is used without being put into memory.
                uploadCache = storage.load(context, key);
            }
            if (uploadCache == null || uploadCache.getAddresses().isEmpty()) {
                NimLog.d("IMNosLbsManager", "skip lower IM NOS upload address priority, cache empty, key=" + key
                        + ", failedAddress=" + failedAddress);
                return;
            }
            // AddressPrioritizer decides the new order. The copy keeps the old config and last
            // refresh time, so a demotion does not extend the entry's TTL.
            List<UploadAddress> addresses = AddressPrioritizer.lowerPriority(uploadCache.getAddresses(), failedAddress);
            UploadCache loweredCache = new UploadCache(key, addresses, uploadCache.getConfig(), uploadCache.getLastRefreshTime());
            // refreshFromLbs holds this same lock while writing, so a refresh result and a
            // demotion never interleave between the memory put and the storage save.
            synchronized (cache) {
                UploadCache currentCache = cache.get(key);
                // Compared by identity, so any other entry wins, such as one written by a refresh
                // running under a newly created state for this key.
                if (currentCache != null && currentCache != uploadCache) {
                    // 等待过程中如果已有新缓存写入，不能用旧快照覆盖，避免丢失最新地址或配置。
                    NimLog.d("IMNosLbsManager", "skip lower IM NOS upload address priority, cache changed, key=" + key
                            + ", failedAddress=" + failedAddress);
                    return;
                }
                cache.put(key, loweredCache);
                storage.save(context, loweredCache);
            }
            NimLog.d("IMNosLbsManager", "lower IM NOS upload address priority, key=" + key
                    + ", failedAddress=" + failedAddress + ", addressCount=" + addresses.size());
        }
    }

    /** 读取有效缓存；缓存不存在或已过期时返回 null。 */
    private UploadCache loadValidCache(Context context, UploadRequest request) {
        return loadValidCacheByKey(context, request.getKey());
    }

    private UploadCache loadValidCacheByKey(Context context, UploadKey key) {
        UploadCache uploadCache = cache.get(key);
        if (uploadCache == null) {
            uploadCache = storage.load(context, key);
            if (uploadCache != null) {
                cache.put(key, uploadCache);
            }
        }
        if (uploadCache == null) {
            return null;
        }
        // isValid gets the clock's current time and the TTL from getCacheTtl. An expired entry is
        // logged and left in memory, and the null makes the caller refresh.
        if (uploadCache.isValid(clock.now(), getCacheTtl(uploadCache))) {
            return uploadCache;
        }
        NimLog.d("IMNosLbsManager", "IM NOS upload cache expired, key=" + key + ", addressCount="
                + uploadCache.getAddresses().size() + ", lastSuccessfulRefreshTime=" + uploadCache.getLastRefreshTime()
                + ", ttlMillis=" + getCacheTtl(uploadCache));
        return null;
    }

    private long getCacheTtl(UploadCache uploadCache) {
        long ttl = uploadCache.getConfig().getCacheTtlMillis();
        // A config TTL of 0 or less is replaced, e.g. a cached TTL of 0 becomes defaultTtlMillis,
        // 1,800,000 ms with the no-argument constructor.
        return ttl <= 0L ? defaultTtlMillis : ttl;
    }

    private RefreshState getRefreshState(UploadKey key) {
        // Get-then-put runs under the lock finishRefresh also takes for its removal, so two
        // callers for one key get the same state object.
        synchronized (refreshStates) {
            RefreshState state = refreshStates.get(key);
            if (state == null) {
                state = new RefreshState();
                refreshStates.put(key, state);
            }
            return state;
        }
    }

    private UploadCache awaitRefresh(UploadKey key, RefreshState state) {
        // A negative timeout makes RefreshState.await wait with no limit.
        return awaitRefreshTimeout(key, state, -1L);
    }

    /** 同一 key 如果已有刷新任务在运行，等待其完成并复用同一个缓存结果。 */
    private UploadCache awaitRefreshTimeout(UploadKey key, RefreshState state, long timeoutMillis) {
        UploadCache uploadCache = state.await(key, timeoutMillis);
        // These branches only log: a delivered result, a wait that timed out while the refresh
        // still runs, or a refresh that ended without a result; the cache from await is returned
        // in every case.
        if (uploadCache.isResultAvailable()) {
            NimLog.d("IMNosLbsManager", "reuse running IM NOS LBS refresh result, key=" + key
                    + ", addressCount=" + uploadCache.getAddresses().size());
        } else if (state.isRunning()) {
            NimLog.e("IMNosLbsManager", "wait running IM NOS LBS refresh timeout, key=" + key
                    + ", timeoutMillis=" + timeoutMillis);
        } else {
            NimLog.e("IMNosLbsManager", "running IM NOS LBS refresh finished without result, key=" + key);
        }
        return uploadCache;
    }

    private void startAsyncRefresh(final Context context, final UploadRequest request,
            final UploadKey key, final RefreshState state) {
        // A running refresh for this key is reused, so a concurrent caller does not post a second
        // request and just waits on the same state.
        if (!state.tryStart()) {
            NimLog.d("IMNosLbsManager", "reuse running async IM NOS LBS refresh, key=" + key);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refreshFromLbs(context, request, key, state);
            }
        };
        try {
            // If the Handler refuses the Runnable or posting throws, the state is finished here
            // with an empty cache. Otherwise it would stay running: timed waiters would time out
            // and refresh callers would block forever.
            if (!poster.post(runnable)) {
                NimLog.e("IMNosLbsManager", "post async IM NOS LBS refresh failed, key=" + key);
                finishRefresh(key, state, emptyCache(key));
            }
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "post async IM NOS LBS refresh error, key=" + key, e);
            finishRefresh(key, state, emptyCache(key));
        }
    }

    /** 请求 LBS、解析响应并按结果写入缓存或返回空缓存。 */
    private UploadCache refreshFromLbs(Context context, UploadRequest request, UploadKey key, RefreshState state) {
        UploadCache result = null;
        try {
            NimLog.d("IMNosLbsManager", "refresh IM NOS LBS start, endpoint=" + ServerAddresses.getNosLbsEndpoint() + ", context="
                    + request);
            // 15 * 1000L = 15,000 ms is passed as the request timeout. The call blocks whichever
            // thread runs this method: the Handler thread for async refreshes, the caller for
            // refresh.
            JSONObject response = requester.request(request, ServerAddresses.getNosLbsEndpoint(), 15 * 1000L);
            NimLog.d("IMNosLbsManager", "refresh IM NOS LBS raw response, key=" + key + ", response=" + response);
            UploadLbsResult lbsResult = UploadLbsParser.parse(response);
            NimLog.d("IMNosLbsManager", "refresh IM NOS LBS parsed result, key=" + key + ", result="
                    + lbsResult);
            // Only a successful parse replaces the cache; a failure leaves the old entry in memory
            // and storage. A success with no addresses still writes an entry with an empty list
            // and a new refresh time.
            if (lbsResult.isSuccess()) {
                result = new UploadCache(key, lbsResult.getAddresses(), lbsResult.getConfig(), clock.now());
                synchronized (cache) {
                    cache.put(key, result);
                    storage.save(context, result);
                }
                NimLog.d("IMNosLbsManager", "refresh IM NOS LBS success, key=" + key + ", addressCount="
                        + result.getAddresses().size() + ", bucketName=" + lbsResult.getBucketName()
                        + ", cacheTtlMillis=" + result.getConfig().getCacheTtlMillis()
                        + ", uploadTimeoutMillis=" + result.getConfig().getUploadTimeoutMillis());
            } else {
                NimLog.e("IMNosLbsManager", "refresh IM NOS LBS failed response, key=" + key
                        + ", bucketName=" + lbsResult.getBucketName());
            }
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "refresh failed, context=" + request, e);
        } finally {
            // Runs on every path, exceptions included, so waiters on this state are released;
            // failures hand them an empty cache.
            if (result == null) {
                result = emptyCache(key);
            }
            finishRefresh(key, state, result);
        }
        return result;
    }

    private void finishRefresh(UploadKey key, RefreshState state, UploadCache result) {
        try {
            synchronized (refreshStates) {
                state.finish(result);
                // Removes the mapping only if it still points to this state, so a state made for a
                // later refresh is not dropped.
                if (refreshStates.get(key) == state) {
                    refreshStates.remove(key);
                }
            }
        } catch (Throwable e) {
            NimLog.e("IMNosLbsManager", "finish IM NOS LBS refresh state failed, key=" + key, e);
        }
    }

    private static UploadCache emptyCache(UploadKey key) {
        return new UploadCache(key, Collections.<UploadAddress>emptyList(), 0L);
    }

    private static UploadKey keyOf(UploadRequest request) {
        try {
            return request.getKey();
        } catch (Throwable e) {
            // Falls back to UploadKey.of(null, null) so the error path in refresh still has a key
            // when the request or its key lookup fails.
            return UploadKey.of(null, null);
        }
    }

    /**
     * Rendezvous for one refresh: tryStart claims it, finish stores the result and opens the
     * latch, and await blocks on that latch. All fields are guarded by this object's monitor.
     */
    private static class RefreshState {
        private boolean running;
        private UploadCache result;
        private CountDownLatch latch;

        private synchronized boolean tryStart() {
            if (running) {
                return false;
            }
            running = true;
            // A new one-shot latch per run, since a CountDownLatch cannot be reset.
            latch = new CountDownLatch(1);
            return true;
        }

        private synchronized void finish(UploadCache result) {
            // The result stays readable after the latch opens, so awaiters that arrive when
            // running is already false still get it through resultOrEmpty.
            this.result = result;
            running = false;
            CountDownLatch current = latch;
            latch = null;
            if (current != null) {
                current.countDown();
            }
        }

        private UploadCache await(UploadKey key, long timeoutMillis) {
            CountDownLatch current;
            synchronized (this) {
                if (!running) {
                    return resultOrEmpty(key);
                }
                // A zero timeout means no waiting: an unfinished refresh gives an empty cache at
                // once.
                if (timeoutMillis == 0L) {
                    return emptyCache(key);
                }
                // The latch is read under the monitor but awaited outside it. Waiting while
                // holding the monitor would stop the synchronized finish from ever opening the
                // latch.
                current = latch;
            }
            if (current == null) {
                return resultOrEmpty(key);
            }
            try {
                boolean finished;
                // Positive waits are bounded; negative ones, from awaitRefresh, wait until finish
                // counts down.
                if (timeoutMillis > 0L) {
                    finished = current.await(timeoutMillis, TimeUnit.MILLISECONDS);
                } else {
                    current.await();
                    finished = true;
                }
                if (!finished) {
                    return emptyCache(key);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which await cleared by throwing, so code up the
                // stack still sees the interrupt.
                Thread.currentThread().interrupt();
                return emptyCache(key);
            }
            return resultOrEmpty(key);
        }

        private synchronized UploadCache resultOrEmpty(UploadKey key) {
            UploadCache current = result;
            return current != null ? current : emptyCache(key);
        }

        private synchronized boolean isRunning() {
            return running;
        }
    }

    /**
     * Lets the package-private constructor take something other than a Handler; startAsyncRefresh
     * treats false as a failed post.
     */
    interface RunnablePoster {
        boolean post(Runnable runnable);
    }

    private static class HandlerPoster implements RunnablePoster {
        private final Handler handler;

        private HandlerPoster(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean post(Runnable runnable) {
            // Handler.post returns false when the Runnable could not be queued, typically because
            // the Looper is quitting.
            return handler.post(runnable);
        }
    }
}
