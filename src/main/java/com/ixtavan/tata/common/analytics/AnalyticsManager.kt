/*
 * Fans every analytics call out to each registered provider in list order, Hubble first and then
 * DataFinder. Providers set up their SDKs in init, so init should run before any events, user IDs
 * or consent reach them. The single-argument sendEvent forwards with null parameters.
 */
package com.ixtavan.tata.common.analytics

import android.content.Context

import com.ixtavan.tata.common.analytics.providers.DataFinderProvider
import com.ixtavan.tata.common.analytics.providers.HubbleProvider
import com.ixtavan.tata.common.analytics.providers.IAnalyticsProvider

/**
 * 数据上报服务
 *
 * 用于集合多个数据上报, 如火山, 灵犀自研等
 */
object AnalyticsManager {

    /**
     * Fixed when the object is created; a provider added here receives every forwarded call.
     */
    val providers: List<IAnalyticsProvider> = listOf(HubbleProvider(), DataFinderProvider())

    /**
     * 主动上报事件, 如点击等
     *
     * @param event 事件ID
     */
    @JvmStatic
    @JvmName("sendEvent")
    fun sendEvent(event: String) {
        sendEvent(event, null)
    }

    @JvmStatic
    @JvmName("init")
    fun init(context: Context, version: String) {
        providers.forEach { it.init(context, version) }
    }

    @JvmStatic
    @JvmName("sendEvent")
    fun sendEvent(event: String, parameters: Map<String, String>?) {
        providers.forEach { it.sendEvent(event, parameters) }
    }

    /**
     * 登录后设置用户标识
     */
    @JvmStatic
    @JvmName("setUserId")
    fun setUserId(userId: String) {
        providers.forEach { it.setUserId(userId) }
    }

    /**
     * 登出后重置用户标识
     */
    @JvmStatic
    @JvmName("logout")
    fun logout() {
        // Logout passes null, which clears the user ID in every provider.
        providers.forEach { it.setUserId(null) }
    }

    /**
     * 用户同意隐私政策后调用
     */
    fun onUserAgreedToPrivacyPolicy() {
        // Has no @JvmStatic, so Java callers reach it through AnalyticsManager.INSTANCE.
        providers.forEach { it.onUserAgreedToPrivacyPolicy() }
    }
}
