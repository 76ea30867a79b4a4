/*
 * Carries one upload's day count and callback, set through Builder; unset fields keep the Java
 * defaults of 0 days and a null callback, which upload calls directly.
 */
package com.callaria.gtlog;

/**
 * What GTLog.upload sends (the last days' files) and whom it tells the outcome.
 */
public class UploadParams {

    public interface UploadCallback {
        void onSuccess(String msg);

        void onFailure(int errCode, String msg);
    }

    /**
     * At 0 the cutoff is the upload moment, so only files modified at that moment or later are
     * packed.
     */
    int days;
    UploadCallback callback;

    private UploadParams() {
    }

    public static class Builder {
        private final UploadParams params = new UploadParams();

        public Builder setDays(int days) {
            params.days = days;
            return this;
        }

        public Builder setCallback(UploadCallback callback) {
            params.callback = callback;
            return this;
        }

        public UploadParams build() {
            return params;
        }
    }
}
