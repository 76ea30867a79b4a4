/*
 * Translates seven order, payment and invoice action names into calls on abstract hooks that a
 * concrete subclass implements. Because execute is final, the routing is fixed here and subclasses
 * only supply behaviour; any unrecognised name returns false without touching args or the
 * callback.
 */
package com.callaria.noah.plugins.order;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahOrderPlugin extends NoahPlugin {
    /**
     * These public constants hold the action names, but the switch below matches the same literal
     * strings, so changing a value here does not change routing.
     */
    public static final String ACTION_SAVE_TO_ALBUM = "invoiceSaveToAlbum";
    public static final String ACTION_COMMIT_SUCCESS = "invoiceCommitSuccess";
    public static final String ACTION_PAY_SUCCESS = "showPaySuccess";
    public static final String ACTION_JUMP_TO_PAY_SUCCESS_PAGE = "jumpToPaySuccessPage";
    public static final String ACTION_SHOW_COUPON = "showNativeCouponsCourseList";
    public static final String ACTION_PAY_ACTIVITY = "payActivity";
    public static final String ACTION_SHOW_NATIVE_ENROLL = "showNativeEnroll";

    public NoahOrderPlugin() {
    }

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // Null action throws NullPointerException; matching is exact and case-sensitive.
        switch (action) {
            case "showPaySuccess":
                this.showPaySuccess(args, callbackContext);
                return true;
            case "showNativeEnroll":
                this.showNativeEnroll(args, callbackContext);
                return true;
            case "payActivity":
                this.payActivity(args, callbackContext);
                return true;
            // The action name and the hook name differ here: "showNativeCouponsCourseList" is
            // routed to showCoupon.
            case "showNativeCouponsCourseList":
                this.showCoupon(args, callbackContext);
                return true;
            case "jumpToPaySuccessPage":
                this.jumpToPaySuccessPage(args, callbackContext);
                return true;
            case "invoiceSaveToAlbum":
                this.invoiceSaveToAlbum(args, callbackContext);
                return true;
            case "invoiceCommitSuccess":
                this.invoiceCommitSuccess(args, callbackContext);
                return true;
            default:
                return false;
        }
    }

    /**
     * Each hook is called synchronously from execute with the raw args and callback context, and
     * execute returns true as soon as the hook returns, whatever the hook does with the callback.
     */
    public abstract void invoiceSaveToAlbum(NoahArgs args, CallbackContext callbackContext);

    public abstract void invoiceCommitSuccess(NoahArgs args, CallbackContext callbackContext);

    public abstract void showPaySuccess(NoahArgs args, CallbackContext callbackContext);

    public abstract void jumpToPaySuccessPage(NoahArgs args, CallbackContext callbackContext);

    public abstract void showCoupon(NoahArgs args, CallbackContext callbackContext);

    public abstract void payActivity(NoahArgs args, CallbackContext callbackContext);

    public abstract void showNativeEnroll(NoahArgs args, CallbackContext callbackContext);
}
