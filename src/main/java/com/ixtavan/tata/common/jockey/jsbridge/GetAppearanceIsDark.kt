/*
 * Answers the page's getAppearanceIsDark call with the current skin mode from SkinManager, sent as
 * a JSON object whose isDark field is 1 for dark and 0 otherwise.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.Blog
import org.json.JSONObject

@JsBridgeEvent("getAppearanceIsDark")
class GetAppearanceIsDark : IRegisterHandler {
    companion object {
        const val TAG = "PreviewImage"
    }

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView,
        data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        try {
            val isDarkMode = SkinManager.getInstance().isDarkMode
            // The flag goes out as an integer, not a boolean. With no callback nothing is sent,
            // and an exception is only logged, so the page gets no reply.
            callback?.onResult(JSONObject().put("isDark", if (isDarkMode) 1 else 0))
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
