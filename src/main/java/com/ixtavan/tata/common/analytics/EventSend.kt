/*
 * Named wrappers around AnalyticsManager.sendEvent, each sending a fixed event name; the web
 * sharing events also attach the page url.
 */
package com.ixtavan.tata.common.analytics

/**
 * The events the app reports, sent through [AnalyticsManager].
 */
object EventSend {

    private const val KEY_URL = "url"

    /**
     * JvmStatic lets Java call these as EventSend.method() without going through INSTANCE.
     */
    @JvmStatic
    fun sendAINoteMsgClick() {
        AnalyticsManager.sendEvent("ainote_msg_click")
    }

    @JvmStatic
    fun sendAnalyticsEventShareToWechat(url: String?) {
        // A null url is sent as an empty string, so the url key is always present.
        AnalyticsManager.sendEvent("web_share_to_wechat", mapOf(KEY_URL to (url ?: "")))
    }

    @JvmStatic
    fun sendAnalyticsEventShareToWechatMoment(url: String?) {
        AnalyticsManager.sendEvent("web_share_to_wechat_moment", mapOf(KEY_URL to (url ?: "")))
    }

    @JvmStatic
    fun sendAnalyticsEventForward(url: String?) {
        AnalyticsManager.sendEvent("web_forward", mapOf(KEY_URL to (url ?: "")))
    }

    @JvmStatic
    fun sendAnalyticsEventTransferToMoments(url: String?) {
        AnalyticsManager.sendEvent("web_transfer_to_moments", mapOf(KEY_URL to (url ?: "")))
    }
}
