/*
 * Hooks main-Looper message logging by installing a proxy Printer. Lines starting with '>' go to
 * the dispatching callbacks and lines starting with '<' go to the finished callbacks. Every line
 * is then forwarded to the printer that was installed before. start reads that earlier printer
 * through reflection on Looper's mLogging field; stop restores it only while the proxy is still
 * installed.
 */
package com.bytedance.crash.looper;

import android.os.Looper;
import android.util.Printer;

import com.bytedance.crash.util.NpthLog;
import com.bytedance.crash.util.ReflexHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LooperTracker {
    private static final char DISPATCHING_TAG = '>';
    private static final char FINISHED_TAG = '<';

    private final Printer mProxyPrinter = new ProxyPrinter();
    private final InjectManager mInjectManager = new InjectManager();

    private final List<Printer> mDispatchingCallbackList;
    private final List<Printer> mFinishedCallbackList;

    private Printer mOriginalPrinter = null;

    LooperTracker() {
        mDispatchingCallbackList = new ArrayList<>();
        mFinishedCallbackList = new ArrayList<>();
    }

    /**
     * A throwable from any callback is logged and skips the remaining callbacks in that list for
     * this line.
     */
    private void invokeCallbackList(List<? extends Printer> callbackList, String message) {
        try {
            for (int i = 0; i < callbackList.size(); ++i) {
                callbackList.get(i).println(message);
            }
        } catch (Throwable e) {
            NpthLog.e(e);
        }
    }

    void registerDispatchingCallback(Printer printer) {
        mDispatchingCallbackList.add(printer);
    }

    void registerFinishedCallback(Printer printer) {
        mFinishedCallbackList.add(printer);
    }

    /**
     * Nothing happens if the proxy is already installed, so a repeated start cannot store the
     * proxy as the original printer.
     */
    void start() {
        Printer printer = mInjectManager.getPrinter();
        if (printer != mProxyPrinter) {
            mInjectManager.setPrinter(mProxyPrinter);
            mOriginalPrinter = printer;
        }
    }

    /**
     * If another printer has replaced the proxy since start, it is left in place.
     */
    void stop() {
        if (mInjectManager.getPrinter() == mProxyPrinter) {
            mInjectManager.setPrinter(mOriginalPrinter);
        }
    }

    // dispatches Looper log lines to callbacks, then forwards them to the original printer
    class ProxyPrinter implements Printer {
        @Override
        public void println(String x) {
            if (null != x) {
                if (x.charAt(0) == DISPATCHING_TAG) {
                    invokeCallbackList(mDispatchingCallbackList, x);
                } else if (x.charAt(0) == FINISHED_TAG) {
                    invokeCallbackList(mFinishedCallbackList, x);
                }

                // The identity check stops the proxy from forwarding to itself and recursing.
                if (null != mOriginalPrinter && mOriginalPrinter != this) {
                    mOriginalPrinter.println(x);
                }
            }
        }
    }

    static class InjectManager {
        private final Looper mMainLooper;
        private final Field mLoggingField;

        InjectManager() {
            mMainLooper = Looper.getMainLooper();
            mLoggingField = getLoggingField();
        }

        private Field getLoggingField() {
            // Looks up the private mLogging field by name, since Looper exposes only a setter for
            // it.
            return ReflexHelper.getField(android.os.Looper.class.getName(), "mLogging");
        }

        Printer getPrinter() {
            return (Printer) ReflexHelper.getObject(mLoggingField, mMainLooper);
        }

        void setPrinter(Printer printer) {
            // With no main looper, the call does nothing.
            if (null != mMainLooper) {
                mMainLooper.setMessageLogging(printer);
            }
        }
    }
}
