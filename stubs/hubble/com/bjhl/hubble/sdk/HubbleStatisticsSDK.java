// Stand-in for bjhl Hubble statistics SDK: an analytics service; it keeps the app info, ids and consent
// it is given (nothing is uploaded) and answers getDid with the device id it holds.
package com.bjhl.hubble.sdk;

import android.content.Context;

import com.bjhl.hubble.sdk.model.AppInfo;
import com.bjhl.hubble.sdk.model.LogLevel;
import com.bjhl.hubble.sdk.model.ReportMode;

public final class HubbleStatisticsSDK {
    public interface DidCallback {
        void onDid(String did);
    }

    private static AppInfo appInfo;
    private static LogLevel logLevel;
    private static boolean collectUserData;

    private HubbleStatisticsSDK() {}

    public static void setDebug(LogLevel level) {
        logLevel = level;
    }

    public static synchronized void initSDK(Context context, AppInfo info, ReportMode mode) {
        appInfo = info;
    }

    public static synchronized void setUserId(String userId) {
        if (appInfo != null) appInfo.userId = userId;
    }

    public static synchronized void setDeviceId(String deviceId) {
        if (appInfo != null) appInfo.deviceId = deviceId;
    }

    public static synchronized void setEnableCollectUserData(boolean enable) {
        collectUserData = enable;
    }

    public static void getDid(DidCallback callback) {
        String did;
        synchronized (HubbleStatisticsSDK.class) {
            did = appInfo == null ? null : appInfo.deviceId;
        }
        callback.onDid(did);
    }
}
