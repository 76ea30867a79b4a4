/*
 * Routes five renewal-class action names, each prefixed "renewalClazz", to abstract handlers that
 * a subclass implements. The final execute passes the arguments and callback context through
 * unchanged, returns true from the matched case, and returns false otherwise.
 */
package com.callaria.noah.plugins.course;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahRenewalClazzPlugin extends NoahPlugin {

    /**
     * The action strings are public so other code can reuse them. Each handler name equals its
     * action string, so "renewalClazzPayOrder" reaches renewalClazzPayOrder.
     */
    public static final String ACTION_SHOW_NET_LIMIT = "renewalClazzShowNetLimit";
    public static final String ACTION_BOOK_SUCCESS = "renewalClazzBookSuccess";
    public static final String ACTION_SHOW_LESSON = "renewalClazzShowLesson";
    public static final String ACTION_SHOW_OUTLINE = "renewalClazzShowOutline";
    public static final String ACTION_PAY_ORDER = "renewalClazzPayOrder";

    @Override
    public final boolean execute(String action, NoahArgs noahArgs, CallbackContext callbackContext) {
        switch (action) {
            case ACTION_SHOW_NET_LIMIT:
                renewalClazzShowNetLimit(noahArgs, callbackContext);
                return true;

            case ACTION_BOOK_SUCCESS:
                renewalClazzBookSuccess(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_LESSON:
                renewalClazzShowLesson(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_OUTLINE:
                renewalClazzShowOutline(noahArgs, callbackContext);
                return true;

            case ACTION_PAY_ORDER:
                renewalClazzPayOrder(noahArgs, callbackContext);
                return true;

            // Unknown names, including any that differ only in case, call no handler.
            default:
                return false;
        }
    }

    public abstract void renewalClazzShowNetLimit(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void renewalClazzBookSuccess(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void renewalClazzShowLesson(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void renewalClazzShowOutline(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void renewalClazzPayOrder(NoahArgs noahArgs, CallbackContext callbackContext);
}
