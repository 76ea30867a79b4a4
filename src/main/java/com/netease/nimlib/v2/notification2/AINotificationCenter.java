/*
 * A static registry of AI listeners, with two entry points that pass proxy model call results and
 * streamed results to every listener. Each notify method logs the result and then posts one task
 * to CallbackDispatcher, which loops over the listeners. Listeners therefore run inside that
 * posted task rather than directly in the notifier's call. No initialization or notify-enabled
 * check is made here.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.callback.CallbackDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.ai.V2NIMAIListener;
import com.netease.nimlib.sdk.v2.ai.result.V2NIMAIModelCallResult;
import com.netease.nimlib.sdk.v2.ai.result.V2NIMAIModelStreamCallResult;

import java.util.concurrent.CopyOnWriteArraySet;

public class AINotificationCenter {
    /**
     * CopyOnWriteArraySet ignores duplicate adds (add returns false) and iterates over a snapshot,
     * so listeners can be added or removed during a dispatch without breaking the loop.
     */
    private final static CopyOnWriteArraySet<V2NIMAIListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMAIListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMAIListener listener) {
        return listeners.remove(listener);
    }

    public static void notifyModelCall(final V2NIMAIModelCallResult result) {
        NimLog.info("V2NIMAINotificationCenter", "onProxyAIModelCall, result: " + result);
        CallbackDispatcher.post(() -> {
            for (V2NIMAIListener l : listeners) {
                l.onProxyAIModelCall(result);
            }
        });
    }

    public static void notifyModelStreamCall(final V2NIMAIModelStreamCallResult result) {
        // Stream results are logged at debug level, while single model call results are logged at
        // info level.
        NimLog.debug("V2NIMAINotificationCenter", "onProxyAIModelStreamCall, result: " + result);
        CallbackDispatcher.post(() -> {
            for (V2NIMAIListener l : listeners) {
                l.onProxyAIModelStreamCall(result);
            }
        });
    }
}
