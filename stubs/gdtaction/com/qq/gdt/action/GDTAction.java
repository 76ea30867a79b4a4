// Stand-in for Tencent's GDT ad-conversion SDK (no registry serves it): keeps the setup and logs each action locally; there is no conversion server.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;
import org.json.JSONObject;

public final class GDTAction {
    private static final String TAG = "GDTAction";
    private static Context context;
    private static boolean started;

    private GDTAction() {
    }

    public static void init(Context ctx, String userActionSetId, String appSecretKey) {
        context = ctx.getApplicationContext();
    }

    public static void setAnidEnable(boolean enable) {
    }

    public static void start() {
        started = context != null;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject params) {
        if (!started) {
            return;
        }
        Log.i(TAG, actionType + (params == null ? "" : " " + params));
    }
}
