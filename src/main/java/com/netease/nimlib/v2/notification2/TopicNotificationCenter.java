/*
 * Sends topic add, remove and update events to registered topic listeners. Unlike the other
 * centers, registration rejects null listeners. Removal builds a readable summary of each topic
 * reference for the debug log, then posts a task to ListenerDispatcher that calls onTopicsRemoved
 * on every listener.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.dispatch.ListenerDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicListener;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicRefer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 对话主题监听事件分发中心 {@link V2NIMTopicListener}
 */
public class TopicNotificationCenter {
    private static final CopyOnWriteArraySet<V2NIMTopicListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMTopicListener listener) {
        // A null listener returns false without touching the set; otherwise false means an equal
        // listener is already present.
        return listener != null && listeners.add(listener);
    }

    public static boolean removeListener(V2NIMTopicListener listener) {
        // Null returns false; non-null returns whether the listener was present.
        return listener != null && listeners.remove(listener);
    }

    /**
     * v2 {@link V2NIMTopicListener#onTopicAdded(V2NIMTopic)}
     */
    public static void notifyTopicAdded(V2NIMTopic topic) {
        if (topic == null) return;

        NimLog.debug("V2NIMTopicNotificationCenter", "onTopicAdded, topic: " + topic);

        ListenerDispatcher.post(() -> {
            for (V2NIMTopicListener listener : listeners) {
                listener.onTopicAdded(topic);
            }
        });
    }

    /**
     * v2 {@link V2NIMTopicListener#onTopicsRemoved(List)}
     */
    public static void notifyTopicsRemoved(List<V2NIMTopicRefer> topics) {
        // Null or empty lists return silently, with no log line.
        if (topics == null || topics.isEmpty()) return;

        StringBuilder sb = new StringBuilder()
                .append("onTopicsRemoved")
                .append(", topics.size: ").append(topics.size())
                .append(", topics: [");

        // Null entries are kept and shown as {null}. For example, two refers with the second null
        // log as onTopicsRemoved, topics.size: 2, topics: [{conversationId=c1, topicId=t1} {null}
        // ], with a trailing space before the bracket.
        for (V2NIMTopicRefer topicRefer : topics) {
            if (topicRefer == null) {
                sb.append("{null} ");
            } else {
                sb.append("{")
                        .append("conversationId=").append(topicRefer.getConversationId())
                        .append(", topicId=").append(topicRefer.getTopicId())
                        .append("} ");
            }
        }

        sb.append("]");

        NimLog.debug("V2NIMTopicNotificationCenter", sb.toString());

        ListenerDispatcher.post(() -> {
            for (V2NIMTopicListener listener : listeners) {
                // Listeners get the original list, null entries included; the summary only shapes
                // the log.
                listener.onTopicsRemoved(topics);
            }
        });
    }

    /**
     * v2 {@link V2NIMTopicListener#onTopicUpdated(V2NIMTopic)}
     */
    public static void notifyTopicUpdated(V2NIMTopic topic) {
        if (topic == null) return;

        NimLog.debug("V2NIMTopicNotificationCenter", "onTopicUpdated, topic: " + topic);

        ListenerDispatcher.post(() -> {
            for (V2NIMTopicListener listener : listeners) {
                listener.onTopicUpdated(topic);
            }
        });
    }
}
