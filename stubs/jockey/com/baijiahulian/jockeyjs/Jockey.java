// Stand-in for the Jockey JS bridge: events pass between a WebView's JavaScript and handlers registered by name.
package com.baijiahulian.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {
    /** URL scheme the page navigates to for sending an event: jockey://EVENT?JSON */
    String SCHEME = "jockey";

    void configure(WebView webView);

    void setWebViewClient(WebViewClient client);

    void on(String event, JockeyHandler handler);

    void off(String event);

    void send(String event, WebView webView, Object payload);
}
