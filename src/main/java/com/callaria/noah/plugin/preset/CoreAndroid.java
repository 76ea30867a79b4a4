/*
 * Answers two bridge actions on web view history and returns false for every other action, so they
 * count as unknown.
 */
package com.callaria.noah.plugin.preset;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

/** The plugin every page has (PluginManager adds it last): history of the web view. */
public class CoreAndroid extends NoahPlugin {
    @Override
    public String getServiceName() {
        return "CoreAndroid";
    }

    @Override
    public boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // A null action throws NullPointerException, as a switch on a String does.
        switch (action) {
            case "backHistory":
                noahManager.backHistory();
                return true;
            case "clearHistory":
                noahManager.getEngine().clearHistory();
                return true;
            default:
                return false;
        }
    }
}
