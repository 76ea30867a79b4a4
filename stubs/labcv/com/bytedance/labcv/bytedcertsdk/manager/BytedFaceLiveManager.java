// Stand-in for ByteDance labcv face liveness: a cloud identity check that is not here, so certification never passes.
package com.bytedance.labcv.bytedcertsdk.manager;

import android.app.Activity;

import com.bytedance.labcv.bytedcertsdk.model.CertConfigV2;

import org.json.JSONObject;

public final class BytedFaceLiveManager {
    public interface OnSignListener {
        void onSign(String devToken);
    }

    public interface OnFaceCertListener {
        void onResult(int errorCode, String errorMsg, JSONObject jsonData);
    }

    /** Code answered for every certification: the liveness service is not available. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1000;

    private static final BytedFaceLiveManager INSTANCE = new BytedFaceLiveManager();

    public static BytedFaceLiveManager getInstance() {
        return INSTANCE;
    }

    public void setSignAccessKeySecretAccessKey(Activity activity, String stsToken, String accessKey,
                                                String secretAccessKey, OnSignListener listener) {
        // No signing service: no device token is issued.
        listener.onSign(null);
    }

    public void startFaceCert(Activity activity, CertConfigV2 config, String bytedToken, String clientConfig,
                              OnFaceCertListener listener) {
        listener.onResult(ERROR_SERVICE_UNAVAILABLE, "face liveness service unavailable", null);
    }
}
