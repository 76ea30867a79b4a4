/*
 * Keeps the screen size in shared static fields and turns a view's on-screen position into a Rect;
 * the popup helper uses both to place its window.
 */
package com.ixtavan.tata.message.widget.viewpager.popwindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.ixtavan.tata.library.config.AppConfig;

public class ViewUtils {
    public static int mDeviceHeight;
    public static int mDeviceWidth;

    public static Rect locateView(View view) {
        // Returns null for a null view; otherwise right and bottom come from the view's current
        // width and height added to its screen coordinates.
        if (view == null) {
            return null;
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        Rect locateRect = new Rect();
        locateRect.left = loc[0];
        locateRect.top = loc[1];
        locateRect.right = locateRect.left + view.getWidth();
        locateRect.bottom = locateRect.top + view.getHeight();
        return locateRect;
    }

    public static void setHeightWidth() {
        // Reads the display size through the application context. A zero dimension keeps the
        // previous value, so the fields stay 0 until a nonzero reading arrives.
        WindowManager wm = (WindowManager) AppConfig.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        if (point.x != 0) {
            mDeviceWidth = point.x;
        }
        if (point.y != 0) {
            mDeviceHeight = point.y;
        }
    }
}
