// Stand-in for NetEase Yidun captcha: the verification service is not here, so validate() never passes by
// itself: it answers the listener with an error.
package com.netease.nis.captcha;

public class Captcha {
    public enum CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE }

    /** Code answered for every validation: the captcha service is unavailable. */
    public static final int ERROR_UNAVAILABLE = -1;

    private static final Captcha INSTANCE = new Captcha();
    private CaptchaConfiguration config;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public void init(CaptchaConfiguration configuration) {
        config = configuration;
    }

    public void validate() {
        if (config != null && config.listener != null) {
            config.listener.onError(ERROR_UNAVAILABLE, "captcha service unavailable");
        }
    }
}
