/*
 * Fans local-conversation events out to the listeners registered here, and before posting keeps
 * V2LocalConversationCacheHelper in step with each event. The static listeners set is the only
 * state here. Each notify method logs, may update the cache, then passes ListenerDispatcher.post a
 * task that loops over the set and calls the matching callback. Sync start sets the cache's
 * refresh-paused flag and sync finish or failure clears it, so the three sync methods bracket a
 * sync.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.dispatch.ListenerDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.CollectionUtil;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.conversation.V2NIMLocalConversationListener;
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMLocalConversation;
import com.netease.nimlib.sdk.v2.conversation.params.V2NIMLocalConversationFilter;
import com.netease.nimlib.v2.conversation.cache.V2LocalConversationCacheHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 类说明：本地会话通知中心
 */
public class LocalConversationNotificationCenter {
    private static final String TAG = "V2NIMLocalConversationNotificationCenter";

    /**
     * Shared by all static methods. A CopyOnWriteArraySet keeps one entry per equal listener, and
     * each dispatch loop walks a snapshot taken when it starts, so listeners may be added or
     * removed during a callback.
     */
    private static final CopyOnWriteArraySet<V2NIMLocalConversationListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMLocalConversationListener listener) {
        // Returns false when an equal listener is already registered, leaving the set unchanged.
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMLocalConversationListener listener) {
        return listeners.remove(listener);
    }

    public static void notifySyncStarted() {
        NimLog.debug(TAG, "onSyncStarted");

        // Set on the caller's thread before the listener task is posted, so the flag is already
        // set when the task is queued.
        V2LocalConversationCacheHelper.getInstance().setRefreshPaused(true);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onSyncStarted();
            }
        });
    }

    public static void notifySyncFinished() {
        NimLog.debug(TAG, "onSyncFinished");

        // Cleared before the refreshUnreadIfNotPaused call at the end of this method, so that call
        // runs after the flag set by notifySyncStarted has been lifted.
        V2LocalConversationCacheHelper.getInstance().setRefreshPaused(false);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onSyncFinished();
            }
        });

        // Runs on the caller's thread after the listener task has been handed to the dispatcher.
        V2LocalConversationCacheHelper.getInstance().refreshUnreadIfNotPaused();
    }

    public static void notifySyncFailed(V2NIMError error) {
        NimLog.debug(TAG, "onSyncFailed, error: " + error);

        // Also lifts the pause after a failed sync, but no refreshUnreadIfNotPaused call follows
        // here as it does in notifySyncFinished.
        V2LocalConversationCacheHelper.getInstance().setRefreshPaused(false);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onSyncFailed(error);
            }
        });
    }

    public static void notifyConversationCreated(final V2NIMLocalConversation conversation) {
        // A null conversation is logged and dropped before the cache is touched, so neither the
        // cache nor any listener sees it.
        if (conversation == null) {
            NimLog.warn(TAG, "onConversationCreated, conversation is null");
            return;
        }

        // The cache is updated before the task is posted, so it already holds the new
        // conversation's unread count when listeners are queued.
        V2LocalConversationCacheHelper.getInstance().updateUnreadCountByConversation(conversation);

        NimLog.debug(TAG, "onConversationCreated, conversation: " + conversation);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onConversationCreated(conversation);
            }
        });
    }

    public static void notifyConversationDeleted(final List<String> conversationIds) {
        // Null or empty id lists return with no log, cache change or dispatch.
        if (CollectionUtil.isEmpty(conversationIds)) {
            return;
        }

        // Removes the ids from the cache first; listeners then receive the same list reference the
        // caller passed.
        V2LocalConversationCacheHelper.getInstance().deleteConversations(conversationIds);

        NimLog.debug(TAG, "onConversationDeleted, conversationIds: " + conversationIds);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onConversationDeleted(conversationIds);
            }
        });
    }

    public static void notifyConversationChanged(List<V2NIMLocalConversation> conversations) {
        if (CollectionUtil.isEmpty(conversations)) {
            return;
        }

        V2LocalConversationCacheHelper.getInstance().updateUnreadCountByConversations(conversations);

        NimLog.debug(TAG, "onConversationChanged start");

        NimLog.debug(TAG, "onConversationChanged, conversationList.size: " + conversations.size());
        // Per-item details go to verbose level only: three conversations give one debug size line
        // reading 3 and three verbose lines.
        for (V2NIMLocalConversation conversation : conversations) {
            NimLog.verbose(TAG, "onConversationChanged, conversation = " + conversation);
        }

        NimLog.debug(TAG, "onConversationChanged end");

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onConversationChanged(conversations);
            }
        });
    }

    /**
     * No range check; the count is logged and forwarded as given.
     */
    public static void notifyTotalUnreadCountChanged(int unreadCount) {
        NimLog.debug(TAG, "onTotalUnreadCountChanged, unreadCount: " + unreadCount);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onTotalUnreadCountChanged(unreadCount);
            }
        });
    }

    /**
     * Neither filter nor count is validated; a null filter reaches listeners as null.
     */
    public static void notifyUnreadCountChangedByFilter(final V2NIMLocalConversationFilter filter, final int unreadCount) {
        NimLog.debug(TAG, "onUnreadCountChangedByFilter, filter: " + filter + ", unreadCount: " + unreadCount);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onUnreadCountChangedByFilter(filter, unreadCount);
            }
        });
    }

    /**
     * Unlike the conversation events, no cache work is done here; id and read time are forwarded
     * unchecked.
     */
    public static void notifyConversationReadTimeUpdated(final String conversationId, final long readTime) {
        NimLog.debug(TAG, "onConversationReadTimeUpdated, conversationId: " + conversationId + ", readTime: " + readTime);

        ListenerDispatcher.post(() -> {
            for (V2NIMLocalConversationListener listener : listeners) {
                listener.onConversationReadTimeUpdated(conversationId, readTime);
            }
        });
    }
}
