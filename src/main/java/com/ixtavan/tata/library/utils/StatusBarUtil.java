/*
 * Sets the status bar color. The system-bar background flag must be added and translucent status
 * cleared, or setStatusBarColor shows no effect.
 */
package com.ixtavan.tata.library.utils;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * Paints the activity's status bar in this color.
     */
    public static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(color);
    }
}
