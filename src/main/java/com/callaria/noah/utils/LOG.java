/*
 * Each method forwards its tag and message unchanged to the matching android.util.Log level; only
 * the varargs debug form builds its text first.
 */
package com.callaria.noah.utils;

import android.util.Log;

/** Noah's log calls, passed on to android.util.Log. */
public class LOG {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        // A format that does not fit its args throws before anything is logged.
        Log.d(tag, String.format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
