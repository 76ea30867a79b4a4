/*
 * Handles the web page's delete-success message: it posts a recycle-bin Clear event over EventBus,
 * tagged with this handler's TAG, and then closes the hosting web activity.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.event.ainote.AINoteRecycleBinEvent
import com.ixtavan.tata.common.event.ainote.RecycleBinType
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Describe : AINoteDelete
 */
@JsBridgeEvent("deleteAINoteSuccess")
class AINoteDeleteEvent :IRegisterHandler {

    companion object {
        const val TAG = "AINoteDeleteEvent"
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
            // A payload that is not a JSONObject is ignored: no event is posted and the page stays
            // open.
            if (data == null || data !is JSONObject) return
            // A missing documentId makes this cast throw, so the catch below logs it and nothing
            // is posted or closed.
            val documentId = data.opt("documentId") as String
            EventBus.getDefault().post(AINoteRecycleBinEvent(RecycleBinType.Clear, TAG))
            jockeyWebViewActivity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
