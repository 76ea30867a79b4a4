// Stand-in for the GTLog logging SDK (not served by any registry): what an upload of the log files asks for.
package com.callaria.gtlog;

public class UploadParams {
    UploadCallback callback;

    public interface UploadCallback {
        void onSuccess(String msg);

        void onFailure(int errCode, String msg);
    }

    public static class Builder {
        private final UploadParams params = new UploadParams();

        public Builder setDays(int days) { return this; }
        public Builder setCallback(UploadCallback callback) { params.callback = callback; return this; }
        public UploadParams build() { return params; }
    }
}
