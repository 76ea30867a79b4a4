// Stand-in for ByteDance ads conversion SDK (BDConvert): an ad service, nothing is reported; init is accepted.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

public final class BDConvert {
    private static boolean initialized;

    private BDConvert() {}

    public static void init(Context context, Activity activity) {
        initialized = true;
    }
}
