package com.callaria.noah.bridge;

import org.json.JSONException;

/**
 * The interface that is exposed to JS.
 */
public interface ExposedJsApi {

    /**
     * Each call carries bridgeSecret for the bridge to check. IllegalAccessException comes back
     * for a rejected call.
     */
    String exec(
            int bridgeSecret,
            String service,
            String action,
            String callbackId,
            String scheduleMsg) throws JSONException, IllegalAccessException;

    /**
     * value selects how native code delivers messages to JS.
     */
    void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException;

    /** Retrieve the JS messages that are pending*/
    String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException;
}
