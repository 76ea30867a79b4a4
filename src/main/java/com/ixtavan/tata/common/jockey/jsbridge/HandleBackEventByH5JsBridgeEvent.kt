/*
 * Adds the url sent by the page to the activity's handleJsBridgeBackEventByH5Urls and never
 * replies through the callback.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import org.json.JSONObject

/**
 * 记录由H5自行处理返回事件的URL
 */
@JsBridgeEvent("handleBackEventByH5")
class HandleBackEventByH5JsBridgeEvent : IRegisterHandler {

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        // Data that is not a JSONObject is ignored. A missing url field still adds optString's
        // default value to the collection.
        if (data is JSONObject) {
            val url = data.optString("url")
            jockeyWebViewActivity.handleJsBridgeBackEventByH5Urls.add(url)
        }
    }

}
