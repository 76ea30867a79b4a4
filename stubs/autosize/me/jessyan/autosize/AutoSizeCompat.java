// Stand-in for AndroidAutoSize's density conversion: sets the Resources' density so the design size in dp spans
// the screen (by width or by height), caching the computed values by screen size and design size.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;

public final class AutoSizeCompat {
    private static final SparseArray<DisplayMetricsInfo> mCache = new SparseArray<>();

    private AutoSizeCompat() {}

    public static void autoConvertDensityOfGlobal(Resources res) {
        autoConvertDensity(res, AutoSizeConfig.getInstance().getDesignWidthInDp(), true);
    }

    public static void autoConvertDensityBaseOnHeight(Resources res, float designHeightInDp) {
        autoConvertDensity(res, designHeightInDp, false);
    }

    private static void autoConvertDensity(Resources res, float sizeInDp, boolean baseOnWidth) {
        DisplayMetrics dm = res.getDisplayMetrics();
        int screen = baseOnWidth ? dm.widthPixels : dm.heightPixels;
        int key = (Float.floatToIntBits(sizeInDp) * 31 + screen) * 2 + (baseOnWidth ? 1 : 0);
        DisplayMetricsInfo info;
        synchronized (mCache) {
            info = mCache.get(key);
            if (info == null) {
                float density = screen / sizeInDp;
                float scaled = density * (dm.scaledDensity / dm.density);
                info = new DisplayMetricsInfo(density, (int) (density * 160), scaled);
                mCache.put(key, info);
            }
        }
        dm.density = info.density;
        dm.densityDpi = info.densityDpi;
        dm.scaledDensity = info.scaledDensity;
    }
}
