/*
 * Routes bridge calls by action name to three abstract WeChat operations that a subclass
 * implements. Because execute is final, subclasses supply only the operations and cannot change
 * which name reaches which method.
 */
package com.callaria.noah.plugins.wechat;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahWechatPlugin extends NoahPlugin {

    /**
     * These strings are the action names a caller passes to execute, and they must match exactly,
     * including case.
     */
    private static final String ACTION_SHOW_TEACHER_QR_CODE = "showNativeTeacherQRCode";
    private static final String ACTION_OPEN_WECHAT = "openWeChat";
    private static final String ACTION_GET_WECHAT_CODE = "getNativeWeChatCode";

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        switch (action) {
            case ACTION_SHOW_TEACHER_QR_CODE:
                showNativeTeacherQRCode(args, callbackContext);
                return true;
            case ACTION_OPEN_WECHAT:
                openWechat(args, callbackContext);
                return true;
            case ACTION_GET_WECHAT_CODE:
                getNativeWeChatCode(args, callbackContext);
                return true;
        }
        // An unmatched action returns false, which tells the caller that this plugin did not
        // handle it.
        return false;
    }

    public abstract void showNativeTeacherQRCode(NoahArgs args, CallbackContext callbackContext);

    public abstract void openWechat( NoahArgs args, CallbackContext callbackContext);

    public abstract void getNativeWeChatCode(NoahArgs args, CallbackContext callbackContext);

}
