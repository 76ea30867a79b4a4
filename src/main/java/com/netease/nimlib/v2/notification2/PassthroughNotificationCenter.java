/*
 * Forwards passthrough proxy notifications to registered listeners through ListenerDispatcher.post
 * after logging each one; the static set is the only state.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.dispatch.ListenerDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.passthrough.V2NIMPassthroughListener;
import com.netease.nimlib.sdk.v2.passthrough.model.V2NIMProxyNotify;

import java.util.concurrent.CopyOnWriteArraySet;

public class PassthroughNotificationCenter {

    /**
     * Duplicates are kept once, and each dispatch loop walks a snapshot taken when it starts.
     */
    private static final CopyOnWriteArraySet<V2NIMPassthroughListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMPassthroughListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMPassthroughListener listener) {
        return listeners.remove(listener);
    }

    /**
     * 代理消息通知回调
     */
    public static void notifyProxyNotify(V2NIMProxyNotify proxyNotify) {
        NimLog.debug("V2NIMPassthroughNotificationCenter", "onProxyNotify, proxyNotify: " + proxyNotify);
        // The debug log runs first, so a null notification is still logged before being dropped
        // without dispatch.
        if (proxyNotify == null) return;

        ListenerDispatcher.post(() -> {
            for (V2NIMPassthroughListener listener : listeners) {
                listener.onProxyNotify(proxyNotify);
            }
        });
    }
}
