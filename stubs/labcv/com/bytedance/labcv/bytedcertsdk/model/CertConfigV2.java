// Stand-in for ByteDance labcv face-liveness CertConfigV2: the two settings the app passes.
package com.bytedance.labcv.bytedcertsdk.model;

public class CertConfigV2 {
    public final boolean showGuide;
    public final int livenessType;

    public CertConfigV2(boolean showGuide, int livenessType) {
        this.showGuide = showGuide;
        this.livenessType = livenessType;
    }
}
