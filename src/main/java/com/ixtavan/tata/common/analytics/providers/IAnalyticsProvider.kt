package com.ixtavan.tata.common.analytics.providers

import android.content.Context

interface IAnalyticsProvider {

    /**
     * 主动上报事件, 如点击等
     *
     * @param eventId 事件ID
     * @param parameters 事件参数
     */
    fun sendEvent(eventId: String, parameters: Map<String, String>?)

    /**
     * AnalyticsManager.init calls this on every provider with the same context and version.
     */
    fun init(context: Context, version: String)

    /**
     * 登录后设置用户标识
     */
    fun setUserId(userId: String?)

    /**
     * 用户同意隐私政策后调用
     */
    fun onUserAgreedToPrivacyPolicy()
}
