/*
 * Reads the main thread's MessageQueue internals by reflection. The queue, the field holding its
 * head message, and the field linking each message to the next are all resolved once, at
 * construction. Callers start a walk with getFirstMessage and step through it with getNextMessage.
 * The JSON wrapper does this while holding the queue's monitor.
 */
package com.bytedance.crash.looper;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.bytedance.crash.util.ReflexHelper;

import java.lang.reflect.Field;

public class LooperMessageExtractor {
    private final MessageQueue mMainQueue;
    private final Field mMessagesField;
    private final Field mNextMessageField;

    public LooperMessageExtractor() {
        mMainQueue = findMainLooperMessageQueue();
        mMessagesField = findMessageField();
        mNextMessageField = findNextMessageField();
    }

    /**
     * On the main thread it uses Looper.myQueue(). From any other thread it asks the main Looper
     * for its queue.
     */
    private MessageQueue findMainLooperMessageQueue() {
        final Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == Looper.myLooper()) {
            return Looper.myQueue();
        }

        return mainLooper.getQueue();
    }

    private static Field findMessageField() {
        return ReflexHelper.getField("android.os.MessageQueue", "mMessages");
    }

    private static Field findNextMessageField() {
        return ReflexHelper.getField("android.os.Message", "next");
    }

    /**
     * Returns the head of the pending list, which is the message with the earliest when.
     */
    public Message getFirstMessage(MessageQueue queue) {
        return (Message) ReflexHelper.getObject(mMessagesField, queue);
    }

    public MessageQueue getMainLooperMessageQueue() {
        return mMainQueue;
    }

    public Message getNextMessage(Message message) {
        return (Message) ReflexHelper.getObject(mNextMessageField, message);
    }
}
