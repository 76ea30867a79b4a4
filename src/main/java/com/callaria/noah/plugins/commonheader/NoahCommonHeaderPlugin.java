/*
 * Maps seven navigation-bar and title action names onto abstract handlers supplied by a subclass.
 * execute is final and synchronous: it calls at most one handler per invocation with the original
 * arguments and callback context. It then reports true if the name was known and false otherwise.
 */
package com.callaria.noah.plugins.commonheader;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahCommonHeaderPlugin extends NoahPlugin {

    /**
     * Show and hide are separate actions with separate handlers, so a subclass keeps any
     * visibility state itself; nothing here tracks whether the bar or buttons are shown.
     */
    private static final String ACTION_HIDE_NAV_BAR = "hideNavigationBar";
    private static final String ACTION_HIDE_RIGHT_BTN = "hideRightButton";
    private static final String ACTION_SHOW_NAV_BAR = "showNavigationBar";
    private static final String ACTION_SHOW_LEFT_BTN = "showLeftButton";
    /**
     * The status-bar action is sent as "handleNavigationStatusBar", which matches the handler's
     * name rather than this constant's.
     */
    private static final String ACTION_SET_STATUS_BAR = "handleNavigationStatusBar";
    private static final String ACTION_SET_TITLE = "setTitle";
    private static final String ACTION_SHOW_RIGHT_BTN = "showRightButton";

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        switch (action) {
            case ACTION_SET_TITLE:
                setTitle(args, callbackContext);
                break;

            case ACTION_HIDE_NAV_BAR:
                hideNavigationBar(args, callbackContext);
                break;

            case ACTION_HIDE_RIGHT_BTN:
                hideRightButton(args, callbackContext);
                break;

            case ACTION_SHOW_NAV_BAR:
                showNavigationBar(args, callbackContext);
                break;

            case ACTION_SET_STATUS_BAR:
                handleNavigationStatusBar(args, callbackContext);
                break;

            case ACTION_SHOW_LEFT_BTN:
                showLeftButton(args, callbackContext);
                break;

            case ACTION_SHOW_RIGHT_BTN:
                showRightButton(args, callbackContext);
                break;

            // Unknown names end here without touching callbackContext.
            default:
                return false;
        }
        return true;
    }

    public abstract void setTitle(NoahArgs args, CallbackContext callbackContext);
    public abstract void hideNavigationBar(NoahArgs args, CallbackContext callbackContext);
    public abstract void hideRightButton(NoahArgs args, CallbackContext callbackContext);
    public abstract void showNavigationBar(NoahArgs args, CallbackContext callbackContext);
    public abstract void handleNavigationStatusBar(NoahArgs args, CallbackContext callbackContext);
    public abstract void showLeftButton(NoahArgs args, CallbackContext callbackContext);
    public abstract void showRightButton(NoahArgs args, CallbackContext callbackContext);
}
