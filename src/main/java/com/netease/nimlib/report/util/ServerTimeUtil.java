/*
 * Provides timestamps based on server time from the NTP daemon held by RequestDispatcher, falling
 * back to the device clock whenever that daemon is missing or returns a negative value. It also
 * converts between wall-clock timestamps and SystemClock.elapsedRealtime-based ones. Every public
 * method takes an isServerTime flag or queries the daemon, so callers can switch to plain local
 * time.
 */
package com.netease.nimlib.report.util;

import android.os.SystemClock;

import com.netease.nimlib.biz.RequestDispatcher;
import com.netease.nimlib.ntp.NtpDaemon;

/**
 * 服务器时间同步工具类
 */

public class ServerTimeUtil {

    public static boolean isTimeSynced() {
        NtpDaemon timeService = getTimeService();
        if (timeService == null || !timeService.isSynced()) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when the dispatcher or its daemon is missing; every caller treats null as "use
     * local time".
     */
    private static NtpDaemon getTimeService() {
        RequestDispatcher manager = RequestDispatcher.getInstance();
        if (manager == null)
            return null;
        return manager.getNtpDaemon();
    }

    /**
     * 返回SDK记录的当前服务器时间
     *
     * @return 服务器时间
     */
    public static long getServerTime() {
        NtpDaemon timeService = getTimeService();
        // A negative daemon time means no usable server time, so local wall time is returned
        // instead.
        long time = timeService == null ? -1 : timeService.currentTime();
        if (time < 0) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * CurrentTimeMillis时间戳经SystemClock.elapsedRealtime换算后交由时间服务转换
     *
     * @param server {@link System#currentTimeMillis()}
     * @return 转换后的时间戳，无法转换时返回原值
     */
    private static long toElapsedTime(long server) {

        // Zero is passed through unchanged rather than shifted.
        if (server == 0) {
            return 0;
        }

        long local = System.currentTimeMillis();
        long ref = SystemClock.elapsedRealtime();
        NtpDaemon timeService = getTimeService();
        // Shifts the timestamp onto the elapsedRealtime base before conversion: server 1,000,100,
        // local 1,000,000, ref 5,000 gives 5,100.
        long time = timeService == null ? -1 : timeService.convertTime(server - local + ref);
        if (time < 0) {
            time = server;
        }
        return time;
    }

    /**
     * SystemClock.elapsedRealtime时间戳转换为CurrentTimeMillis时间戳
     *
     * @param ref {@link SystemClock#elapsedRealtime()}
     * @return {@link System#currentTimeMillis()}
     */
    private static long toWallTime(long ref) {
        NtpDaemon timeService = getTimeService();
        long time = timeService == null ? -1 : timeService.convertTime(ref);
        if (time < 0) {
            // Local fallback maps an elapsed stamp to wall time: now 1,000,000, ref 5,000, elapsed
            // 6,000 gives 999,000.
            time = System.currentTimeMillis() + ref - SystemClock.elapsedRealtime();
        }
        return time;
    }

    /**
     * 获取服务器与手机时间的差值
     */
    public static long getTimeOffset() {
        NtpDaemon timeService = getTimeService();
        // Returns 0 when any link in the daemon, clock, or result chain is null.
        if (timeService != null && timeService.getClock() != null && timeService.getClock().getResult() != null) {
            return timeService.getClock().getResult().getResult();
        }
        return 0;
    }

    /**
     * 获当前时间戳
     *
     * @param isServerTime 是否使用服务器时间
     */
    public static long currentTime(boolean isServerTime) {
        if (!isServerTime) {
            return System.currentTimeMillis();
        }
        return getServerTime();
    }

    /**
     * 时间戳转换为CurrentTime时间戳
     *
     * @param isServerTime 是否使用服务器时间
     * @param server       时间戳 {@code isServerTime}
     */
    public static long toElapsedTime(boolean isServerTime, long server) {
        // With local time selected, the input is already in the expected form and is returned as
        // is.
        if (!isServerTime) {
            return server;
        }
        return toElapsedTime(server);
    }

    /**
     * 时间戳转换为CurrentTime时间戳
     *
     * @param isServerTime 是否使用服务器时间
     * @param ref          时间戳 {@code isServerTime}
     */
    public static long toWallTime(boolean isServerTime, long ref) {
        // Without server time, uses the same local elapsed-to-wall arithmetic as the private
        // fallback.
        if (!isServerTime) {
            return System.currentTimeMillis() + ref - SystemClock.elapsedRealtime();
        }
        return toWallTime(ref);
    }
}
