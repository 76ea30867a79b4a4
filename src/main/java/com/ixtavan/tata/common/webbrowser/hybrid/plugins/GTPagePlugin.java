/*
 * Answers the page's "gtpage" calls that act on the hosting screen: closing it, copying text,
 * toasts, a loading overlay, going back and loading a new URL, all through the INoahContainer
 * given at construction. showToast, closeWindow and loadUrl post their work to the container's
 * handler. closeWebView, copyStr and notifyPage act on the calling thread. None of the handlers
 * shown answers the callback.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavan.tata.common.webbrowser.hybrid.INoahContainer;
import com.ixtavan.tata.common.webbrowser.hybrid.utils.HybridHelperKt;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugins.page.NoahPagePlugin;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class GTPagePlugin extends NoahPagePlugin {

    private static final String TAG = "GTPagePlugin";
    private INoahContainer noahContainer;

    public GTPagePlugin(INoahContainer container) {
        noahContainer = container;
    }

    @NotNull
    @Override
    public String getServiceName() {
        return "gtpage";
    }

    @Override
    public void closeWebView(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        // finish() ends the activity directly, whereas closeWindow goes through onBackPressed and
        // so runs the activity's own back handling.
        if(noahContainer.getActivity() != null){
            noahContainer.getActivity().finish();
        }
    }

    @Override
    public void customerService(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }

    @Override
    protected void copyStr(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        if (noahArgs == null)
            return;
        JSONObject json = noahArgs.optJSONObject(0);
        // The whole first argument object is handed over, and the helper decides which field to
        // copy.
        HybridHelperKt.copyToClipboard(json, noahContainer.getContext());
    }

    @Override
    public void showToast(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        try {
            // Parsing inside the try means a missing or invalid argument is only logged, with no
            // toast.
            JSONObject params = new JSONObject(noahArgs.optString(0));
            String toast = params.optString("toast");
            boolean center = params.optBoolean("center");
            // The context is held weakly, so a toast posted after the context has been collected
            // is skipped.
            WeakReference<Context> ctxRef = new WeakReference<>(noahContainer.getContext());
            Handler handler = noahContainer.getHandler();
            // An empty toast text or a missing handler posts nothing.
            if (!TextUtils.isEmpty(toast) && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ctxRef.get() != null) {
                            CommonUtilKt.showTextToastLxCenter(toast, false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Blog.w(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void notifyPage(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        try {
            JSONObject params = new JSONObject(noahArgs.optString(0));
            Blog.d("notifyPage", "params: " + params);
            JSONObject loading = params.optJSONObject("loading");
            if (loading != null) {
                // Only the string "1" shows the view, and optString also turns a number 1 into
                // "1". A missing show key defaults to "0", which hides it:
                // {"loading":{"show":"1"}} shows and {"loading":{}} hides.
                boolean show = TextUtils.equals(loading.optString("show", "0"), "1");
                WeakReference<Context> ctxRef = new WeakReference<>(noahContainer.getContext());
                // The reference is checked at once, so the change is skipped only when the
                // container returns no context.
                if (ctxRef.get() != null) {
                    if (show) {
                        noahContainer.showPageLoadingView();
                    } else {
                        noahContainer.hidePageLoadingView();
                    }
                }
            }
        } catch (JSONException e) {
            Blog.w(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void closeWindow(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            // The weak reference lets the posted back press be dropped if the activity has been
            // collected before the runnable runs.
            WeakReference<Activity> actRef = new WeakReference<>(noahContainer.getActivity());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (actRef.get() != null) {
                        actRef.get().onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    protected void loadUrl(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        JSONObject json = noahArgs.optJSONObject(0);
        // With no argument object nothing is loaded.
        if (json == null)
            return;
        String destUrl = json.optString("url");
        // Missing url or referer keys read as empty strings.
        String referer = json.optString("referer");
        HashMap<String, String> extraHeaders = new HashMap<>();
        // The Referer header is always added, even when its value is empty.
        extraHeaders.put("Referer", referer);
        // The load runs later, on the handler's thread, after this call has returned.
        noahContainer.getHandler().post(new Runnable() {
            @Override
            public void run() {
                noahContainer.loadNewPage(destUrl, extraHeaders);
            }
        });
    }

    @Override
    protected void requestData(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
    }
}
