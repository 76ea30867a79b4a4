/*
 * Intercepts JavaScript prompt() calls and lets the bridge claim them by the prompt's default
 * value. Unclaimed prompts get X5's default handling.
 */
package com.callaria.noah.x5engine;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/** WebChromeClient for the X5 engine: answers the bridge's init prompt with the bridge secret. */
public class X5WebChromeClient extends WebChromeClient {
    protected final X5WebViewEngine parentEngine;

    public X5WebChromeClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, JsPromptResult result) {
        String handledRet = parentEngine.bridge.promptOnJsPrompt(defaultValue);
        // A non-null answer confirms the prompt with that text, and returning true tells X5 the
        // prompt was handled.
        if (handledRet != null) {
            result.confirm(handledRet);
            return true;
        }
        return super.onJsPrompt(view, origin, message, defaultValue, result);
    }
}
