/*
 * Each @JavascriptInterface method passes its arguments unchanged to the NoahBridge given at
 * construction and returns its result. The annotation is what lets page scripts call a method once
 * this object is added as a JavaScript interface. The secret is not checked here.
 */
package com.callaria.noah.bridge;

import android.webkit.JavascriptInterface;

import com.callaria.noah.utils.LOG;

import org.json.JSONException;

/**
 * The implementation that is exposed to JS; each call is passed on to the bridge.
 */
public class ExposedJsApiImpl implements ExposedJsApi {
    private static final String TAG = "NoahExposedJsApi";

    private final NoahBridge bridge;

    public ExposedJsApiImpl(NoahBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    @JavascriptInterface
    public String exec(int bridgeSecret, String service, String action, String callbackId, String scheduleMsg) throws JSONException, IllegalAccessException {
        // Logs every argument, including the secret, at debug level before forwarding.
        LOG.d(TAG, "js called, " + bridgeSecret + " - " + service + " - " + action + " - " + callbackId + " - " + scheduleMsg);
        return bridge.jsExec(bridgeSecret, service, action, callbackId, scheduleMsg);
    }

    @Override
    @JavascriptInterface
    public void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
        bridge.jsSetNativeToJsBridgeMode(bridgeSecret, value);
    }

    @Override
    @JavascriptInterface
    public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
        return bridge.jsRetrieveJsMessages(bridgeSecret, fromOnlineEvent);
    }

}
