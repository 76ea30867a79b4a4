package com.callaria.noah.plugin;

import org.json.JSONArray;
import org.json.JSONObject;

/** The arguments array of one call from the page. */
public class NoahArgs {
    private final JSONArray baseArgs;

    public NoahArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public String optString(int index) {
        return baseArgs.optString(index);
    }

    public JSONObject optJSONObject(int index) {
        Object value = baseArgs.opt(index);
        if (value instanceof String) {
            // pages pass objects as JSON text as well
            try {
                return new JSONObject((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return baseArgs.optJSONObject(index);
    }
}
