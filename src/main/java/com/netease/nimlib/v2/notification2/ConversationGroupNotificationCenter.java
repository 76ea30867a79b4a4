/*
 * A static registry of conversation-group listeners, plus notifiers for groups created, deleted
 * and changed and for conversations added to or removed from a group. Every notifier runs the same
 * steps in order. It returns silently unless NimConfig reports the SDK is initialized and
 * notifications are enabled. It then logs and drops null or empty input. Only after that does it
 * post one task to CallbackDispatcher, which calls each listener. Because the listener set is
 * iterated inside the posted task, a listener registered after a notify call but before the task
 * runs still receives that event.
 */
package com.netease.nimlib.v2.notification2;

import android.text.TextUtils;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.callback.CallbackDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationGroupListener;
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversation;
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversationGroup;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConversationGroupNotificationCenter {
    private final static Set<V2NIMConversationGroupListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMConversationGroupListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMConversationGroupListener listener) {
        return listeners.remove(listener);
    }

    public static void notifyGroupCreated(final V2NIMConversationGroup group) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        // The log comes before the null check, so a null group is still logged and then dropped
        // without any listener call.
        NimLog.info("V2NIMConversationGroupNotificationCenter", "onConversationGroupCreated, conversationGroup: " + group);
        if (group == null) return;
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationGroupListener l : listeners) {
                l.onConversationGroupCreated(group);
            }
        });
    }

    public static void notifyGroupDeleted(final String groupId) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        NimLog.info("V2NIMConversationGroupNotificationCenter", "onConversationGroupDeleted, groupId: " + groupId);
        // TextUtils.isEmpty treats both null and "" as empty, so neither one reaches listeners.
        if (TextUtils.isEmpty(groupId)) return;
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationGroupListener l : listeners) {
                l.onConversationGroupDeleted(groupId);
            }
        });
    }

    public static void notifyGroupChanged(final V2NIMConversationGroup group) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        NimLog.info("V2NIMConversationGroupNotificationCenter", "onConversationGroupChanged, group: " + group);
        if (group == null) return;
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationGroupListener l : listeners) {
                l.onConversationGroupChanged(group);
            }
        });
    }

    public static void notifyConversationsAddedToGroup(final String groupId, final List<V2NIMConversation> conversations) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        NimLog.info("V2NIMConversationGroupNotificationCenter", "onConversationsAddedToGroup start");
        // The size is logged as null for a null list. The list itself is passed to listeners, not
        // a copy.
        NimLog.info("V2NIMConversationGroupNotificationCenter", "onConversationsAddedToGroup, groupId: " + groupId + ", conversations.size: " + (conversations != null ? conversations.size() : null));
        if (TextUtils.isEmpty(groupId)) return;
        // A null or empty list posts nothing, and the "end" log is also skipped. Each conversation
        // is logged at verbose level only on the non-empty path.
        if (CollectionUtils.isNotEmpty(conversations)) {
            for (V2NIMConversation c : conversations) {
                NimLog.verbose("V2NIMConversationGroupNotificationCenter", "onConversationsAddedToGroup, conversation = " + c);
            }
            NimLog.info("V2NIMConversationGroupNotificationCenter", "onConversationsAddedToGroup end");
            CallbackDispatcher.post(() -> {
                for (V2NIMConversationGroupListener l : listeners) {
                    l.onConversationsAddedToGroup(groupId, conversations);
                }
            });
        }
    }

    public static void notifyConversationsRemovedFromGroup(final String groupId, final List<String> conversationIds) {
        if (!NimConfig.isInitialized()) {
            return;
        }
        if (!NimConfig.isNotifyEnabled()) {
            return;
        }
        NimLog.info("V2NIMConversationGroupNotificationCenter", "onConversationsRemovedFromGroup, groupId: " + groupId + ", conversationIds: " + conversationIds);
        if (TextUtils.isEmpty(groupId)) return;
        // An empty id list is dropped after the log line, so the log shows the event even when no
        // listener is called.
        if (CollectionUtils.isEmpty(conversationIds)) return;
        CallbackDispatcher.post(() -> {
            for (V2NIMConversationGroupListener l : listeners) {
                l.onConversationsRemovedFromGroup(groupId, conversationIds);
            }
        });
    }
}
