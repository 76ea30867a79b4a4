// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk;

import android.content.Context;
import com.netease.nimlib.sdk.auth.LoginInfo;
import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    static final Map<Class<?>, Object> services = new HashMap<>();
    static Context context;
    static SDKOptions options;

    private NIMClient() {}

    /** Keeps the options; with a LoginInfo it signs in with it, as an automatic login. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.context = context;
        NIMClient.options = options != null ? options : new SDKOptions();
        if (info != null) NimServer.login(info);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object s = services.get(clazz);
        if (s == null) {
            try {
                s = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no such service: " + clazz.getName(), e);
            }
            services.put(clazz, s);
        }
        return (T) s;
    }

    public static StatusCode getStatus() { return NimServer.status; }

    public static String getAppKey() { return options == null ? null : options.appKey; }

    /** Switches the app key while signed out; signed in, it refuses. */
    public static com.netease.nimlib.sdk.v2.V2NIMError updateAppKey(String appKey) {
        if (NimServer.status == StatusCode.LOGINED) return new com.netease.nimlib.sdk.v2.V2NIMError(ResponseCode.RES_EXCEPTION, "signed in: log out before changing the app key");
        if (options == null) options = new SDKOptions();
        options.appKey = appKey;
        return new com.netease.nimlib.sdk.v2.V2NIMError(ResponseCode.RES_SUCCESS, "success");
    }

    public static String getSDKVersion() { return "stand-in"; }

    /** Folder for the stand-in's files (uploads, thumbnails): the app's setting, else the cache dir. */
    public static java.io.File storageDir(String sub) {
        String root = options != null ? options.sdkStorageRootPath : null;
        java.io.File dir = root != null ? new java.io.File(root)
                : context != null ? new java.io.File(context.getCacheDir(), "nim") : new java.io.File(System.getProperty("java.io.tmpdir"), "nim");
        dir = new java.io.File(dir, sub);
        dir.mkdirs();
        return dir;
    }
}
