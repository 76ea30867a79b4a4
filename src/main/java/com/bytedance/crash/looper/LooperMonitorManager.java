/*
 * Static entry point for looper monitoring. A lazily created singleton owns one LooperMonitor and
 * a LooperJsonWrapper that reads from it. dump, load, toJson, setEnable and stop each forward to
 * one of the two.
 */
package com.bytedance.crash.looper;

import com.bytedance.crash.util.JSONUtils;

import java.io.File;

import org.json.JSONObject;

public class LooperMonitorManager {
    /**
     * Holds the last value passed to setEnable and defaults to false. loadFilter writes this value
     * under "disable_looper_monitor" unchanged.
     */
    private static boolean isEnable;
    private static LooperMonitorManager sInstance;

    private final LooperMonitor mMonitor;
    private final LooperJsonWrapper mJsonWrapper;

    private LooperMonitorManager() {
        mMonitor = new LooperMonitor();
        mJsonWrapper = new LooperJsonWrapper(mMonitor);
    }

    public static void dump(File logDir) {
        get().mJsonWrapper.dump(logDir);
    }

    /**
     * Double-checked creation: only the first caller to reach the lock builds the instance.
     */
    private static LooperMonitorManager get() {
        if (sInstance == null) {
            synchronized (LooperMonitorManager.class) {
                if (sInstance == null) {
                    sInstance = new LooperMonitorManager();
                }
            }
        }
        return sInstance;
    }

    public static void load(JSONObject headerInfo, File logDir) {
        get().mJsonWrapper.load(headerInfo, logDir);
    }

    public static void loadFilter(JSONObject filter) {
        JSONUtils.append(filter, "disable_looper_monitor", isEnable);
    }

    /**
     * The flag is stored before forwarding, so loadFilter reflects this call even if the monitor's
     * latch ignores it.
     */
    public static void setEnable(boolean enable) {
        isEnable = enable;
        get().mMonitor.setEnable(enable);
    }

    public static void stop() {
        get().mMonitor.stop();
    }

    /**
     * A value of zero or below makes the wrapper use the current uptime.
     */
    public static JSONObject toJson(long uptimeMillis) {
        return get().mJsonWrapper.toJson(uptimeMillis);
    }
}
