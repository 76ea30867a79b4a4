/*
 * Wraps one page callback id so a plugin can answer a call. It answers once, or many times while
 * each result sets keepCallback. Every answer goes to NoahManager together with that id.
 */
package com.callaria.noah.plugin;

import com.callaria.noah.NoahManager;
import com.callaria.noah.utils.LOG;

import org.json.JSONObject;

/** The page's callback of one call: results sent here reach it through the NoahManager. */
public class CallbackContext {
    private static final String TAG = "NoahCallbackContext";

    private final String callbackId;
    private final NoahManager noahManager;
    private boolean finished;

    public CallbackContext(String callbackId, NoahManager noahManager) {
        this.callbackId = callbackId;
        this.noahManager = noahManager;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                LOG.w(TAG, "Attempted to send a second callback for ID: " + callbackId);
                return;
            }
            // A result without keepCallback closes the callback. The check and the flag change sit
            // under the lock while the send happens outside it, so two threads can never both
            // deliver a final result.
            finished = !pluginResult.getKeepCallback();
        }
        noahManager.sendPluginResult(pluginResult, callbackId);
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
