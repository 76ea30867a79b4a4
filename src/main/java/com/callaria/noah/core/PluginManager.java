/*
 * Keeps the registered plugins keyed by service name and routes script bridge calls (`exec`) and
 * host lifecycle events to them. Registration order matters: the map keeps insertion order, and
 * every "ask the plugins" query returns the first non-null or true answer, falling back to
 * built-in defaults otherwise. `exec` parses the raw JSON arguments, runs the plugin and turns
 * every failure into an error result sent back to the callback id, so calls from the page always
 * get a reply. `setPlugins` may be called again; it then pauses and destroys the previous plugins
 * before it replaces them.
 */
package com.callaria.noah.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;

import com.callaria.noah.NoahManager;
import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;
import com.callaria.noah.plugin.PluginResult;
import com.callaria.noah.plugin.preset.CoreAndroid;
import com.callaria.noah.utils.LOG;
import com.callaria.noah.web.INoahClientCertRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * PluginManager holds the registered NoahPlugins and dispatches calls and
 * lifecycle events to them.
 */
public class PluginManager {
    private static final String TAG = "NoahPluginManager";
    /**
     * The value is in milliseconds and is read once, when the class loads: it is 60 if a debugger
     * is attached at that moment and 16 otherwise.
     */
    private static final int SLOW_EXEC_WARNING_THRESHOLD = Debug.isDebuggerConnected() ? 60 : 16;

    // List of service entries
    private final LinkedHashMap<String, NoahPlugin> pluginMap = new LinkedHashMap<>();
    private final NoahContext noahContext;
    private final NoahManager noahManager;

    /**
     * This flag is false only before the first `setPlugins`; after that, each re-registration
     * tears down the current set.
     */
    private boolean isInitialized;

    //主要初始化pluginMap对象，然后对CoreAndroid进行初始化
    public PluginManager(NoahManager noahManager, NoahContext noahContext, List<NoahPlugin> plugins) {
        this.noahContext = noahContext;
        this.noahManager = noahManager;
        // The caller's list is copied so it is not changed. `CoreAndroid` is appended last, so
        // every supplied plugin is consulted before it. Only the constructor adds `CoreAndroid`; a
        // later direct `setPlugins` call uses the list exactly as given.
        List<NoahPlugin> list = new ArrayList<>(plugins);
        list.add(new CoreAndroid());
        setPlugins(list);
    }

    /**
     * 遍历插件列表，对插件对象进行初始化
     */
    public void setPlugins(List<NoahPlugin> plugins) {
        if (isInitialized) {
            // The old plugins are paused with multitasking false and then destroyed before the map
            // is emptied, so they can release resources.
            onPause(false);
            onDestroy();
            pluginMap.clear();
        }

        for (NoahPlugin plugin : plugins) {
            String service = plugin.getServiceName();
            // A plugin with a null or empty service name is skipped entirely and never receives
            // `init`.
            if (!TextUtils.isEmpty(service)) {
                plugin.init(noahContext, noahManager, noahManager.getPreferences());
                LOG.d(TAG, "add plugin " + service);
                pluginMap.put(service, plugin);
            }
        }
        isInitialized = true;
    }

    /**
     * Returns null when no plugin is registered under the name.
     */
    public NoahPlugin getPlugin(String service) {
        //根据服务名称从map中获取对应的插件对象
        return pluginMap.get(service);
    }

