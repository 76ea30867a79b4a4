// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.mixpush;

import org.json.JSONObject;

/** Vendor push settings; kept, nothing is registered (no push service on this machine). */
public class MixPushConfig implements java.io.Serializable {
    private String json;

    public static MixPushConfig fromJson(String json) {
        if (json == null) return null;
        try { new JSONObject(json); } catch (org.json.JSONException e) { return null; }
        MixPushConfig c = new MixPushConfig();
        c.json = json;
        return c;
    }
}
