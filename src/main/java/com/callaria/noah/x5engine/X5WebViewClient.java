package com.callaria.noah.x5engine;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.callaria.noah.advance.IRequestInterceptor;
import com.callaria.noah.core.PluginManager;
import com.callaria.noah.utils.LOG;
import com.callaria.noah.web.AuthenticationToken;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebViewClient for the X5 engine. It forwards page start, finish, errors and navigation to
 * parentEngine.client, keeps HTTP auth tokens keyed by host and realm, and lets the strategy's
 * interceptor answer resource requests.
 */
public class X5WebViewClient extends WebViewClient {

    private static final String TAG = "X5WebViewClient";

    protected final X5WebViewEngine parentEngine;
    /**
     * Set in onPageStarted and cleared in onPageFinished. While it is false, errors are ignored,
     * and finish callbacks are ignored unless the URL starts with about:.
     */
    boolean isCurrentlyLoading;
    /**
     * Read only on an accepted page finish. After it clears the history once, it is reset to
     * false.
     */
    private boolean doClearHistory = false;

    // The authentication token.
    private Hashtable<String, AuthenticationToken> authenticationTokens = new Hashtable<String, AuthenticationToken>();

    /**
     * Constructor.
     *
     * @param hybridWebViewEngine
     */
    public X5WebViewClient(X5WebViewEngine hybridWebViewEngine) {
        this.parentEngine = hybridWebViewEngine;
    }

    /**
     * Give the hybridWebViewClient a chance to take over the url loading.
     *
     * @param webView The webView which is willing to load the URL
     * @param url     The url to be loaded.
     * @return true to override, false for default behavior
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean shouldOverride = this.parentEngine.client.onNavigationAttempt(url);
        LOG.d(TAG, shouldOverride + " : " + url);
        return shouldOverride;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        final AuthenticationToken token = getAuthenticationToken(host, realm);
        if (token != null) {
            handler.proceed(token.getUserName(), token.getPassword());
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }


    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        PluginManager pluginManager = parentEngine.pluginManager;
        if (pluginManager != null) {
            X5NoahClientCertRequest x5NoahClientCertRequest = new X5NoahClientCertRequest(request);
            if (pluginManager.onReceivedClientCertRequest(null, x5NoahClientCertRequest)) {
                // A plugin took the certificate request, so the load timeout timer is stopped.
                // Otherwise the default handling applies.
                parentEngine.client.clearLoadTimeoutTimer();
            } else {
                super.onReceivedClientCertRequest(view, request);
            }
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    /**
     * Notify the host application that a page has started loading.
     * This method is called once for each main frame load so a page with iframes or framesets will call onPageStarted
     * one time for the main frame. This also means that onPageStarted will not be called when the contents of an
     * embedded frame changes, i.e. clicking a link whose target is an iframe.
     *
     * @param view       The webview initiating the callback.
     * @param url        The url of the page.
     * @param favicon
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The flag is set before the bridge reset and the client notification. Any finish or error
        // that arrives from now on is then treated as part of this load.
        this.isCurrentlyLoading = true;

        // Flush stale messages.
        this.parentEngine.bridge.reset();

        this.parentEngine.client.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A finish without a matching start is dropped, which also drops a repeated finish for the
        // same load. about: URLs always pass.
        if (!this.isCurrentlyLoading && !url.startsWith("about:")) {
            return;
        }
        this.isCurrentlyLoading = false;
        if (this.doClearHistory) {
            view.clearHistory();
            this.doClearHistory = false;
        }
        this.parentEngine.client.onPageFinishedLoading(url);
    }

    /**
     * Report an error to the host application. These errors are unrecoverable (i.e. the main resource is unavailable).
     * The errorCode parameter corresponds to one of the ERROR_* constants.
     *
     * @param webView     The WebView that is initiating the callback.
     * @param errorCode   The error code corresponding to an ERROR_* value.
     * @param description A String describing the error.
     * @param failingUrl  The url that failed to load.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (!this.isCurrentlyLoading) {
            return;
        }
        // Errors outside an active load returned above, so only errors during a load get this far.
        LOG.d(TAG, "NoahWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s", errorCode, description, failingUrl);

        // Handle error
        if (errorCode == -10) {
            parentEngine.client.clearLoadTimeoutTimer(); // stop our timer
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            } else {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }

        parentEngine.client.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        final String packageName = this.parentEngine.noahManager.getContext().getPackageName();
        final PackageManager pm = this.parentEngine.noahManager.getContext().getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        } catch (PackageManager.NameNotFoundException e) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Sets the authentication token.
     *
     * @param authenticationToken
     * @param host
     * @param realm
     */
    public void setAuthenticationToken(AuthenticationToken authenticationToken, String host, String realm) {
        // A null host or realm is stored as "". So a call with both null registers the default
        // token that getAuthenticationToken tries last.
        if (host == null) {
            host = "";
        }
        if (realm == null) {
            realm = "";
        }
        // The key is host followed directly by realm. For example, host "example.com" and realm
        // "api" give "example.comapi".
        this.authenticationTokens.put(host.concat(realm), authenticationToken);
    }

    /**
     * Removes the authentication token.
     *
     * @param host
     * @param realm
     *
     * @return the authentication token or null if did not exist
     */
    public AuthenticationToken removeAuthenticationToken(String host, String realm) {
        // Uses the same concatenated key as setAuthenticationToken, with the same null replacement.
        return this.authenticationTokens.remove((host == null ? "" : host).concat(realm == null ? "" : realm));
    }

    /**
     * Gets the authentication token.
     *
     * In order it tries:
     * 1- host + realm
     * 2- host
     * 3- realm
     * 4- no host, no realm
     *
     * @param host      The host.
     * @param realm     The realm.
     *
     * @return the authentication token
     */
    public AuthenticationToken getAuthenticationToken(String host, String realm) {
        AuthenticationToken token = null;

        // Plain concatenation means host "ab" with realm "c" and host "a" with realm "bc" share
        // the key "abc".
        token = this.authenticationTokens.get(host.concat(realm));

        if (token == null) {
            // try with just the host
            token = this.authenticationTokens.get(host);

            // Try the realm
            if (token == null) {
                token = this.authenticationTokens.get(realm);
            }

            // if no host found, just query for default
            if (token == null) {
                token = this.authenticationTokens.get("");
            }
        }

        return token;
    }

    /**
     * Clear all authentication tokens.
     */
    public void clearAuthenticationTokens() {
        this.authenticationTokens.clear();
    }

    /**
     * Lets the strategy's request interceptor answer the request and reports whether it did.
     *
     * @param webView webView
     * @param path    path
     * @return WebResourceResponse
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String path) {
        // Returns null, leaving the request to the WebView, when there is no strategy or no
        // interceptor.
        if (parentEngine.noahManager.getStrategy() != null) {
            IRequestInterceptor interceptor = parentEngine.noahManager.getStrategy().getRequestInterceptor();
            if (interceptor != null) {
                WebResourceResponse response = interceptor.intercept(parentEngine.noahManager, webView, path);
                // Every intercepted call sends an "intercept" message with the url, and "load" set
                // to "true" only when the interceptor returned a response.
                JSONObject param = new JSONObject();
                try {
                    param.put("url", path);
                    param.put("load", response == null ? "false" : "true");
                    parentEngine.noahContext.onMessage("intercept", param.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }
        }
        return null;
    }
}
