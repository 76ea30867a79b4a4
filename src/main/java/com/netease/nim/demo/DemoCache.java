/*
 * Holds process-wide static state: the application context and the current account. Setting the
 * account also passes it to NimUIKitImpl.
 */
package com.netease.nim.demo;

import android.content.Context;

import com.netease.nim.uikit.impl.NimUIKitImpl;

/**
 * 应用 context 与当前登录的云信账号。
 */
public class DemoCache {

    private static Context context;

    private static String account;

    /**
     * Only the account is reset, and the stored context stays.
     */
    public static void clear() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
        NimUIKitImpl.setAccount(account);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Keeps the application context rather than the context passed in, so the static field
        // never holds an activity.
        DemoCache.context = context.getApplicationContext();
    }
}
