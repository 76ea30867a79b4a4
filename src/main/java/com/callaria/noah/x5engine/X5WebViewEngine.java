/*
 * Adapts an X5WebView to Noah's engine interface. init wires the clients and enables JavaScript
 * and DOM storage. It then builds the bridge over the plugin manager and the native-to-JS queue
 * and exposes the bridge to the page. Other methods pass through to the web view or to X5's
 * CookieManager. init must run before X5WebChromeClient handles a prompt, because bridge is null
 * until then.
 */
package com.callaria.noah.x5engine;

import android.view.View;
import android.webkit.ValueCallback;

import com.callaria.noah.NoahManager;
import com.callaria.noah.bridge.ExposedJsApiImpl;
import com.callaria.noah.bridge.NoahBridge;
import com.callaria.noah.core.NativeToJsMessageQueue;
import com.callaria.noah.core.NoahContext;
import com.callaria.noah.core.NoahWebViewEngine;
import com.callaria.noah.core.PluginManager;
import com.callaria.noah.web.INoahCookieManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

/** The Noah engine on a Tencent X5 web view; the page reaches the bridge as window._noahNative. */
public class X5WebViewEngine implements NoahWebViewEngine {
    public static final String JS_INTERFACE_NAME = "_noahNative";

    protected final X5WebView webView;
    protected final NoahManager noahManager;
    protected NoahContext noahContext;
    protected NoahWebViewEngine.Client client;
    protected PluginManager pluginManager;
    /**
     * Created in init and read by X5WebChromeClient to answer prompts.
     */
    protected NoahBridge bridge;

    public X5WebViewEngine(NoahManager noahManager, X5WebView webView) {
        this.noahManager = noahManager;
        this.webView = webView;
    }

    @Override
    public void init(NoahContext noahContext, Client client, NativeToJsMessageQueue nativeToJsMessageQueue, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        this.noahContext = noahContext;
        this.client = client;
        // The plugin manager is read from NoahManager when init runs, not when the engine is
        // built.
        this.pluginManager = noahManager.getPluginManager();
        this.bridge = new NoahBridge(pluginManager, nativeToJsMessageQueue);
        webView.init(this, webViewClient, webChromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The setting's text is appended with no separator, so a value "x" turns user agent "UA"
        // into "UAx". The key is matched case-insensitively by NoahPreferences.
        String append = noahManager.getPreferences().getString("AppendUserAgent", null);
        if (append != null) {
            setUserAgent(settings.getUserAgentString() + append);
        }
        webView.addJavascriptInterface(new ExposedJsApiImpl(bridge), JS_INTERFACE_NAME);
    }

    @Override
    public void setUserAgent(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
    }

    @Override
    public NoahManager getNoahManager() {
        return noahManager;
    }

    @Override
    public INoahCookieManager getCookieManager() {
        // A new wrapper is made on each call, but every one acts on X5's single global
        // CookieManager, so cookie state is shared by all X5 web views.
        return new INoahCookieManager() {
            @Override
            public void setCookiesEnabled(boolean accept) {
                CookieManager.getInstance().setAcceptCookie(accept);
            }

            @Override
            public void setCookie(String url, String value) {
                CookieManager.getInstance().setCookie(url, value);
            }

            @Override
            public void flush() {
                CookieManager.getInstance().flush();
            }

            @Override
            public String getCookie(String url) {
                return CookieManager.getInstance().getCookie(url);
            }

            @Override
            public void clearCookies() {
                // This removes every cookie for every site, not only those of the current page.
                CookieManager.getInstance().removeAllCookie();
            }
        };
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void loadUrl(String url, boolean clearNoahHistory) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, boolean clearNoahHistory, HashMap<String, String> headerMap) {
        if (headerMap == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headerMap);
        }
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void clearCache() {
        // Passing true also deletes the cache's disk files, not only the in-memory cache.
        webView.clearCache(true);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean goBack() {
        // The result tells the caller whether a step back was taken, so it learns when there was
        // no history to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setPaused(boolean value) {
        // This pauses or resumes this web view alone; the JavaScript timers shared by all web
        // views are not touched.
        if (value) {
            webView.onPause();
        } else {
            webView.onResume();
        }
    }

    @Override
    public void destroy() {
        // After destroy, the web view must not be used again.
        webView.destroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        // X5 has its own ValueCallback type, so the android.webkit callback is adapted by a method
        // reference. A null callback stays null and the script's result is dropped.
        webView.evaluateJavascript(js, callback == null ? null : callback::onReceiveValue);
    }

    @Override
    public View getView() {
        return webView;
    }
}
