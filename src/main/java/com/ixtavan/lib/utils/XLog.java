/*
 * Static logging helpers that send every message to logcat under one fixed tag; the throwable
 * overload logs the message and the stack trace.
 */
package com.ixtavan.lib.utils;

import android.util.Log;

/**
 * The audio recorder library's logcat logger.
 */
public final class XLog {

    private static final String TAG = "AudioRecorder";

    private XLog() {
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
