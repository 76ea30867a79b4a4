/*
 * Wires one page's web view engine, plugin manager, resource API and native-to-page message queue
 * together, and forwards page events from the engine to the plugins through EngineClient.
 * getDefault builds an empty manager, and init must run before any other call because every getter
 * and forwarding method reads fields that init sets. Plugin results and scripts reach the page
 * only through the queue, which evaluates them through the engine.
 */
package com.callaria.noah;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.callaria.noah.advance.NoahStrategy;
import com.callaria.noah.core.NativeToJsMessageQueue;
import com.callaria.noah.core.NoahContext;
import com.callaria.noah.core.NoahPreferences;
import com.callaria.noah.core.NoahResourceApi;
import com.callaria.noah.core.NoahWebViewEngine;
import com.callaria.noah.core.PluginManager;
import com.callaria.noah.plugin.NoahPlugin;
import com.callaria.noah.plugin.PluginResult;
import com.callaria.noah.x5engine.X5WebView;
import com.callaria.noah.x5engine.X5WebViewEngine;

import java.util.HashMap;
import java.util.List;

/** One Noah page: its web view engine, its plugins and the message queue back to the page. */
public class NoahManager {
    private final Context context;
    private NoahContext noahContext;
    private NoahPreferences preferences;
    private NoahStrategy strategy;
    private PluginManager pluginManager;
    private NoahWebViewEngine engine;
    private NativeToJsMessageQueue nativeToJsMessageQueue;
    private NoahResourceApi resourceApi;
    private boolean initialized;

    private NoahManager(Context context) {
        this.context = context;
    }

    /** A manager on the default (X5) engine. */
    public static NoahManager getDefault(Context context) {
        // Each call builds a new, uninitialised manager; nothing is cached.
        return new NoahManager(context);
    }

    /** The strategy may supply the web view and a request interceptor; it may be null. */
    public void init(NoahContext noahContext, List<NoahPlugin> plugins, NoahPreferences preferences, NoahStrategy strategy) {
        this.noahContext = noahContext;
        // Null preferences are replaced by a default NoahPreferences instance, so isDebug always
        // has something to read.
        this.preferences = preferences != null ? preferences : new NoahPreferences();
        this.strategy = strategy;
        X5WebView webView = null;
        // The interceptor may still return null, and in that case a new X5WebView on this context
        // is built.
        if (strategy != null && strategy.getWebViewInterceptor() != null) {
            webView = strategy.getWebViewInterceptor().intercept();
        }
        if (webView == null) {
            webView = new X5WebView(context);
        }
        engine = new X5WebViewEngine(this, webView);
        pluginManager = new PluginManager(this, noahContext, plugins);
        resourceApi = new NoahResourceApi(context, pluginManager);
        // The queue is built after the engine it evaluates into and before engine.init, which
        // takes it as an argument.
        nativeToJsMessageQueue = new NativeToJsMessageQueue(engine);
        engine.init(noahContext, new EngineClient(), nativeToJsMessageQueue, null, null);
        // Set only after every step above has returned; if one throws, the manager stays
        // uninitialised.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public NoahPreferences getPreferences() {
        return preferences;
    }

    public NoahStrategy getStrategy() {
        return strategy;
    }

    public boolean isDebug() {
        // Reads the "debug" key and defaults to false when it is absent; needs init, since
        // preferences is null before it.
        return preferences.getBoolean("debug", false);
    }

    public NoahWebViewEngine getEngine() {
        return engine;
    }

    public View getView() {
        return engine.getView();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public NoahResourceApi getResourceApi() {
        return resourceApi;
    }

    public void loadUrl(String url) {
        engine.loadUrl(url, false);
    }

    public void loadUrl(String url, HashMap<String, String> headers) {
        engine.loadUrl(url, false, headers);
    }

    public void stopLoading() {
        engine.stopLoading();
    }

    public boolean canGoBack() {
        return engine.canGoBack();
    }

    public boolean backHistory() {
        return engine.goBack();
    }

    /**
     * Plugins are told of the destroy before the engine is torn down.
     */
    public void handleDestroy() {
        pluginManager.onDestroy();
        engine.destroy();
    }

    /** Sends the result to the page's callback registered under callbackId. */
    public void sendPluginResult(PluginResult result, String callbackId) {
        // A null callbackId makes the queue drop the result.
        nativeToJsMessageQueue.addPluginResult(result, callbackId);
    }

    /** Runs the statement in the page. */
    public void sendJavascript(String statement) {
        nativeToJsMessageQueue.addJavaScript(statement);
    }

    private class EngineClient implements NoahWebViewEngine.Client {
        @Override
        public boolean onNavigationAttempt(String url) {
            // Returns the plugin manager's answer for the URL unchanged.
            return pluginManager.onOverrideUrlLoading(url);
        }

        @Override
        public void onPageStarted(String url) {
            // Plugins are reset before they hear onPageStarted for the new URL.
            pluginManager.onReset();
            pluginManager.postMessage("onPageStarted", url);
        }

        @Override
        public void onPageFinishedLoading(String url) {
            pluginManager.postMessage("onPageFinished", url);
        }

        @Override
        public void clearLoadTimeoutTimer() {
            // no load timeout is kept
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            // The code, description and URL are joined with spaces into one message.
            pluginManager.postMessage("onReceivedError", errorCode + " " + description + " " + failingUrl);
        }

        @Override
        public Boolean onDispatchKeyEvent(KeyEvent event) {
            // Gives no decision for any key event.
            return null;
        }
    }
}
