/*
 * Formats a byte count as a short size string, picking the unit by successive 1024 thresholds.
 */
package com.netease.nim.uikit.common.media.picker.util;

import java.util.Locale;

/**
 * 文件大小的显示文字
 */
public class PickerUtil {

    /** 如 512B、1.5K、2.3M、1.1G */
    public static String getFileSizeString(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            // Float division with one decimal in Locale.US, so the separator is always a dot: 1536
            // gives "1.5K".
            return String.format(Locale.US, "%.1fK", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fG", size / (1024f * 1024 * 1024));
    }
}
