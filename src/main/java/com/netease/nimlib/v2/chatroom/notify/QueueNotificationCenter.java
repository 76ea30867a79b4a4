/*
 * Keeps a registry of chatroom queue listeners, grouped by an integer client id, and fans queue
 * events out to them. addListener and removeListener edit one client's listener set. Each notify
 * method checks its payload, looks up that client's set, logs, and then hands a loop over the set
 * to ChatroomNotificationCenter.post2, which runs the callbacks. An event for a client with no
 * listener set is logged and dropped.
 */
package com.netease.nimlib.v2.chatroom.notify;

import android.util.SparseArray;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.utils.CollectionUtils;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class QueueNotificationCenter {

    private static final String TAG = "V2NIMChatroomQueueNotificationCenter";

    /**
     * Each client's set is created on first add, and this class never removes a set from the map,
     * so a set a notify method captures stays the live one. The copy-on-write set ignores
     * duplicates and lets posted loops iterate while listeners are added or removed.
     */
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatroomQueueListener>> listenersByClient = new SparseArray<>();

    /**
     * Creates the client's set lazily. Returns false when this listener is already registered for
     * that client.
     */
    public static boolean addListener(int clientId, V2NIMChatroomQueueListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            listenersByClient.put(clientId, listeners);
        }
        return listeners.add(listener);
    }

    public static boolean removeListener(int clientId, V2NIMChatroomQueueListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        // A client that never registered anything reports true, as if the removal succeeded.
        // Otherwise the result is the set's own remove result, which is false when the listener
        // was absent.
        if (listeners == null) {
            return true;
        }
        return listeners.remove(listener);
    }

    /**
     * A null element is logged and not delivered. The set is looked up now, but the loop runs
     * later inside post2 and iterates what the set holds at that time. So a listener added before
     * the posted task runs still receives this element.
     */
    public static void notifyQueueOffered(int clientId, V2NIMChatroomQueueElement element) {
        if (element == null) {
            NimLog.warn(TAG, "onChatroomQueueOffered, element is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        if (listeners == null) {
            NimLog.warn(TAG, "onChatroomQueueOffered, listeners is null,chatroomClientId = " + clientId);
            return;
        }
        NimLog.d(TAG, "onChatroomQueueOffered, element: " + element);
        // Every listener receives the same element instance captured by the lambda.
        ChatroomNotificationCenter.post2(() -> {
            for (V2NIMChatroomQueueListener listener : listeners) {
                listener.onChatroomQueueOffered(element);
            }
        });
    }

    public static void notifyQueuePolled(int clientId, V2NIMChatroomQueueElement element) {
        if (element == null) {
            NimLog.warn(TAG, "onChatroomQueuePolled, element is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        if (listeners == null) {
            NimLog.warn(TAG, "onChatroomQueuePolled, listeners is null,chatroomClientId = " + clientId);
            return;
        }
        NimLog.d(TAG, "onChatroomQueuePolled, element: " + element);
        ChatroomNotificationCenter.post2(() -> {
            for (V2NIMChatroomQueueListener listener : listeners) {
                listener.onChatroomQueuePolled(element);
            }
        });
    }

    /**
     * This event carries no payload, so the only check is whether the client has a listener set.
     */
    public static void notifyQueueDropped(int clientId) {
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        if (listeners == null) {
            NimLog.warn(TAG, "onChatroomQueueDropped, listeners is null,chatroomClientId = " + clientId);
            return;
        }
        NimLog.d(TAG, "onChatroomQueueDropped");
        ChatroomNotificationCenter.post2(() -> {
            for (V2NIMChatroomQueueListener listener : listeners) {
                listener.onChatroomQueueDropped();
            }
        });
    }

    /**
     * A null or empty list, as judged by CollectionUtils.isEmpty, ends the call, so listeners
     * never see an empty clear event. Every listener gets the same list object.
     */
    public static void notifyQueuePartCleared(int clientId, List<V2NIMChatroomQueueElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            NimLog.warn(TAG, "onChatroomQueuePartCleared, elements is empty");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        if (listeners == null) {
            NimLog.warn(TAG, "onChatroomQueuePartCleared, listeners is null,chatroomClientId = " + clientId);
            return;
        }
        NimLog.d(TAG, "onChatroomQueuePartCleared, elements.size: " + elements.size());
        ChatroomNotificationCenter.post2(() -> {
            for (V2NIMChatroomQueueListener listener : listeners) {
                listener.onChatroomQueuePartCleared(elements);
            }
        });
    }

    /**
     * This method has the same flow as notifyQueuePartCleared: the log records only the list size,
     * and all listeners share one list instance.
     */
    public static void notifyQueueBatchUpdated(int clientId, List<V2NIMChatroomQueueElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            NimLog.warn(TAG, "onChatroomQueueBatchUpdated, elements is empty");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        if (listeners == null) {
            NimLog.warn(TAG, "onChatroomQueueBatchUpdated, listeners is null,chatroomClientId = " + clientId);
            return;
        }
        NimLog.d(TAG, "onChatroomQueueBatchUpdated, elements.size: " + elements.size());
        ChatroomNotificationCenter.post2(() -> {
            for (V2NIMChatroomQueueListener listener : listeners) {
                listener.onChatroomQueueBatchUpdated(elements);
            }
        });
    }

    /**
     * This is the batch form of notifyQueueOffered. An empty list stops the call before the
     * listener lookup.
     */
    public static void notifyQueueBatchOffered(int clientId, List<V2NIMChatroomQueueElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            NimLog.warn(TAG, "onChatroomQueueBatchOffered, elements is empty");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(clientId);
        if (listeners == null) {
            NimLog.warn(TAG, "onChatroomQueueBatchOffered, listeners is null,chatroomClientId = " + clientId);
            return;
        }
        NimLog.d(TAG, "onChatroomQueueBatchOffered, elements.size: " + elements.size());
        ChatroomNotificationCenter.post2(() -> {
            for (V2NIMChatroomQueueListener listener : listeners) {
                listener.onChatroomQueueBatchOffered(elements);
            }
        });
    }


}
