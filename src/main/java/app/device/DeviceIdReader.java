/*
 * Answers a dispatched call with the app's version name, ignoring handle, key and argument; on
 * failure it calls MatrixBridge.invoke, discards its result and returns an empty string.
 */
package app.device;

import com.volcengine.mobsecBiz.matrix.MatrixBridge;

final class DeviceIdReader extends CallDispatcher.NativeCallHandler {
    @Override
    public final Object handleCall(long handle, String key, Object argument) throws Throwable {
        String versionName;
        try {
            versionName = AppInfo.getVersionName(AppContextHolder.getInstance().getContext());
        } catch (Throwable unused) {
            MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]);
            versionName = "";
        }
        return versionName;
    }
}
