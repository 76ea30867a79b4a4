/*
 * Routes seven string-named app actions to abstract handlers that a concrete subclass implements.
 * execute is final, so the mapping stays fixed and subclasses supply only the handler bodies. Each
 * handler gets the caller's arguments and callback context unchanged.
 */
package com.callaria.noah.plugins.app;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahAppPlugin extends NoahPlugin {

    /**
     * Callers must send these string values, not the constant names: ACTION_FAVOR_GUIDE, for
     * example, matches "showCommentFavourable". Matching is exact and case-sensitive.
     */
    private static final String ACTION_GET_APP_NOTIFICATION_SETTING = "getAppNotificationSetting";
    private static final String ACTION_FAVOR_GUIDE = "showCommentFavourable";
    private static final String ACTION_SHOW_UPGRADE_APP = "showUpgradeApp";
    private static final String ACTION_GET_APP_PARAM = "getAppParam";
    private static final String ACTION_GET_NET_STATUS = "getNativeNetStatus";
    private static final String ACTION_GET_AREA_INFO = "getAreaInfo";
    private static final String ACTION_REPORT_LOG = "reportLog";

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        switch (action) {
            case ACTION_GET_APP_PARAM:
                getAppParam(args, callbackContext);
                break;

            case ACTION_SHOW_UPGRADE_APP:
                showUpgradeApp(args, callbackContext);
                break;

            case ACTION_REPORT_LOG:
                reportLog(args, callbackContext);
                break;

            case ACTION_GET_NET_STATUS:
                getNativeNetStatus(args, callbackContext);
                break;

            case ACTION_GET_AREA_INFO:
                getAreaInfo(args, callbackContext);
                break;

            case ACTION_FAVOR_GUIDE:
                showCommentFavourable(args, callbackContext);
                break;

            case ACTION_GET_APP_NOTIFICATION_SETTING:
                getAppNotificationSetting(args, callbackContext);
                break;

            // Unrecognised names call no handler and report false.
            default:
                return false;
        }
        return true;
    }

    public abstract void showUpgradeApp(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void getAreaInfo(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void reportLog(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void getNativeNetStatus(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void getAppParam(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void showCommentFavourable(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void getAppNotificationSetting(NoahArgs noahArgs, CallbackContext callbackContext);
}
