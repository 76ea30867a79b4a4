// Stand-in for ByteDance DataFinder AppLog: keeps its config and the events it is sent in memory (no upload).
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {
    /** One event as it was handed to onEventV3. */
    public static final class Event {
        public final String name;
        public final JSONObject params;
        public final String userUniqueId;

        Event(String name, JSONObject params, String userUniqueId) {
            this.name = name;
            this.params = params;
            this.userUniqueId = userUniqueId;
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static InitConfig config;
    private static boolean started;
    private static boolean encryptAndCompress = true;
    private static String userUniqueId;

    private AppLog() {}

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
        if (initConfig.getAutoStart()) started = true;
        log("init appId=" + initConfig.getAid() + " started=" + started);
    }

    public static synchronized void start() {
        started = true;
    }

    public static synchronized void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static synchronized String getUserUniqueID() {
        return userUniqueId;
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(new Event(event, params, userUniqueId));
        log("onEventV3 " + event + " " + params);
    }

    /** The events received so far, oldest first (also those sent before start, as the SDK queues them). */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    static synchronized InitConfig getConfig() {
        return config;
    }

    private static void log(String msg) {
        if (config != null && config.isLogEnable() && config.getLogger() != null) {
            config.getLogger().log(msg, null);
        }
    }
}
