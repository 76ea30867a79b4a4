/*
 * Dispatches six camera and image action names to abstract handlers that a concrete subclass
 * implements. The final execute keeps the mapping fixed and passes the arguments and callback
 * context through unchanged. It returns true whenever a name matched, whatever the handler then
 * did with the request.
 */
package com.callaria.noah.plugins.camera;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahCameraPlugin extends NoahPlugin {

    /**
     * Each string must match the incoming action exactly; for instance "openCameraFromNative", not
     * "openCamera", reaches openCameraFromNative.
     */
    private static final String ACTION_SHOW_IMAGE_GALLERY = "showImageGallery";
    private static final String ACTION_PREVIEW_IMAGE = "previewImage";
    private static final String ACTION_OPEN_CAMERA = "openCameraFromNative";
    private static final String ACTION_SAVE_IMAGE_TO_ALBUM = "saveImageToAlbum";
    private static final String ACTION_CHECK_INDICATE_PRIVILEGE = "checkIndicatePrivilege";
    private static final String ACTION_SHOW_UPLOAD_IMG = "showUpLoadImage";

    @Override
    public final boolean execute(String action, NoahArgs noahArgs, CallbackContext callbackContext) {
        switch (action) {
            case ACTION_SHOW_IMAGE_GALLERY:
                showImageGallery(noahArgs, callbackContext);
                break;

            case ACTION_PREVIEW_IMAGE:
                previewImage(noahArgs, callbackContext);
                break;

            case ACTION_OPEN_CAMERA:
                openCameraFromNative(noahArgs, callbackContext);
                break;

            case ACTION_SAVE_IMAGE_TO_ALBUM:
                saveImageToAlbum(noahArgs, callbackContext);
                break;

            case ACTION_CHECK_INDICATE_PRIVILEGE:
                checkIndicatePrivilege(noahArgs, callbackContext);
                break;

            case ACTION_SHOW_UPLOAD_IMG:
                showUpLoadImage(noahArgs, callbackContext);
                break;

            // Any other name, including one that differs only in case, returns false and calls no
            // handler.
            default:
                return false;
        }
        return true;
    }

    public abstract void showImageGallery(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void previewImage(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void openCameraFromNative(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void saveImageToAlbum(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void checkIndicatePrivilege(NoahArgs noahArgs, CallbackContext callbackContext);
    public abstract void showUpLoadImage(NoahArgs noahArgs, CallbackContext callbackContext);

}
