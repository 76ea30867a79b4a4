/*
 * Routes eight page-level actions, from toasts and clipboard copying to closing the view and
 * loading a URL, onto abstract hooks through a final execute method. Subclasses implement the
 * hooks; five are public, while loadUrl, copyStr and requestData are protected, so outside the
 * package and subclass hierarchy those three are reached only through execute.
 */
package com.callaria.noah.plugins.page;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahPagePlugin extends NoahPlugin {
    /**
     * These private constants mirror the action names, but the switch matches literals, so editing
     * a constant alone changes no routing.
     */
    private static final String ACTION_SHOW_TOAST = "showToast";
    private static final String ACTION_NOTIFY_PAGE = "notifyPage";
    private static final String ACTION_CUSTOMER_SERVICE = "customerService";
    private static final String ACTION_CLOSE_WEB_VIEW = "closeWebView";
    private static final String ACTION_CLOSE_WINDOW = "closeWindow";
    private static final String ACTION_LOAD_URL = "loadUrl";
    private static final String ACTION_COPY_STR = "copyStr";
    private static final String ACTION_REQUEST_DATA = "requestData";

    public NoahPagePlugin() {
    }

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // The match is exact and case-sensitive; a null action throws NullPointerException and an
        // unknown one returns false.
        switch (action) {
            case "showToast":
                this.showToast(args, callbackContext);
                return true;
            case "notifyPage":
                this.notifyPage(args, callbackContext);
                return true;
            case "customerService":
                this.customerService(args, callbackContext);
                return true;
            case "closeWebView":
                this.closeWebView(args, callbackContext);
                return true;
            case "loadUrl":
                this.loadUrl(args, callbackContext);
                return true;
            // closeWindow and closeWebView are separate actions with separate hooks; execute does
            // not relate one to the other.
            case "closeWindow":
                this.closeWindow(args, callbackContext);
                return true;
            case "copyStr":
                this.copyStr(args, callbackContext);
                return true;
            case "requestData":
                this.requestData(args, callbackContext);
                return true;
            default:
                return false;
        }
    }

    public abstract void showToast(NoahArgs args, CallbackContext callbackContext);

    public abstract void notifyPage(NoahArgs args, CallbackContext callbackContext);

    public abstract void customerService(NoahArgs args, CallbackContext callbackContext);

    public abstract void closeWebView(NoahArgs args, CallbackContext callbackContext);

    public abstract void closeWindow(NoahArgs args, CallbackContext callbackContext);

    /**
     * Protected hooks still receive every matching action through execute, since dispatch happens
     * inside this class.
     */
    protected abstract void loadUrl(NoahArgs args, CallbackContext callbackContext);

    protected abstract void copyStr(NoahArgs args, CallbackContext callbackContext);

    protected abstract void requestData(NoahArgs args, CallbackContext callbackContext);
}
