/*
 * Process-wide flag recording whether the HTTP-request tracker has been registered, set by
 * HighAvailableObjectManager after registration; an AtomicBoolean keeps the value visible across
 * threads.
 */
package com.netease.nimlib.highavailable;

import com.netease.nimlib.log.NimLog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HighAvailableTrackerRegistry {
    private static final AtomicBoolean trackerRegistered = new AtomicBoolean(false);

    public static void setTrackerRegistered(boolean registered) {
        NimLog.debug("HighAvailableTrackerRegistry", "markHavHttpRequestTrackerRegistered, registered=" + registered);
        trackerRegistered.set(registered);
    }

    public static boolean isTrackerRegistered() {
        return trackerRegistered.get();
    }
}