    /**
     * Receives a request for execution and fulfills it by finding the appropriate
     * plugin and calling its execute method.
     *
     * @param service    The name of the service that we want to call.
     * @param action     Action to be run in the service.
     * @param callbackId The callback id used when calling back into JavaScript.
     * @param rawArgs    An Array literal string containing any arguments needed in the
     *                   service.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        //先进NoahContext中处理
        noahContext.onMessage("log", new String[]{service,action,callbackId,rawArgs});
        //根据服务名称获取具体的插件对象
        NoahPlugin plugin = getPlugin(service);
        // No `CallbackContext` exists yet, so the manager sends the result. The status is OK but
        // the payload is error JSON marked `CLASS_NOT_FOUND_EXCEPTION`, which lets the page tell
        // the failure apart.
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin: " + service);
            //创建插件处理结果操作返回对象
            PluginResult cr = new PluginResult(PluginResult.Status.OK, PluginResult.errorJson(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION, ""));
            //通知给web页面
            noahManager.sendPluginResult(cr, callbackId);
            return;
        }
        //创建插件回调上下文
        CallbackContext callbackContext = new CallbackContext(callbackId, noahManager);
        try {
            // The timing covers both argument parsing and `execute`. For example, a 20 ms call
            // with no debugger exceeds 16 and logs a warning, but the call is not interrupted.
            long start = System.currentTimeMillis();
            JSONArray array = new JSONArray(rawArgs);
            //调用对应插件的具体处理execute方法
            boolean wasValidAction = plugin.execute(action, new NoahArgs(array), callbackContext);
            long duration = System.currentTimeMillis() - start;
            if (duration > SLOW_EXEC_WARNING_THRESHOLD) {
                LOG.w(TAG, "THREAD WARNING: exec() call to " + service + "." + action + " blocked the main thread for " + duration + "ms. Plugin should use NoahInterface.getThreadPool().");
            }
            // A false return means the plugin did not recognize the action, so the page gets an
            // `INVALID_ACTION` error. A true return leaves replying to the plugin.
            if (!wasValidAction) {
                PluginResult cr = new PluginResult(PluginResult.Status.OK, PluginResult.errorJson(PluginResult.Status.INVALID_ACTION, ""));
                callbackContext.sendPluginResult(cr);
            }
        } catch (JSONException e) {
            PluginResult cr = new PluginResult(PluginResult.Status.OK, PluginResult.errorJson(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
            callbackContext.sendPluginResult(cr);
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin", e);
            PluginResult cr = new PluginResult(PluginResult.Status.OK, PluginResult.errorJson(PluginResult.Status.ERROR, e.getMessage()));
            callbackContext.sendPluginResult(cr);
        }
    }

    /**
     * @param multitasking Flag indicating if multitasking is turned on for app
     */
    public void onPause(boolean multitasking) {
        // Lifecycle broadcasts reach every plugin in registration order. No broadcast stops early,
        // and a plugin's exception is not caught here.
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onPause(multitasking);
            }
        }
    }

    /**
     * @return Returns true if a plugin handled the request, false otherwise
     */
    public boolean onReceivedClientCertRequest(NoahManager noahManager, INoahClientCertRequest request) {
        // The first plugin that returns true handles the request and the loop stops; the method
        // returns false if no plugin claims it.
        boolean pluginHandled = false;
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                pluginHandled = plugin.onReceivedClientCertRequest(this.noahManager, request);
                if (pluginHandled)
                    break;
            }
        }
        return pluginHandled;
    }

    public void onResume(boolean multitasking) {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onResume(multitasking);
            }
        }
    }

    public void onStart() {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onStart();
            }
        }
    }

    public void onStop() {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onStop();
            }
        }
    }

    public void onDestroy() {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onDestroy();
            }
        }
    }

    /**
     * The first plugin to return a non-null reply wins. If none replies, the message goes on to
     * the context and its reply is returned.
     */
    public Object postMessage(String id, Object data) {
        Object reply = null;
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                reply = plugin.onMessage(id, data);
                if (reply != null) {
                    return reply;
                }
            }
        }
        return noahContext.onMessage(id, data);
    }

    /**
     * Called when the system received an intent.
     */
    public void onNewIntent(Intent intent) {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onNewIntent(intent);
            }
        }
    }

    public boolean shouldAllowRequest(String url) {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                // A plugin returns null to abstain, so the decision passes to the next plugin. The
                // checks below run only when every plugin abstains.
                Boolean shouldAllowRequest = plugin.shouldAllowRequest(url);
                if (shouldAllowRequest != null) {
                    return shouldAllowRequest.booleanValue();
                }
            }
        }

        if (url.startsWith("blob:") || url.startsWith("data:") || url.startsWith("about:blank")) {
            return true;
        }
        else if (url.startsWith("https://ssl.gstatic.com/accessibility/javascript/android/")) {
            return true;
        }
        else if (url.startsWith("file://")) {
            return !(url.contains("/app_webview/"));
        }
        return false;
    }

    public boolean shouldAllowNavigation(String url) {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                Boolean shouldAllowNav = plugin.shouldAllowNavigation(url);
                if (shouldAllowNav != null) {
                    return shouldAllowNav.booleanValue();
                }
            }
        }

        if(url.startsWith("file://") || url.startsWith("about:blank")) {
            return true;
        }
        return false;
    }

    public boolean shouldAllowBridgeAccess(String url) {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                Boolean shouldAllowAccess = plugin.shouldAllowBridgeAccess(url);
                if (shouldAllowAccess != null) {
                    return shouldAllowAccess.booleanValue();
                }
            }
        }
        if(url.startsWith("file://")) {
            return true;
        }
        return false;
    }

    /**
     * The return type is `Boolean`, but this code always returns a non-null value, with false when
     * no plugin has an opinion.
     */
    public Boolean shouldOpenExternalUrl(String url) {
        // Check if any plugin wants to override, return true or false
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                Boolean shouldOpen = plugin.shouldOpenExternalUrl(url);
                if (shouldOpen != null) {
                    return shouldOpen.booleanValue();
                }
            }
        }
        return false;
    }

    /**
     * Called when the URL of the webview is about to change.
     *
     * @param url The URL that is being changed to.
     * @return Return false to allow the URL to load, return true to prevent the URL from loading.
     */
    public boolean onOverrideUrlLoading(String url) {
        // Every plugin is asked in order until one returns true. Returning true blocks the load,
        // so a single plugin can veto it.
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                if(plugin.onOverrideUrlLoading(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onReset() {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onReset();
            }
        }
    }

     /**
      * Returns the first non-null remapping, or null when no plugin remaps the URI, so callers
      * must handle null.
      */
     public Uri remapUri(Uri uri) {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                Uri ret = plugin.remapUri(uri);
                if(ret != null) {
                    return ret;
                }
            }
        }
        return null;
     }

    public void onConfigurationChanged(Configuration newConfig) {
        for (NoahPlugin plugin : this.pluginMap.values()) {
            if (plugin != null) {
                plugin.onConfigurationChanged(newConfig);
            }
        }
    }

    public Bundle onSaveInstanceState() {
        // Each plugin's non-null bundle is stored under its service name; plugins returning null
        // are left out, and with none the result is an empty bundle.
        Bundle state = new Bundle();
        Iterator<NoahPlugin> it = this.pluginMap.values().iterator();
        while (it.hasNext()) {
            NoahPlugin plugin = it.next();
            if (plugin != null) {
                Bundle pluginState = plugin.onSaveInstanceState();
                if (pluginState != null) {
                    state.putBundle(plugin.getServiceName(), pluginState);
                }
            }
        }
        return state;
    }
}
