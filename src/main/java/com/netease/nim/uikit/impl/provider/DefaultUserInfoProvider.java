/*
 * Caches SessionListBean profiles by imCode and serves them as UserInfo or through callbacks. On a
 * miss it asks SessionApiRepository for the session list of that one account. Concurrent requests
 * for the same account share one network call, through a pending map of waiting callbacks. A
 * successful fetch caches every bean returned, answers all waiters on the main thread and then
 * notifies UserInfoObservable.
 */
package com.netease.nim.uikit.impl.provider;

import android.text.TextUtils;

import com.ixtavan.tata.message.data.repo.SessionApiRepository;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.data.vo.SessionListRequest;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * UIKit 默认的用户资料提供者：资料按 imCode 从后台会话列表接口取得并缓存在内存中，
 * 取到新资料后通知 UserInfoObservable。
 */
public class DefaultUserInfoProvider {

    /**
     * Keyed by each bean's imCode, and filled with every bean in a response, not only the one
     * requested.
     */
    private final Map<String, SessionListBean> cache = new ConcurrentHashMap<>();
    /**
     * A key's presence means a request for that account is in flight; its list holds the callbacks
     * waiting for it.
     */
    private final Map<String, List<SimpleCallback<? super SessionListBean>>> pending = new ConcurrentHashMap<>();

    /**
     * 同步取缓存中的资料；没有时返回 null 并在后台去取。
     */
    public UserInfo getUserInfo(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        SessionListBean bean = cache.get(account);
        if (bean == null) {
            fetch(account, null);
        }
        return bean;
    }

    /**
     * 取资料：有缓存时立即回调，否则取到后回调。
     */
    public void getUserInfo(String account, SimpleCallback<? super SessionListBean> callback) {
        SessionListBean bean = TextUtils.isEmpty(account) ? null : cache.get(account);
        if (bean != null || TextUtils.isEmpty(account)) {
            if (callback != null) {
                // An empty account gives (false, null, -1), and a cached bean gives (true, bean,
                // 200).
                callback.onResult(bean != null, bean, bean != null ? 200 : -1);
            }
            return;
        }
        fetch(account, callback);
    }

    /**
     * 总是从后台重新取资料，取到后回调并更新缓存。
     */
    public void getUserInfoAsync(String account, SimpleCallback<? super SessionListBean> callback) {
        if (TextUtils.isEmpty(account)) {
            if (callback != null) {
                callback.onResult(false, null, -1);
            }
            return;
        }
        // Skips the cache, but if a fetch for this account is already pending, the callback joins
        // it instead of starting a new request.
        fetch(account, callback);
    }

    public void clear() {
        cache.clear();
    }

    private void fetch(final String account, SimpleCallback<? super SessionListBean> callback) {
        // The check and the put happen under one lock, so two callers for the same account start
        // only one request. The list is registered even without a callback, so later callers can
        // join it.
        synchronized (pending) {
            List<SimpleCallback<? super SessionListBean>> waiting = pending.get(account);
            if (waiting != null) {
                if (callback != null) {
                    waiting.add(callback);
                }
                return;
            }
            waiting = new ArrayList<>();
            if (callback != null) {
                waiting.add(callback);
            }
            pending.put(account, waiting);
        }
        // The request runs on the IO scheduler, and its results, callbacks and notifications are
        // delivered on the Android main thread.
        SessionApiRepository.Companion.getInstance()
                .getSessionList(new SessionListRequest(Collections.singletonList(account)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    SessionListBean found = null;
                    for (SessionListBean bean : list) {
                        cache.put(bean.getImCode(), bean);
                        if (account.equals(bean.getImCode())) {
                            found = bean;
                        }
                    }
                    // The code is 404 when the response lacks the account. Waiters are answered
                    // before observers are told. On an error every waiter gets (false, null, -1)
                    // and the cache is left unchanged.
                    done(account, found, found != null ? 200 : 404);
                    if (found != null) {
                        NimUIKitImpl.getUserInfoObservable().notifyUserInfoChanged(Collections.singletonList(account));
                    }
                }, throwable -> done(account, null, -1));
    }

    private void done(String account, SessionListBean bean, int code) {
        List<SimpleCallback<? super SessionListBean>> waiting;
        synchronized (pending) {
            // Removed under the lock, so a fetch started after this point begins a fresh request.
            // The callbacks then run outside the lock.
            waiting = pending.remove(account);
        }
        if (waiting == null) {
            return;
        }
        for (SimpleCallback<? super SessionListBean> cb : waiting) {
            cb.onResult(bean != null, bean, code);
        }
    }
}
