/*
 * Adapts the Hubble statistics SDK to the provider interface. init fills an AppInfo with fixed
 * channel, role, type and platform values, the app version, the safe device ID and, when present,
 * the signed-in user's display number. It then starts real-time reporting with SDK logging off.
 * Accepting the privacy policy later enables user-data collection and sets DeviceIdManager's
 * deviceId in place of the safe ID used at init.
 */
package com.ixtavan.tata.common.analytics.providers

import android.content.Context

import com.ixtavan.tata.common.manager.Hubble
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.user.DeviceIdManager
import com.ixtavan.tata.library.config.AppConfig
import com.bjhl.hubble.sdk.HubbleStatisticsSDK
import com.bjhl.hubble.sdk.model.AppInfo
import com.bjhl.hubble.sdk.model.DevicePlatform
import com.bjhl.hubble.sdk.model.EventType
import com.bjhl.hubble.sdk.model.LogLevel
import com.bjhl.hubble.sdk.model.ReportMode

class HubbleProvider : IAnalyticsProvider {

    override fun sendEvent(eventId: String, parameters: Map<String, String>?) {
        val extInfo = hashMapOf<String, String>()
        // Copies the parameters into a HashMap, so null parameters send an empty map. Every event
        // is reported as CLICK, and it uses the application context rather than a context passed
        // in by the caller.
        parameters?.forEach {
            extInfo[it.key] = it.value
        }
        Hubble.onEvent(
            AppConfig.getApplication() as Context,
            EventType.CLICK.type,
            eventId,
            "",
            extInfo
        )
    }

    override fun init(context: Context, version: String) {
        val appInfo = AppInfo()
        appInfo.channel = "ixtavan"
        appInfo.userRole = "staff"
        appInfo.version = version
        appInfo.devicePlatform = DevicePlatform.AndroidPhone
        appInfo.type = "yy-lingxi"
        appInfo.environment = 0
        appInfo.deviceId = DeviceIdManager.getInstance().getSafeDeviceId()
        val tUserNumber = AuthManager.getInstance().currentUserInfo.displayNumber
        // An empty display number leaves AppInfo's userId unset until setUserId is called.
        if (tUserNumber.isNotEmpty()) {
            appInfo.userId = tUserNumber
        }
        HubbleStatisticsSDK.setDebug(LogLevel.off)
        HubbleStatisticsSDK.initSDK(context, appInfo, ReportMode.realTime)
    }

    override fun setUserId(userId: String?) {
        // Null from logout clears the user ID for Hubble.
        HubbleStatisticsSDK.setUserId(userId ?: "")
    }

    override fun onUserAgreedToPrivacyPolicy() {
        HubbleStatisticsSDK.setEnableCollectUserData(true)
        HubbleStatisticsSDK.setDeviceId(DeviceIdManager.getInstance().deviceId)
    }
}
