// Stand-in for the bjhl pay SDK logger: writes to logcat.
package com.baijiahulian.pay.sdk.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
