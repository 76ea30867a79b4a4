/*
 * Maps action strings from the web page to abstract router handlers. execute compares the incoming
 * action against nine string constants and calls the one matching navigation method with the same
 * args and callback context. The actual page opening is left to a subclass. Handlers return
 * nothing, and execute's boolean only reports whether the action name was recognised.
 */
package com.callaria.noah.plugins.router;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

/**
 * Router 跳转相关
 */
public abstract class NoahRouterPlugin extends NoahPlugin {

    /**
     * Each value is the exact, case-sensitive action name matched in execute. A Java string switch
     * rejects two case labels with the same value at compile time, so any new constant must differ
     * from all nine.
     */
    private static final String ACTION_OPEN_WINDOW = "openWindow";              // 打开新容器
    private static final String ACTION_OPEN_SCHEME = "openScheme";              // 打开scheme
    private static final String ACTION_SHOW_HOMEPAGE = "showHomePage";          // 打开app首页面板
    private static final String ACTION_SHOW_USER_INFO = "showNativeUserInfo";  // 跳转到个人中心
    private static final String ACTION_SET_WEB_BACK_SCHEME = "setWebBackScheme";// 子页面返回的时候，用指定的url刷一下主页面
    private static final String ACTION_SHOW_WAP_URL = "showWapUrlToNative";  // 跳转到wap

    private static final String ACTION_NAVIGATION = "navigation";              // 跳转原生页面
    private static final String ACTION_SHOW_NATIVE_TABBAR = "showNativeTabbar";    // 跳转原生首页Tab
    private static final String ACTION_SHOW_NATIVE_ADMISSION_DETAIL = "showNativeAdmissionLetterDetail";    // 管理员邀请函-通过邀请函详情历史记录

    /**
     * Declared final, so subclasses cannot change this dispatch table and only supply the handlers
     * below.
     */
    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // Starts true and is cleared only in default. A recognised action therefore returns true
        // whatever its handler does, unless the handler throws.
        boolean isSuccess = true;
        // Matching uses String.equals, so "OpenWindow" falls through to default. A null action
        // makes the switch throw NullPointerException before any handler runs.
        switch (action) {
            case ACTION_OPEN_WINDOW:
                openWindow(args, callbackContext);
                break;
            case ACTION_OPEN_SCHEME:
                openScheme(args, callbackContext);
                break;
            case ACTION_SHOW_HOMEPAGE:
                showHomePage(args, callbackContext);
                break;
            case ACTION_SHOW_USER_INFO:
                showNativeUserInfo(args, callbackContext);
                break;
            case ACTION_SET_WEB_BACK_SCHEME:
                setWebBackScheme(args, callbackContext);
                break;
            case ACTION_NAVIGATION:
                navigation(args, callbackContext);
                break;
            case ACTION_SHOW_NATIVE_TABBAR:
                showNativeTabbar(args, callbackContext);
                break;
            case ACTION_SHOW_NATIVE_ADMISSION_DETAIL:
                showNativeAdmissionLetterDetail(args, callbackContext);
                break;
            case ACTION_SHOW_WAP_URL:
                showWapUrlToNative(args, callbackContext);
                break;
            // An unknown name, such as "closeWindow", calls nothing and leaves the flag false.
            default:
                isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 打开新容器
     */
    public abstract void openWindow(NoahArgs args, CallbackContext callbackContext);

    /**
     * 打开 scheme
     */
    public abstract void openScheme(NoahArgs args, CallbackContext callbackContext);

    /**
     * 跳转到原生首页 Tab
     */
    public abstract void showNativeTabbar(NoahArgs args, CallbackContext callbackContext);

    /**
     * 跳转原生页面
     */
    public abstract void navigation(NoahArgs args, CallbackContext callbackContext);

    /**
     * 跳转到首页 Tab
     */
    public abstract void showHomePage(NoahArgs args, CallbackContext callbackContext);

    /**
     * 跳转到个人中心
     */
    public abstract void showNativeUserInfo(NoahArgs args, CallbackContext callbackContext);

    /**
     * 子页面返回的时候，用指定的url刷一下主页面
     */
    public abstract void setWebBackScheme(NoahArgs args, CallbackContext callbackContext);

    /**
     * 跳转到wap
     */
    public abstract void showWapUrlToNative(NoahArgs args, CallbackContext callbackContext);

    /**
     * 管理员邀请函-通过邀请函详情历史记录
     */
    public abstract void showNativeAdmissionLetterDetail(NoahArgs args, CallbackContext callbackContext);

}
