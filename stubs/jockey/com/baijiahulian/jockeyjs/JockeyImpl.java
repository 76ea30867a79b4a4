// Stand-in for the Jockey JS bridge implementation: the page sends an event by navigating to jockey://EVENT?JSON,
// which the WebViewClient installed by configure() catches and hands to the handler registered for EVENT (other
// URLs go to the app's own client); send() calls Jockey.trigger(EVENT, JSON) in the page.
package com.baijiahulian.jockeyjs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JockeyImpl implements Jockey {
    private final Map<String, JockeyHandler> handlers = new ConcurrentHashMap<>();
    private WebViewClient delegate = new WebViewClient();

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (dispatch(url)) return true;
                return delegate.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                delegate.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                delegate.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                delegate.onLoadResource(view, url);
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        delegate = client == null ? new WebViewClient() : client;
    }

    @Override
    public void on(String event, JockeyHandler handler) {
        handlers.put(event, handler);
    }

    @Override
    public void off(String event) {
        handlers.remove(event);
    }

    @Override
    public void send(String event, WebView webView, Object payload) {
        Object json = payload instanceof Map ? new JSONObject((Map<?, ?>) payload) : JSONObject.wrap(payload);
        webView.evaluateJavascript("Jockey.trigger(" + JSONObject.quote(event) + "," + json + ")", null);
    }

    /** Hands a jockey:// URL to its handler; false when the URL is not one. */
    boolean dispatch(String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) return false;
        Uri uri = Uri.parse(url);
        JockeyHandler handler = handlers.get(uri.getHost());
        if (handler == null) return true;
        Map<String, Object> payload = new HashMap<>();
        String query = uri.getQuery();
        if (query != null && !query.isEmpty()) {
            try {
                JSONObject o = new JSONObject(query);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    payload.put(k, o.get(k));
                }
            } catch (Exception e) {
                payload.put("raw", query);
            }
        }
        handler.perform(payload);
        return true;
    }
}
