// Stand-in for Bugly crash reporting: a reporting service; it keeps the settings, user id and user data it is
// given (nothing is uploaded).
package com.tencent.bugly.library;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Bugly {
    private static BuglyBuilder builder;
    private static final Map<String, String> userData = new HashMap<>();

    private Bugly() {}

    public static synchronized void init(Context context, BuglyBuilder b) {
        builder = b;
    }

    public static synchronized void updateUserId(Context context, String userId) {
        if (builder != null) builder.userId = userId;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
