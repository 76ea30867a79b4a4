/*
 * Turns the web page's collect and cancel-collect messages into an AINoteOperationEvent of type
 * Update for the given note, so listeners refresh that note whichever way its state changed.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.event.ainote.AINoteOperationEvent
import com.ixtavan.tata.common.event.ainote.OperationType
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Describe : AI 笔记的收藏、取消收藏事件
 */
@JsBridgeEvent("AINoteEvent")
class AINoteEvent :IRegisterHandler {

    companion object {
        const val TAG = "AINoteEvent"
    }

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        try {
            Blog.d(TAG, "data: $data")
            if (data == null || data !is JSONObject) return
            // The payload carries either a "collect" or a "cancelCollect" object, each holding a
            // documentId; "collect" is checked first.
            val collected = data.opt("collect")
            if (collected != null && collected is JSONObject) {
                val documentId = collected.opt("documentId") as String
                EventBus.getDefault().post(AINoteOperationEvent(OperationType.Update, documentId))
                // Returning here means a payload holding both objects posts only once.
                return
            }
            // Reached only when collect is absent or not an object; if cancelCollect is missing
            // too, nothing is posted.
            val unCollected = data.opt("cancelCollect")
            if (unCollected != null && unCollected is JSONObject) {
                val documentId = unCollected.opt("documentId") as String
                EventBus.getDefault().post(AINoteOperationEvent(OperationType.Update, documentId))
                return
            }
        } catch (e: Exception) {
            // A missing documentId inside either object fails the cast and ends up here, so no
            // event is posted.
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
