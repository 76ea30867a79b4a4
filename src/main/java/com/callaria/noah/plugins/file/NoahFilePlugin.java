/*
 * Dispatches four file actions (preview, share, query and save) by exact name to matching abstract
 * hooks, and returns false for any other name. Unlike the other plugins here, execute is not
 * final, so a subclass may override it to add actions or change the routing.
 */
package com.callaria.noah.plugins.file;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahFilePlugin extends NoahPlugin {
    private static final String ACTION_SAVE_FILE = "saveFile";
    private static final String ACTION_QUERY_FILE = "queryFile";
    private static final String ACTION_SHARE_FILE = "shareFile";
    private static final String ACTION_PREVIEW_FILE = "previewFile";

    public NoahFilePlugin() {
    }

    @Override
    public boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // A null action throws NullPointerException from the String switch; each matched case runs
        // its hook and returns true, with no checking of args before the hook sees them.
        switch (action) {
            case "previewFile":
                this.previewFile(args, callbackContext);
                return true;
            case "shareFile":
                this.shareFile(args, callbackContext);
                return true;
            case "queryFile":
                this.queryFile(args, callbackContext);
                return true;
            case "saveFile":
                this.saveFile(args, callbackContext);
                return true;
            default:
                return false;
        }
    }

    public abstract void previewFile(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void shareFile(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void queryFile(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void saveFile(NoahArgs noahArgs, CallbackContext callbackContext);
}
