/*
 * Lets the web page switch its hosting activity between landscape and portrait through the
 * setOrientation bridge call, with the JSON field type selecting the mode.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.content.Intent
import android.content.pm.ActivityInfo
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog
import org.json.JSONException
import org.json.JSONObject

@JsBridgeEvent("setOrientation")
class SetOrientationJockey : IRegisterHandler {
    private val TAG = "SetOrientationJockey"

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
        Blog.i(TAG, "js call data=${data}")
        // Payloads that are not a JSONObject are ignored.
        if (data is JSONObject) {
            try {
                // getInt throws JSONException when type is missing or not numeric; the catch below
                // logs it and the orientation stays as it was.
                val type = data.getInt("type")
                // Only 0 (landscape) and 1 (portrait) act; any other number, such as 2, falls
                // through with no change.
                when (type) {
                    0 -> {
                        // The assignment happens only when the current requested orientation
                        // differs, so a repeated request for the same mode does nothing.
                        if (jockeyWebViewActivity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            jockeyWebViewActivity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                    1 -> {
                        //竖屏
                        if (jockeyWebViewActivity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            jockeyWebViewActivity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                }
            } catch (e: JSONException) {
                Blog.e(TAG, "json parse error ${e}")
                e.printStackTrace()
            }
        }
    }
}
