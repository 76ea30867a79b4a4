package com.callaria.noah.bridge;

import com.callaria.noah.core.NativeToJsMessageQueue;
import com.callaria.noah.core.PluginManager;
import com.callaria.noah.utils.LOG;

import java.security.SecureRandom;

import org.json.JSONException;

/**
 * The page's side of the bridge. The page asks for a secret with prompt("", "noah_init:") and
 * passes it with every call; the secret is dropped when a new page starts.
 */
public class NoahBridge {
    private static final String TAG = "NoahBridge";
    private static final String INIT_PROMPT = "noah_init:";

    private final PluginManager pluginManager;
    private final NativeToJsMessageQueue jsMessageQueue;
    private volatile int expectedBridgeSecret = -1;

    public NoahBridge(PluginManager pluginManager, NativeToJsMessageQueue jsMessageQueue) {
        this.pluginManager = pluginManager;
        this.jsMessageQueue = jsMessageQueue;
    }

    /** Runs the call; what the plugin answered at once comes back as the script to evaluate. */
    public String jsExec(int bridgeSecret, String service, String action, String callbackId, String arguments) throws JSONException, IllegalAccessException {
        verifySecret("exec()", bridgeSecret);
        if (arguments == null) {
            return "@Null arguments.";
        }
        jsMessageQueue.setPaused(true);
        try {
            pluginManager.exec(service, action, callbackId, arguments);
            return jsMessageQueue.popAndEncode(false);
        } finally {
            jsMessageQueue.setPaused(false);
        }
    }

    public void jsSetNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
        verifySecret("setNativeToJsBridgeMode()", bridgeSecret);
        jsMessageQueue.setBridgeMode(value);
    }

    public String jsRetrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
        verifySecret("retrieveJsMessages()", bridgeSecret);
        return jsMessageQueue.popAndEncode(fromOnlineEvent);
    }

    private void verifySecret(String action, int bridgeSecret) throws IllegalAccessException {
        if (expectedBridgeSecret < 0 || bridgeSecret != expectedBridgeSecret) {
            LOG.e(TAG, "Bridge access attempt with wrong secret token: " + action);
            expectedBridgeSecret = -1;
            throw new IllegalAccessException();
        }
    }

    /** A new page starts: pending messages and the old page's secret are dropped. */
    public void reset() {
        jsMessageQueue.reset();
        expectedBridgeSecret = -1;
    }

    /** @return the prompt's answer, or null when the prompt is not the bridge's. */
    public String promptOnJsPrompt(String defaultValue) {
        if (defaultValue != null && defaultValue.startsWith(INIT_PROMPT)) {
            expectedBridgeSecret = new SecureRandom().nextInt(Integer.MAX_VALUE);
            return String.valueOf(expectedBridgeSecret);
        }
        return null;
    }
}
