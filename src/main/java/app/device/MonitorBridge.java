package app.device;

import android.os.SystemClock;

import org.json.JSONObject;

/**
 * Where the SDK's monitoring goes: 131073 reports a span, 131074 an error, each with key as name
 * and arg as {span id (Long), time (Long), message, code (Integer)}. HttpRequester times its
 * requests with SpanTimer through the instance that Initializer sets.
 */
public abstract class MonitorBridge extends CallRouter.Handler2 {

    private static volatile MonitorBridge instance;

    public static void setInstance(MonitorBridge bridge) {
        instance = bridge;
    }

    public abstract void reportSpan(long id, long time, String name, String message, int code);

    public abstract void reportError(long id, long time, String name, String message, int code);

    public abstract boolean isEnabled(String key);

    public abstract void dispatchEvent(String name, JSONObject data, JSONObject metrics, JSONObject extra);

    @Override
    protected Object handleCall(long id, String name, Object arg) {
        Object[] args = (Object[]) arg;
        long spanId = (Long) args[0];
        long time = (Long) args[1];
        if (id == 131073) {
            reportSpan(spanId, time, name, (String) args[2], (Integer) args[3]);
        } else {
            reportError(spanId, time, name, (String) args[2], (Integer) args[3]);
        }
        return null;
    }

    /**
     * Times one request from start(url) and reports it with its request id and response code:
     * a span for HTTP 200, an error otherwise.
     */
    public static final class SpanTimer {
        private long startTime;
        private String url;

        public void start(String url) {
            this.url = url;
            this.startTime = SystemClock.elapsedRealtime();
        }

        public void fail(String requestId, int code) {
            report(requestId, code);
        }

        public void finish(String requestId, int code) {
            report(requestId, code);
        }

        private void report(String requestId, int code) {
            MonitorBridge bridge = instance;
            if (bridge == null || url == null) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            String message = url + " requestId=" + requestId;
            if (code == 200) {
                bridge.reportSpan(startTime, elapsed, "http", message, code);
            } else {
                bridge.reportError(startTime, elapsed, "http", message, code);
            }
        }
    }
}
