/*
 * Handles setPageBack by reading an integer BackType from the page's JSON and passing it to the
 * activity's pageBackByNative.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import org.json.JSONObject

@JsBridgeEvent("setPageBack")
class SetPageBackJsBridgeEvent : IRegisterHandler {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        var backType = 0
        try {
            if (data is JSONObject) {
                // If BackType is missing or not an Int, the cast throws, the catch swallows it and
                // backType stays 0; a payload that is not JSON also leaves 0.
                backType = data.opt("BackType") as Int
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        jockeyWebViewActivity.pageBackByNative(backType)
    }
}
