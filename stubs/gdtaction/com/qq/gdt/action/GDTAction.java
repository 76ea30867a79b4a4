// Stand-in for Tencent GDT conversion SDK: an ad service; actions are kept in memory, nothing is reported.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class GDTAction {
    private static final List<String> actions = new ArrayList<>();
    private static boolean anidEnable = true;
    private static String appId;
    private static boolean started;

    private GDTAction() {}

    public static void setAnidEnable(boolean enable) { anidEnable = enable; }

    /**
     * Keeps only the id here and ignores the secret key, which the real SDK needs for reporting.
     */
    public static void init(Context context, String id, String secretKey) { appId = id; }

    public static void start() { started = true; }

    public static synchronized void logAction(String action) { actions.add(action); }

    public static synchronized void logAction(String action, JSONObject params) {
        actions.add(action + (params == null ? "" : " " + params));
    }
}
