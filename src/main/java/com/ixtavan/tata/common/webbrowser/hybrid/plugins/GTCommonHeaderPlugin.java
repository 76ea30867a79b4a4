/*
 * Turns the page's "gtcommonheader" calls into messages on the container's Handler:
 * hideNavigationBar sends what 11, showNavigationBar 12, showRightButton 19, hideRightButton 20
 * and setTitle 21. Any message handler behind those codes interprets them; each method here only
 * posts, and does nothing when the container has no handler. None of the methods answers the
 * callback.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.plugins;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixtavan.tata.common.webbrowser.hybrid.INoahContainer;
import com.ixtavan.tata.library.utils.Blog;
import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugins.commonheader.NoahCommonHeaderPlugin;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class GTCommonHeaderPlugin extends NoahCommonHeaderPlugin {

    private static final String TAG = "GTCommonHeaderPlugin";

    private INoahContainer noahContainer;

    public GTCommonHeaderPlugin(INoahContainer container) {
        noahContainer = container;
    }

    @NotNull
    @Override
    public String getServiceName() {
        return "gtcommonheader";
    }

    @Override
    public void showNavigationBar(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            Blog.d(TAG, "showNavigationBar()");
            // Empty messages carry only the code, so the receiver must act on what alone.
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void hideNavigationBar(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            Blog.d(TAG, "hideNavigationBar()");
            handler.sendEmptyMessage(11);
        }
    }

    @Override
    public void showRightButton(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            Blog.d(TAG, "showRightButton()");
            Message message = handler.obtainMessage();
            message.what = 19;
            // The first argument is passed as raw text, unparsed, leaving the receiver of message
            // 19 to read it.
            message.obj = noahArgs.optString(0);
            handler.sendMessage(message);
        }
    }

    @Override
    public void hideRightButton(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            Blog.d(TAG, "hideRightButton() ");
            handler.sendEmptyMessage(20);
        }
    }


    @Override
    public void setTitle(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        // A missing, empty or malformed argument leaves the title as "", and that empty title is
        // still posted, which clears it.
        String data = noahArgs.optString(0);
        String title = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                // Example: the argument {"title":"Orders"} posts "Orders" as message 21; an object
                // without a title key posts "".
                title = object.optString("title");
            } catch (JSONException e) {
                // A parse error is only printed, so the call goes on and posts the empty title.
                e.printStackTrace();
            }
        }
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            Blog.d(TAG, "setTitle: " + title);
            Message message = handler.obtainMessage();
            message.what = 21;
            message.obj = title;
            handler.sendMessage(message);
        }
    }

    @Override
    public void handleNavigationStatusBar(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }

    @Override
    public void showLeftButton(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }
}
