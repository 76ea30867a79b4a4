/*
 * Reads the system display metrics once, in the static initializer, and caches the screen size and
 * density for the dp/px conversions. It also reads and sets one window's brightness, converting
 * between the 0-255 range that callers use and the window's 0-1 fraction.
 */
package com.ixtavan.tata.library.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Measures the display: its size in pixels and the dp/px conversions at its density.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The shorter side, whatever the orientation was when the class loaded.
     */
    public static int screenMin;
    private static final float density;

    static {
        // Resources.getSystem() needs no context. These values are captured when the class first
        // loads, and nothing here updates them after a rotation.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenMin = Math.min(screenWidth, screenHeight);
        density = dm.density;
    }

    public static int dip2px(float dipValue) {
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dipValue * density + 0.5f);
    }

    public static int dip2px(int dipValue) {
        return dip2px((float) dipValue);
    }

    public static int px2dip(int pxValue) {
        return (int) (pxValue / density + 0.5f);
    }

    public static int getDisplayWidth() {
        return screenWidth;
    }

    /**
     * The window's brightness (0-255); the system setting while the window follows it.
     */
    public static float getLight(Activity activity) {
        float own = activity.getWindow().getAttributes().screenBrightness;
        // A negative screenBrightness means the window follows the system, so the system setting
        // is read instead; it is already on the 0-255 scale and defaults to 255 when absent.
        if (own >= 0) {
            return own * 255f;
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets this window's brightness (0-255).
     */
    public static void setLight(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // For example, 128 becomes about 0.5.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
