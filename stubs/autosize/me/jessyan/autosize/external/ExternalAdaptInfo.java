// Stand-in for AndroidAutoSize's per-activity adaptation setting.
package me.jessyan.autosize.external;

public class ExternalAdaptInfo {
    private final boolean baseOnWidth;

    public ExternalAdaptInfo(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }
}
