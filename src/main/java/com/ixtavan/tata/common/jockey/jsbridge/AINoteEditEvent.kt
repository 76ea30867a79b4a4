/*
 * Opens the note editor for a documentId sent by the web page, and closes the web activity only
 * after SkipUtils reports that the jump succeeded.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.library.utils.Blog

import org.json.JSONObject

/**
 * Describe : AINoteEditEvent
 */
@JsBridgeEvent("editAINote")
class AINoteEditEvent : IRegisterHandler {

    companion object {
        const val TAG = "AINoteEditEvent"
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
            // A payload that is not a JSONObject is dropped without opening anything.
            if (data == null || data !is JSONObject) return
            val documentId = data.opt("documentId") as String
            // When success is false the web page stays open, so the user remains where they were.
            SkipUtils.getInstance().skipToAINoteEdit(jockeyWebViewActivity, documentId) { success ->
                if (success) {
                    jockeyWebViewActivity.finish()
                }
            }
        } catch (e: Exception) {
            // Also catches the failed cast when documentId is missing.
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
