/*
 * Builds SDKOptions from the static app key, a cache folder, read-receipt sync across devices, and
 * a login tag taken from the backend host enum.
 */
package com.netease.nim.demo;

import android.app.Activity;
import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

/**
 * 云信 SDK 的初始化参数。appKey 由宿主（RN 的配置）写入 yxAppKey。
 */
public class NimSDKOptionConfig {

    /**
     * Must be set before getSDKOptions runs, because its current value is copied into
     * options.appKey.
     */
    public static String yxAppKey;

    /**
     * @param entrance 点击通知栏消息进入的界面
     * @param host     业务后端的地址，登录时作为自定义标签带给云信
     */
    public static SDKOptions getSDKOptions(Context context, Class<?> entrance, com.ixtavan.tata.library.http.ENV_HOST host) {
        SDKOptions options = new SDKOptions();
        options.appKey = yxAppKey;
        options.sdkStorageRootPath = getAppCacheDir(context);
        // 开启会话已读多端同步
        options.sessionReadAck = true;
        // The tag is the enum constant's name, not an address.
        options.loginCustomTag = host.name();
        return options;
    }

    private static String getAppCacheDir(Context context) {
        // The external cache dir can be null, for example when shared storage is unavailable. In
        // that case the internal cache is used, giving "<cache>/nim".
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "nim").getAbsolutePath();
    }
}
