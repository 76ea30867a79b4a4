/*
 * A static registry of conversation listeners, with notifiers for sync start, finish and failure,
 * conversation create, delete and change, unread counts, and read time updates. Each notifier
 * first returns silently unless NimConfig reports the SDK is initialized and notifications are
 * enabled, then logs. It then posts one task to CallbackDispatcher, which loops over the listener
 * set, so listener calls happen inside that task. The notifiers check their arguments unevenly.
 * Created, deleted and changed drop null or empty input before anything is posted, and the others
 * forward their values unchecked.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.callback.CallbackDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationListener;
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversation;
import com.netease.nimlib.sdk.v2.conversation.params.V2NIMConversationFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConversationNotificationCenter {
    /**
     * Copy-on-write means duplicate registrations are ignored and each dispatch loop sees a
     * snapshot, so a listener that removes itself inside a callback does not disturb the current
     * loop.
     */
    private final static CopyOnWriteArraySet<V2NIMConversationListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMConversationListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMConversationListener listener) {
        return listeners.remove(listener);
    }

    public static void notifySyncStarted() {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        NimLog.info("V2NIMConversationNotificationCenter", "onSyncStarted");
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onSyncStarted();
            }
        });
    }

    public static void notifySyncFinished() {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        NimLog.info("V2NIMConversationNotificationCenter", "onSyncFinished");
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onSyncFinished();
            }
        });
    }

    /**
     * The error is forwarded as given; a null error is not filtered and reaches listeners as null.
     */
    public static void notifySyncFailed(final V2NIMError error) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        NimLog.info("V2NIMConversationNotificationCenter", "onSyncFailed, error: " + error);
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onSyncFailed(error);
            }
        });
    }

    public static void notifyConversationCreated(final V2NIMConversation conversation) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        // Unlike the group notifier, this checks for null before logging and emits a warning
        // instead of an info line.
        if (conversation == null) {
            NimLog.warn("V2NIMConversationNotificationCenter", "onConversationCreated, conversation is null");
            return;
        }
        NimLog.info("V2NIMConversationNotificationCenter", "onConversationCreated, conversation: " + conversation);
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onConversationCreated(conversation);
            }
        });
    }

    public static void notifyConversationDeleted(final List<String> conversationIds) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        // An empty or null id list returns before logging, so no log line shows the skipped event.
        if (CollectionUtils.isEmpty(conversationIds)) {
            return;
        }
        NimLog.info("V2NIMConversationNotificationCenter", "onConversationDeleted, conversationIds: " + conversationIds);
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onConversationDeleted(conversationIds);
            }
        });
    }

    public static void notifyConversationChanged(final List<V2NIMConversation> conversationList) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        if (CollectionUtils.isEmpty(conversationList)) {
            return;
        }
        NimLog.info("V2NIMConversationNotificationCenter", "onConversationChanged start");
        NimLog.info("V2NIMConversationNotificationCenter", "onConversationChanged, conversationList.size: " + conversationList.size());
        // Every conversation is written at verbose level before dispatch. For a list of 200, that
        // is 200 verbose lines plus three info lines.
        for (V2NIMConversation c : conversationList) {
            NimLog.verbose("V2NIMConversationNotificationCenter", "onConversationChanged, conversation = " + c);
        }
        NimLog.info("V2NIMConversationNotificationCenter", "onConversationChanged end");
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                // Every listener gets the same list instance, so a listener that changes it
                // affects the listeners after it.
                l.onConversationChanged(conversationList);
            }
        });
    }

    public static void notifyTotalUnreadCountChanged(final int unreadCount) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        // No range check is made, so 0 and any other int, negative included, are forwarded.
        NimLog.info("V2NIMConversationNotificationCenter", "onTotalUnreadCountChanged, unreadCount: " + unreadCount);
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onTotalUnreadCountChanged(unreadCount);
            }
        });
    }

    public static void notifyUnreadCountChangedByFilter(final V2NIMConversationFilter filter, final int unreadCount) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        // The filter is passed through unchecked and may be null.
        NimLog.info("V2NIMConversationNotificationCenter", "onUnreadCountChangedByFilter, filter: " + filter + ", unreadCount: " + unreadCount);
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onUnreadCountChangedByFilter(filter, unreadCount);
            }
        });
    }

    public static void notifyConversationReadTimeUpdated(final String conversationId, final long readTime) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        // conversationId is not checked for null or empty, unlike the group id in the group
        // notifier.
        NimLog.info("V2NIMConversationNotificationCenter", "onConversationReadTimeUpdated, conversationId: " + conversationId + ", readTime: " + readTime);
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationListener l : listeners) {
                l.onConversationReadTimeUpdated(conversationId, readTime);
            }
        });
    }
}
