/*
 * A MonitorBridge that discards spans, errors and events and reports every key as disabled.
 * Initializer installs it when the additional SDK classes cannot be loaded.
 */
package app.device;

import org.json.JSONObject;

import com.volcengine.mobsecBiz.matrix.NativeCallHandler;

public final class NoopReporter extends MonitorBridge {

	@Override
	public final void reportSpan(long id, long time, String name, String message, int code) {
	}

	@Override
	public final void reportError(long id, long time, String name, String message, int code) {
	}

	@Override
	public final boolean isEnabled(String key) {
		NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{});
		return false;
	}

	@Override
	public final void dispatchEvent(String name, JSONObject data, JSONObject metrics, JSONObject extra) {
	}
}
