// Stand-in for GrowingIO analytics: an analytics service; tracked events are kept in memory, nothing is uploaded.
package com.growingio.android.sdk.collection;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();
    private final List<String> events = new ArrayList<>();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public synchronized void track(String event) {
        events.add(event);
    }

    public synchronized void track(String event, JSONObject properties) {
        events.add(event + " " + properties);
    }
}
