/*
 * Handles taps on mixed-push notifications by reading the session id, session type, url and
 * sendBatchId from the payload. It opens the url if there is one, otherwise the session if both
 * session fields are present. It always reports a push_click event carrying sendBatchId, and a
 * missing sendBatchId is reported as -1.
 */
package com.ixtavan.tata.message.utils

import android.content.Context

import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.utils.Blog
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler

import java.util.HashMap

class LingXiMixPushMessageHandler :MixPushMessageHandler {

    override fun onNotificationClicked(context: Context, payload: Map<String, String>): Boolean {
        val sessionId: String = if (payload[PAYLOAD_SESSION_ID] == null) "" else payload[PAYLOAD_SESSION_ID].toString()
        val sessionType: String = if (payload[PAYLOAD_SESSION_TYPE] == null) "" else payload[PAYLOAD_SESSION_TYPE].toString()
        val url = if (payload["url"] == null) {
            ""
        } else {
            payload["url"].toString()
        }
        val sendBatchId = if (payload["sendBatchId"] == null) {
            "-1"
        } else {
            payload["sendBatchId"].toString()
        }

        Blog.d("TaTaPush", "MixPushMessageHandler sessionId：$sessionId sessionType：$sessionType url：$url" + " sendBatchId:" + sendBatchId)

        val isUrlValid: Boolean = if (url.isNotEmpty()) true else false
        val isSessionValid: Boolean = if (sessionId.isNotEmpty() && sessionType.isNotEmpty()) true else false

        // A url takes priority over the session fields; with neither, nothing opens but the click
        // is still reported.
        if (isUrlValid) {
            TaTaRNUtils.clickNotificationWithUrl(url, true)
        } else if (isSessionValid) {
            TaTaRNUtils.clickNotificationWithSession(sessionId, sessionType)
        }

        //通知中心点击上报
        val buryingPointParams:MutableMap<String,Any> = HashMap()
        buryingPointParams["event"]="push_click"
        val params: MutableMap<String, String> = HashMap()
        params["sendBatchId"] = sendBatchId
        buryingPointParams["params"]=params
        TaTaRNUtils.reportBuryingPoint(buryingPointParams)

        // Returns false in every case, after the tap has been handled.
        return false
    }

    /**
     * 清除该推送渠道的所有通知
     * @param pushType 清除的推送渠道
     * @return 是否成功接管
     */
    override fun cleanMixPushNotifications(pushType: Int): Boolean {
        // Returns true without clearing anything itself.
        return true
    }

    companion object {
        const val PAYLOAD_SESSION_ID = "sessionID"
        const val PAYLOAD_SESSION_TYPE = "sessionType"
    }
}
