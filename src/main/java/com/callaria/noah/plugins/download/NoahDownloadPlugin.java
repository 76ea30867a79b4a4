/*
 * Routes the single bridge action "saveToLocal" to the abstract saveToLocal hook, which a concrete
 * subclass implements.
 */
package com.callaria.noah.plugins.download;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahDownloadPlugin extends NoahPlugin {
    private static final String ACTION_SAVE_TO_LOCAL = "saveToLocal";

    public NoahDownloadPlugin() {
    }

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // Matching is exact and case-sensitive; a null action throws NullPointerException rather
        // than returning false.
        switch (action) {
            case "saveToLocal":
                this.saveToLocal(args, callbackContext);
                // True reports the action as handled, while any other name falls through to false.
                return true;
            default:
                return false;
        }
    }

    public abstract void saveToLocal(NoahArgs args, CallbackContext callbackContext);
}
