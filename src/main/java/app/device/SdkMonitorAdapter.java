package app.device;

import android.util.Log;

import org.json.JSONObject;

/**
 * Monitor used when the monitoring SDK's classes are present: the SDK itself is not part of this
 * build, so its reports go to logcat.
 */
final class SdkMonitorAdapter extends MonitorBridge {

    private static final String TAG = "SdkMonitor";

    @Override
    public void reportSpan(long id, long time, String name, String message, int code) {
        Log.d(TAG, "span " + name + " " + time + "ms " + code + " " + message);
    }

    @Override
    public void reportError(long id, long time, String name, String message, int code) {
        Log.w(TAG, "error " + name + " " + time + "ms " + code + " " + message);
    }

    @Override
    public boolean isEnabled(String key) {
        return true;
    }

    @Override
    public void dispatchEvent(String name, JSONObject data, JSONObject metrics, JSONObject extra) {
        Log.d(TAG, "event " + name + " " + data);
    }
}
