/*
 * Extends the X5 engine's WebView so that a NoahWebViewEngine can drive it. init binds the view to
 * its engine, installs either the supplied clients or engine-backed defaults, and turns on content
 * debugging when the manager reports debug mode. Key events are offered to the engine's client
 * before normal dispatch. dispatchKeyEvent reads parentEngine directly, so init has to run first.
 */
package com.callaria.noah.x5engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.callaria.noah.NoahManager;
import com.callaria.noah.core.NoahWebViewEngine;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView implements NoahWebViewEngine.EngineView {
    private X5WebViewEngine parentEngine;
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void init(X5WebViewEngine parentEngine, WebViewClient client, WebChromeClient chromeClient) {
        this.parentEngine = parentEngine;
        this.viewClient = client;
        this.chromeClient = chromeClient;

        // A null client selects the X5 default built on the engine. Either way, the setter
        // overrides below record the client actually installed, replacing the value assigned just
        // above.
        if (client == null) {
            setWebViewClient(new X5WebViewClient(parentEngine));
        } else {
            setWebViewClient(client);
        }
        if (this.chromeClient == null) {
            setWebChromeClient(new X5WebChromeClient(parentEngine));
        } else {
            setWebChromeClient(chromeClient);
        }
        if (parentEngine.noahManager.isDebug()) {
            // This is a static call and is not tied to this view; nothing in this class turns
            // debugging off again.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public NoahManager getNoahManager() {
        // Returns null before init, when no engine is bound yet.
        return parentEngine != null ? parentEngine.getNoahManager() : null;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        viewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A non-null answer from the engine's client decides the event outright. A null answer
        // falls through to normal WebView dispatch.
        Boolean ret = parentEngine.client.onDispatchKeyEvent(event);
        if (ret != null) {
            return ret;
        }

        return super.dispatchKeyEvent(event);
    }
}
