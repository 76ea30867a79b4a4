/*
 * Replies to getVersionName with a JSON object holding the app's version name from
 * AppConfig.versionInfo. The request data is only logged and otherwise ignored.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import org.json.JSONObject

@JsBridgeEvent("getVersionName")
class GetVersionNameEvent : IRegisterHandler {
    companion object {
        const val TAG = "GetVersionNameEvent"
    }

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView,
        data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        try {
            Blog.d(TAG, "data: $data")
            // The JSON is built only when the page passed a callback. Without one, the call does
            // nothing beyond logging, and any exception is logged and swallowed.
            callback?.run {
                val jsonObj = JSONObject()
                jsonObj.put("versionName", AppConfig.versionInfo.name)
                onResult(jsonObj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
