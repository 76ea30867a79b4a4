/*
 * Declares the contract a web view backend must meet so the rest of the framework can drive it
 * without knowing its concrete class. `init` wires the engine to the Noah context, a `Client` that
 * receives page events, the native-to-JS message queue and the supplied view and chrome clients.
 * Callers then use the other methods to load pages, move through history, pause, evaluate script
 * and destroy the engine.
 */
package com.callaria.noah.core;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.callaria.noah.NoahManager;
import com.callaria.noah.web.INoahCookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

public interface NoahWebViewEngine {

    interface EngineView {
        NoahManager getNoahManager();
    }

    /**
     * The engine reports navigation attempts, page start and finish, load errors and key events
     * back through this callback, including clearing any load-timeout timer.
     */
    interface Client {
        boolean onNavigationAttempt(String url);

        void onPageStarted(String url);

        void onPageFinishedLoading(String url);

        void clearLoadTimeoutTimer();

        void onReceivedError(final int errorCode, final String description, final String failingUrl);

        Boolean onDispatchKeyEvent(KeyEvent event);
    }

    void init(NoahContext mNoahContext, Client client, NativeToJsMessageQueue nativeToJsMessageQueue, WebViewClient webViewClient, WebChromeClient webChromeClient);

    void setUserAgent(String userAgent);

    NoahManager getNoahManager();

    INoahCookieManager getCookieManager();

    String getUrl();

    /**
     * `clearNoahHistory` asks the engine to drop its back history as part of the load; the
     * overload below also sends extra request headers.
     */
    void loadUrl(String url, boolean clearNoahHistory);

    void loadUrl(String url, boolean clearNoahHistory, HashMap<String, String> headerMap);

    void stopLoading();

    void clearCache();

    void clearHistory();

    boolean canGoBack();

    boolean goBack();

    void setPaused(boolean value);

    void destroy();

    void evaluateJavascript(String js, ValueCallback<String> callback);

    View getView();

}
