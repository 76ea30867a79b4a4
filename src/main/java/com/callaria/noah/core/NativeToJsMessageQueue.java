package com.callaria.noah.core;

import com.callaria.noah.plugin.PluginResult;
import com.callaria.noah.utils.UiThreadUtil;

import java.util.LinkedList;

/**
 * Messages from native code to the page, as JavaScript statements. While a call from the page is
 * running the queue is paused and the call returns what was queued; otherwise, in EVAL mode, the
 * queue is evaluated in the page at once. In POLLING mode the page fetches it with
 * retrieveJsMessages.
 */
public class NativeToJsMessageQueue {
    public static final int MODE_POLLING = 0;
    public static final int MODE_EVAL = 1;

    private final NoahWebViewEngine engine;
    private final LinkedList<String> queue = new LinkedList<>();
    private boolean paused;
    private int bridgeMode = MODE_EVAL;

    public NativeToJsMessageQueue(NoahWebViewEngine engine) {
        this.engine = engine;
    }

    /** The page's callback receives (success, status, [message], keepCallback). */
    public void addPluginResult(PluginResult result, String callbackId) {
        if (callbackId == null) {
            return;
        }
        int status = result.getStatus();
        boolean success = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
        enqueue("noah.callbackFromNative('" + callbackId + "'," + success + "," + status + ",["
                + result.getEncodedMessage() + "]," + result.getKeepCallback() + ");");
    }

    public void addJavaScript(String statement) {
        enqueue(statement);
    }

    private synchronized void enqueue(String statement) {
        queue.add(statement);
        if (!paused && bridgeMode == MODE_EVAL) {
            flush();
        }
    }

    private void flush() {
        UiThreadUtil.runOnUiThread(() -> {
            String js = popAndEncode(false);
            if (js != null) {
                engine.evaluateJavascript(js, null);
            }
        });
    }

    /** All queued statements as one script, or null when there are none. */
    public synchronized String popAndEncode(boolean fromOnlineEvent) {
        if (queue.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String statement : queue) {
            sb.append(statement).append('\n');
        }
        queue.clear();
        return sb.toString();
    }

    public synchronized void setPaused(boolean value) {
        paused = value;
        if (!paused && !queue.isEmpty() && bridgeMode == MODE_EVAL) {
            flush();
        }
    }

    public synchronized void setBridgeMode(int value) {
        bridgeMode = value;
        if (!paused && !queue.isEmpty() && bridgeMode == MODE_EVAL) {
            flush();
        }
    }

    public synchronized void reset() {
        queue.clear();
        bridgeMode = MODE_EVAL;
    }
}
