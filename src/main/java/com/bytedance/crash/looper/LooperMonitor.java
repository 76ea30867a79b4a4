/*
 * Wraps an a_2.a_3 delegate that supplies the message being dispatched and the main looper
 * history. It starts with a delegate that returns null for both. Every delegate call catches
 * Throwable and returns null, so a failing delegate reads the same as having no data. setEnable
 * either installs a_2.a, when that field is non-null, or installs a running LooperMonitorInner.
 */
package com.bytedance.crash.looper;

import com.bytedance.a.a_2;
import com.bytedance.crash.entity.ScheduleMsgItem;
import com.bytedance.crash.util.NpthLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LooperMonitor implements a_2.a_3 {

    /**
     * Both methods return null, so the JSON output holds an empty current_message object and an
     * empty history array.
     */
    static class DefaultLooperMonitor implements a_2.a_3 {
        @Override
        public List<ScheduleMsgItem> dumpMainLooperHistoryMsg() {
            return null;
        }

        @Override
        public ScheduleMsgItem getDispatchingMsg() {
            return null;
        }
    }

    /**
     * One-shot latch: once flipped by compareAndSet, later setEnable calls cannot swap the
     * delegate.
     */
    private final AtomicBoolean enable = new AtomicBoolean(false);
    private a_2.a_3 mLooperMonitorImpl;

    LooperMonitor() {
        mLooperMonitorImpl = new DefaultLooperMonitor();
    }

    @Override
    public List<ScheduleMsgItem> dumpMainLooperHistoryMsg() {
        try {
            return mLooperMonitorImpl.dumpMainLooperHistoryMsg();
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public ScheduleMsgItem getDispatchingMsg() {
        try {
            return mLooperMonitorImpl.getDispatchingMsg();
        } catch (Throwable throwable) {
            NpthLog.e(throwable);
            return null;
        }
    }

    /**
     * Trace: setEnable(false) with an inner delegate stops it and leaves the latch alone. A first
     * setEnable(false) with a_2.a null sets the latch and keeps the default. After that,
     * setEnable(true) returns at the compareAndSet and no inner monitor is ever started.
     */
    public void setEnable(boolean enable) {
        if (!enable && mLooperMonitorImpl instanceof LooperMonitorInner) {
            ((LooperMonitorInner) mLooperMonitorImpl).stop();
            return;
        }
        if (!this.enable.compareAndSet(false, true)) {
            return;
        }
        if (a_2.a != null) {
            mLooperMonitorImpl = a_2.a;
            return;
        }
        if (!enable) {
            return;
        }
        mLooperMonitorImpl = new LooperMonitorInner(true);
    }

    /**
     * Has no effect unless the delegate is a LooperMonitorInner.
     */
    void stop() {
        if (mLooperMonitorImpl instanceof LooperMonitorInner) {
            ((LooperMonitorInner) mLooperMonitorImpl).stop();
        }
    }
}
