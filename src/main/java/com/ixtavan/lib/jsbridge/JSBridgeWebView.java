/*
 * Two-way JSON messaging between native code and the page: native handlers are kept by name, and a
 * native call that expects an answer parks its callback under a generated id until the page
 * replies with that id as responseId. Incoming text is posted to the main thread and parsed in
 * dispatch. Outgoing messages go through send, which quotes them into a script call that also runs
 * on the main thread. Register a handler before the page sends messages for it, or those messages
 * are logged and dropped.
 */
package com.ixtavan.lib.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView with a message bridge. The page posts JSON messages with
 * window.WVJBInterface.notice(text):
 * {"handlerName", "data", "callbackId"} calls the handler registered under that name, and its
 * answer comes back as {"responseId": callbackId, "responseData"};
 * {"responseId", "responseData"} answers a native callHandler.
 * Native messages reach the page as WebViewJavascriptBridge._handleMessageFromNative(text).
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class JSBridgeWebView extends WebView {
    private static final String TAG = "JSBridgeWebView";
    public static final String INTERFACE_NAME = "WVJBInterface";

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler {
        void handler(Object data, WVJBResponseCallback<Object> callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    // An entry is removed when its matching response arrives; a callback whose response never
    // comes stays here.
    private final Map<String, WVJBResponseCallback<JSONObject>> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Counter for callback ids, so the first callback is native_cb_1.
    private long uniqueId = 0;

    public JSBridgeWebView(Context context) {
        this(context, null);
    }

    public JSBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void notice(String message) {
                // JavaScript calls arrive on the bridge thread; handlers run on the main thread
                mainHandler.post(() -> dispatch(message));
            }
        }, INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        // Null names or handlers are ignored; a second handler under the same name replaces the
        // first.
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback<JSONObject> callback) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            // A null payload is sent as JSON null, so the data key is always present.
            message.put("data", data == null ? JSONObject.NULL : data);
            if (callback != null) {
                String callbackId = "native_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
            send(message);
        } catch (JSONException e) {
            Log.w(TAG, "callHandler " + handlerName, e);
        }
    }

    private void send(JSONObject message) {
        // The message is serialized and then quoted as a JS string literal, so the page receives
        // text that it parses itself, not an object.
        String js = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");";
        mainHandler.post(() -> evaluateJavascript(js, null));
    }

    private void dispatch(String text) {
        try {
            JSONObject message = new JSONObject(text);
            // A responseId marks the page's answer to an earlier callHandler; an unknown or
            // repeated id finds no callback and is ignored.
            if (message.has("responseId")) {
                WVJBResponseCallback<JSONObject> callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) {
                    callback.onResult(message.optJSONObject("responseData"));
                }
                return;
            }
            String handlerName = message.optString("handlerName");
            WVJBHandler handler = handlers.get(handlerName);
            if (handler == null) {
                Log.w(TAG, "no handler for " + handlerName);
                return;
            }
            Object data = message.opt("data");
            // JSON null becomes Java null; a missing data key also gives null from opt.
            if (data == JSONObject.NULL) {
                data = null;
            }
            // With no callbackId the handler gets a null callback and must not call it.
            String callbackId = message.optString("callbackId", null);
            WVJBResponseCallback<Object> callback = null;
            if (callbackId != null) {
                // The callback echoes callbackId as responseId so the page can match the answer; a
                // null result becomes JSON null.
                callback = result -> {
                    try {
                        JSONObject response = new JSONObject();
                        response.put("responseId", callbackId);
                        response.put("responseData", result == null ? JSONObject.NULL : result);
                        send(response);
                    } catch (JSONException e) {
                        Log.w(TAG, "response " + callbackId, e);
                    }
                };
            }
            handler.handler(data, callback);
        } catch (JSONException e) {
            Log.w(TAG, "bad message " + text, e);
        }
    }
}
