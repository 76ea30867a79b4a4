package com.renronor.vad;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131951691;

        private string() {
        }
    }
}
