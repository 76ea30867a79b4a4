// Stand-in helper for ByteDance AppLog: lets the Tracker hooks read whether auto-track was switched on.
package com.bytedance.applog;

public final class TrackerBridge {
    private TrackerBridge() {}

    public static boolean autoTrack() {
        InitConfig c = AppLog.getConfig();
        return c != null && AppLog.isStarted() && c.isAutoTrackEnabled();
    }
}
