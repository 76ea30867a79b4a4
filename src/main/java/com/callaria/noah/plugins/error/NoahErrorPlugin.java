/*
 * Routes the "onWebError" action to the abstract onWebError hook and reports every other action as
 * unhandled.
 */
package com.callaria.noah.plugins.error;

import android.text.TextUtils;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahErrorPlugin extends NoahPlugin {
    public static final String ACTION_WEB_ERROR = "onWebError";

    public NoahErrorPlugin() {
    }

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // TextUtils.equals accepts null, so a null action simply returns false rather than
        // throwing.
        if (!TextUtils.equals(action, "onWebError")) {
            return false;
        } else {
            this.onWebError(args, callbackContext);
            return true;
        }
    }

    public abstract void onWebError(NoahArgs args, CallbackContext callbackContext);
}
