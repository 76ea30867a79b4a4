// Stand-in for iFlytek speech SDK Setting: the log switch.
package com.iflytek.cloud;

public final class Setting {
    private static boolean showLog = true;

    private Setting() {}

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
