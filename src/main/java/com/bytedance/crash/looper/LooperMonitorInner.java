/*
 * Records main looper activity. It registers dispatching and finished Printer callbacks on a
 * LooperTracker, and these forward each string to a LooperState. LooperState then answers the
 * history and current-message queries. mIsRunning makes repeated start and stop calls no-ops. stop
 * does not clear LooperState, so data recorded before stopping can still be read.
 */
package com.bytedance.crash.looper;

import android.util.Printer;

import com.bytedance.a.a_2;
import com.bytedance.crash.entity.ScheduleMsgItem;

import java.util.List;

public class LooperMonitorInner implements a_2.a_3 {
    private final LooperState mLooperState = new LooperState();
    private final LooperTracker mLooperTracker = new LooperTracker();
    private boolean mIsRunning;

    LooperMonitorInner(boolean start) {
        if (start) {
            start();
        }
    }

    private void dispatchingCallback(String msg) {
        mLooperState.dispatching(msg);
    }

    private void finishedCallback(String msg) {
        mLooperState.finished(msg);
    }

    @Override
    public List<ScheduleMsgItem> dumpMainLooperHistoryMsg() {
        return mLooperState.getHistoryMessages();
    }

    @Override
    public ScheduleMsgItem getDispatchingMsg() {
        return mLooperState.getDispatchingMessage();
    }

    /**
     * The tracker is started before either callback is registered.
     */
    void start() {
        if (mIsRunning) {
            return;
        }

        mIsRunning = true;
        mLooperTracker.start();
        // Each callback simply forwards its string to the matching LooperState method.
        mLooperTracker.registerDispatchingCallback(new Printer() {
            @Override
            public void println(String msg) {
                LooperMonitorInner.this.dispatchingCallback(msg);
            }
        });
        mLooperTracker.registerFinishedCallback(new Printer() {
            @Override
            public void println(String msg) {
                LooperMonitorInner.this.finishedCallback(msg);
            }
        });
    }

    void stop() {
        if (mIsRunning) {
            mIsRunning = false;
            mLooperTracker.stop();
        }
    }
}
