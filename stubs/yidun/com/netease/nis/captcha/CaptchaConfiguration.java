// Stand-in for NetEase Yidun captcha configuration and its builder.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    final String captchaId;
    final boolean touchOutsideDisappear;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder b) {
        captchaId = b.captchaId;
        touchOutsideDisappear = b.touchOutsideDisappear;
        listener = b.listener;
    }

    public static class Builder {
        private String captchaId;
        private boolean touchOutsideDisappear = true;
        private CaptchaListener listener;

        public Builder captchaId(String id) { captchaId = id; return this; }
        public Builder touchOutsideDisappear(boolean b) { touchOutsideDisappear = b; return this; }
        public Builder listener(CaptchaListener l) { listener = l; return this; }
        /**
         * The context goes unused in this stub, while the Yidun SDK needs it to show its captcha
         * view.
         */
        public CaptchaConfiguration build(Context context) { return new CaptchaConfiguration(this); }
    }
}
