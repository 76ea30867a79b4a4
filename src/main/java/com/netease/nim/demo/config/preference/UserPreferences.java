/*
 * Reads and writes message settings in a preferences file named for the current account. Each
 * account therefore keeps its own switches, and DemoCache must have both its context and its
 * account set first.
 */
package com.netease.nim.demo.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.demo.DemoCache;

/**
 * 用户的消息设置：通知开关，是否不显示与自己无关的通知类消息。
 */
public class UserPreferences {

    private static final String KEY_NOTIFICATION_TOGGLE = "KEY_NOTIFICATION_TOGGLE";
    private static final String KEY_MSG_IGNORE = "KEY_MSG_IGNORE";

    public static void setNotificationToggle(boolean on) {
        getSharedPreferences().edit().putBoolean(KEY_NOTIFICATION_TOGGLE, on).apply();
    }

    public static boolean getNotificationToggle() {
        // Notifications default to on when the setting has never been saved.
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static boolean getMsgIgnore() {
        // Defaults to true when the value is absent.
        return getSharedPreferences().getBoolean(KEY_MSG_IGNORE, true);
    }

    private static SharedPreferences getSharedPreferences() {
        // For account "abc" the file is "Demo.abc". With no account set, Java string concatenation
        // gives "Demo.null".
        return DemoCache.getContext().getSharedPreferences("Demo." + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }
}
