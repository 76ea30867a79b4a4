/*
 * Delivers subscribed users' online-status changes to registered subscribe listeners via
 * ListenerDispatcher.post; the static listener set is its only state.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.dispatch.ListenerDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.subscription.V2NIMSubscribeListener;
import com.netease.nimlib.sdk.v2.subscription.model.V2NIMUserStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SubscriptionNotificationCenter {
    /**
     * Duplicate registrations return false from add and leave one entry.
     */
    private static final CopyOnWriteArraySet<V2NIMSubscribeListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMSubscribeListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMSubscribeListener listener) {
        return listeners.remove(listener);
    }

    /**
     * 订阅者在线状态回调通知
     */
    public static void notifyUserStatusChanged(List<V2NIMUserStatus> userStatusList) {
        // Logging precedes the guard, so a null or empty list is written to the debug log and then
        // dropped.
        NimLog.debug("V2NIMSubscriptionNotificationCenter", "onUserStatusChanged, userStatusList: " + userStatusList);

        if (userStatusList == null || userStatusList.isEmpty()) return;

        ListenerDispatcher.post(() -> {
            for (V2NIMSubscribeListener listener : listeners) {
                // Every listener receives the same list reference the caller passed.
                listener.onUserStatusChanged(userStatusList);
            }
        });
    }

}
