/*
 * Builds task IDs of the form type-random-timestamp and reads the trailing timestamp back out, for
 * example "DIG-ab12cd34-123" parses to 123.
 */
package com.netease.nimlib.report.util;

import android.text.TextUtils;

import com.netease.nimlib.util.StringUtil;

public final class TaskIdUtil {

    public static String generateTaskId(String taskType) {
        long ts = System.currentTimeMillis();
        String rand = StringUtil.randomId();
        // The random part is capped at 8 characters to keep IDs short.
        if (!TextUtils.isEmpty(rand) && rand.length() > 8) {
            rand = rand.substring(0, 8);
        }
        return composeTaskId(taskType, rand, ts);
    }

    public static String composeTaskId(String taskType, String random, long timestamp) {
        // If either part is empty, the bare random string is returned, which usually has no
        // parseable timestamp.
        if (TextUtils.isEmpty(random) || TextUtils.isEmpty(taskType)) {
            return random;
        }
        return taskType + "-" + random + "-" + timestamp;
    }

    public static Long parseTaskTimestamp(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        // Uses the last dash, so dashes inside the type or random part do not break parsing.
        int idx = taskId.lastIndexOf('-');
        if (idx < 0 || idx == taskId.length() - 1) {
            return null;
        }
        try {
            return Long.parseLong(taskId.substring(idx + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
