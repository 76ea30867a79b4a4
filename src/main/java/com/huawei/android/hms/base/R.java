package com.huawei.android.hms.base;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131100335;
        public static final int emui_color_gray_10 = 2131100336;
        public static final int emui_color_gray_7 = 2131100337;

        private color() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 2131362406;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131558439;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131952445;
        public static final int hms_bindfaildlg_message = 2131952446;
        public static final int hms_bindfaildlg_title = 2131952447;
        public static final int hms_confirm = 2131952448;
        public static final int hms_is_spoof = 2131952449;
        public static final int hms_spoof_hints = 2131952451;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2132017453;

        private style() {
        }
    }
}
