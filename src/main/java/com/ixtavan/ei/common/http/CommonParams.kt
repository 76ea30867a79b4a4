/*
 * Collects the device and app values sent with signed requests, and toMap returns a fresh mutable
 * map of them on each call.
 */
package com.ixtavan.ei.common.http

import android.content.pm.PackageInfo
import android.os.Build
import android.provider.Settings
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.config.ConfigManager

object CommonParams {


    private val packageInfo: PackageInfo by lazy {
        val packageManager = AppConfig.application.packageManager
        packageManager.getPackageInfo(AppConfig.application.packageName, 0)
    }

    /**
     * 操作系统，3：Android
     */
    val os = 3

    /**
     * 操作系统版本号
     */
    val osVer = Build.VERSION.RELEASE

    /**
     * app应用id
     */
    val appId = AppConfig.appId

    /**
     * app版本号
     */
    val appVer = packageInfo.versionName

    /**
     * 应用版本号
     */
    val appVerint = if (Build.VERSION.SDK_INT >= 28) {
        // longVersionCode is used from API 28 on, and versionCode is used below it.
        packageInfo.longVersionCode
    } else {
        packageInfo.versionCode
    }

    /**
     * 设备标识号(android_id)，在用户同意隐私协议后才获取
     */
    var did = ""
        get() {
            // The id stays empty until the privacy protocol is agreed. Once a non-empty id is read
            // it is cached, while an empty or failed read is retried on the next access.
            if (field.isEmpty() && ConfigManager.instance.privateProtocol) {
                field = try {
                    Settings.System.getString(
                            AppConfig.application.contentResolver,
                            Settings.Secure.ANDROID_ID) ?: ""
                } catch (e: Exception) {
                    ""
                }

            }
            return field
        }


    /**
     * 设备型号
     */
    val deviceModel = Build.MODEL

    /**
     * 应用标识 ,用以区分调用方的 客户端类型
     */
    val apptype = 2

    fun toMap(): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()

        params["os"] = os.toString()
        // These !! asserts throw if the platform or package info returns null for the value.
        params["osVer"] = osVer!!
        params["appVerint"] = appVerint.toString()
        params["appId"] = appId
        params["appVer"] = appVer!!
        // This holds whatever the getter yields at call time, which may still be empty, so
        // ApiInterceptor sets did again on each request.
        params["did"] = did
        params["deviceModel"] = deviceModel!!
        params["apptype"] = apptype.toString()
        return params
    }
}
