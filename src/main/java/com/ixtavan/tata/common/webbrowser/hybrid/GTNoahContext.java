/*
 * Adapts an Activity or Fragment host to the NoahContext interface that the hybrid plugin library
 * calls into. The host is held weakly and resolved at each call, and a method does nothing, or
 * returns false, once the host is collected or is neither type. startActivityForResult and
 * hasPermission dispatch on whether the host is an Activity or a Fragment. onMessage parses
 * intercept messages as JSON, while the permission request and result callbacks do no work.
 * getThreadPool builds a new cached pool on every call.
 */
package com.ixtavan.tata.common.webbrowser.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.callaria.noah.core.NoahContext;
import com.callaria.noah.plugin.NoahPlugin;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GTNoahContext implements NoahContext {

    private static final String TAG = "GTNoahContext";

    /**
     * Weak so that this bridge never keeps its Activity or Fragment alive.
     */
    private WeakReference<Object> mContextRef;

    private String localPkgName;

    private final String ACTION_INVOKE = "ACTION_INVOKE";
    private final String ACTION_RETURN = "ACTION_RETURN";
    private final String TAG_JSBridge = "前端调用JSBridge: ";

    private static final String STAT_ID_HAS_LOCAL_FILE = "6613046493800448";

    /**
     * @param context  Activity or Fragment
     */
    public GTNoahContext(Object context, String packageId) {
        mContextRef = new WeakReference<>(context);
        localPkgName = packageId;
    }

    @Override
    public void startActivityForResult(NoahPlugin plugin, Intent intent, int requestCode) {
        // The requestCode passes through unchanged; with a Fragment host the result is delivered
        // to that fragment.
        Object context = mContextRef.get();
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else if (context instanceof Fragment) {
            ((Fragment) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void requestPermission(NoahPlugin plugin, int requestCode, String permission) {
        requestPermissions(plugin, requestCode, new String[]{permission});
    }

    @Override
    public void requestPermissions(NoahPlugin plugin, int requestCode, String[] permissions) {
        // Only reads the reference; no permission is requested, so no result ever reaches
        // onRequestPermissionsResult.
        mContextRef.get();
    }

    @Override
    public boolean hasPermission(String permission) {
        boolean result = false;

        // For example, a Fragment that is no longer attached has a null context, so the result
        // stays false.
        Object object = mContextRef.get();
        if (object != null) {
            Context context = null;
            if (object instanceof Activity) {
                context = (Context) object;
            } else if (object instanceof Fragment) {
                context = ((Fragment) object).getContext();
            }

            result = (context != null) && (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
        }

        return result;
    }

    @Override
    public Object onMessage(String observer, Object data) {
        // Any observer other than the two cases here just returns null.
        switch (observer) {
            case "log": {
                if (data instanceof String[]) {
                    String[] logs = (String[]) data;
                }
                break;
            }

            case "intercept": {
                // data is expected to be a JSON string with optional url and load fields;
                // malformed JSON is caught and printed.
                if (data == null)
                    break;
                try {
                    JSONObject object = new JSONObject((String) data);

                    String href = object.optString("url");
                    String linkstr = object.optString("load");

                    if (!TextUtils.isEmpty(href) || !TextUtils.isEmpty(linkstr)) {
                        HashMap<String, String> stat = new HashMap<>();
                        stat.put("url", href);
                        stat.put("load", linkstr);
                        stat.put("packageId", localPkgName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

        }

        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reports every result as handled, whatever the codes.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //TODO: 权限检查

    }

    @Override
    public ExecutorService getThreadPool() {//线程池
        // Each call creates a separate pool, so callers should keep the one they get rather than
        // calling again.
        return Executors.newCachedThreadPool();
    }
}
