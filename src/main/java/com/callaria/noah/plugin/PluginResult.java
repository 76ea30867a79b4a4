package com.callaria.noah.plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What a plugin answers one call with; the status ordinal goes to the page with the message. */
public class PluginResult {
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final int status;
    /** The message as JavaScript source (a JSON value). */
    private final String encodedMessage;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, status == Status.NO_RESULT ? null : status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = String.valueOf(message);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = String.valueOf(message);
    }

    public PluginResult(Status status, boolean message) {
        this.status = status.ordinal();
        this.encodedMessage = String.valueOf(message);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public int getStatus() {
        return status;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    /** The error answer of the bridge itself: {"code": status ordinal, "message": text}. */
    public static JSONObject errorJson(Status status, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", status.ordinal());
            json.put("message", message);
        } catch (JSONException ignored) {
            // put fails only for a null key
        }
        return json;
    }
}
