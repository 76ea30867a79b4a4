// Stand-in for ByteDance AppLog's auto-track hooks (Tracker.*): loadUrl loads the page; clicks are recorded
// as AppLog events only when AppLog was initialised with auto-track on; the other hooks have nothing to keep.
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.TrackerBridge;

import org.json.JSONObject;

import java.util.Map;

public final class Tracker {
    private Tracker() {}

    private static void click(View v) {
        if (v == null || !TrackerBridge.autoTrack()) return;
        JSONObject p = new JSONObject();
        try {
            p.put("element_id", v.getId() == View.NO_ID ? "" : String.valueOf(v.getId()));
            p.put("element_type", v.getClass().getSimpleName());
        } catch (Exception ignored) {
        }
        AppLog.onEventV3("bav2b_click", p);
    }

    public static void onClick(View v) { click(v); }
    public static void onClick(DialogInterface dialog, int which) {}
    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) { click(view); }
    public static void onCheckedChanged(CompoundButton button, boolean checked) { click(button); }
    public static void onFocusChange(View v, boolean hasFocus) {}
    public static void onStopTrackingTouch(SeekBar seekBar) { click(seekBar); }
    public static void onProgressChanged(Object client, WebView view, int progress) {}
    public static void dispatchTouchEvent(MotionEvent event) {}
    public static void onResume(Object fragment) {}
    public static void onPause(Object fragment) {}
    public static void onHiddenChanged(Object fragment, boolean hidden) {}
    public static void setUserVisibleHint(Object fragment, boolean visible) {}

    public static void loadUrl(WebView webView, String url) {
        if (webView != null) webView.loadUrl(url);
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> headers) {
        if (webView != null) webView.loadUrl(url, headers);
    }
}
