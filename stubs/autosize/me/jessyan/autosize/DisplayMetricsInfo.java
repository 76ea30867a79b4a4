// Stand-in for AndroidAutoSize's cached density values.
package me.jessyan.autosize;

public class DisplayMetricsInfo {
    final float density;
    final int densityDpi;
    final float scaledDensity;

    DisplayMetricsInfo(float density, int densityDpi, float scaledDensity) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
    }
}
