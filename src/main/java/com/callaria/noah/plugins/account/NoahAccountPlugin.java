/*
 * Routes account actions from the plugin framework to abstract handlers that a concrete subclass
 * implements. `execute` matches the action string against seven fixed names and calls the matching
 * handler with the unchanged args and callback context. Handlers return nothing, so results reach
 * the caller only through that callback context.
 */
package com.callaria.noah.plugins.account;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahAccountPlugin extends NoahPlugin {
    // Account
    private static final String ACTION_LOGIN = "userLogin";         // 账户登录
    private static final String ACTION_LOGIN_ERROR = "userLoginError";        // 登录异常
    private static final String ACTION_LOGOUT = "userLogout";        // 账户退出
    private static final String ACTION_GET_USER_COMMON_INFO = "getUserCommonInfo"; // 获取用户常用信息
    private static final String ACTION_SWITCH_ACCOUNTS = "switchAccounts";     // 账号切换
    private static final String ACTION_SAVE_DATA_TO_LOCAL = "saveDataToLocal";   // 用户数据，保存到本地
    private static final String ACTION_UNSAVE_DATA_TO_LOCAL = "unsaveDataToLocal"; // 用户数据，取消保存到本地

    /**
     * Declared final so subclasses can change only the handlers, never the routing.
     */
    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // A null action makes the string switch throw NullPointerException instead of returning
        // false.
        switch (action) {
            case ACTION_LOGIN:
                userLogin(args, callbackContext);
                break;
            case ACTION_LOGIN_ERROR:
                userLoginError(args, callbackContext);
                break;
            case ACTION_LOGOUT:
                userLogout(args, callbackContext);
                break;
            case ACTION_GET_USER_COMMON_INFO:
                getUserCommonInfo(args, callbackContext);
                break;
            case ACTION_SWITCH_ACCOUNTS:
                switchAccounts(args, callbackContext);
                break;
            case ACTION_SAVE_DATA_TO_LOCAL:
                saveDataToLocal(args, callbackContext);
                break;
            case ACTION_UNSAVE_DATA_TO_LOCAL:
                unSaveDataToLocal(args, callbackContext);
                break;
            default:
                // The caller is told this plugin does not handle the action, and the callback is
                // not used.
                return false;
        }
        // This returns true once the handler returns, whether or not it has answered through the
        // callback yet.
        return true;
    }

    public abstract void userLogin(NoahArgs args, CallbackContext callbackContext);

    public abstract void userLoginError(NoahArgs args, CallbackContext callbackContext);

    public abstract void userLogout(NoahArgs args, CallbackContext callbackContext);

    public abstract void getUserCommonInfo(NoahArgs args, CallbackContext callbackContext);

    public abstract void switchAccounts(NoahArgs args, CallbackContext callbackContext);

    public abstract void saveDataToLocal(NoahArgs args, CallbackContext callbackContext);

    /**
     * The action string is "unsaveDataToLocal", so routing depends on the constant and not on this
     * method's spelling.
     */
    public abstract void unSaveDataToLocal(NoahArgs args, CallbackContext callbackContext);
}
