/*
 * Opens a mentioned user's personal homepage when the web note reports a click on that mention,
 * passing the page's value as friendDisplayNumber.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog

/**
 * Describe : 点击笔记中提及的用户，跳转到其个人主页
 */
@JsBridgeEvent("onMentionClick")
class AINoteOnMentionClickEvent : IRegisterHandler {

    companion object {
        const val TAG = "AINoteOnMentionClickEvent"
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
            // Here the payload is a bare string, unlike the JSONObject payloads of the other note
            // handlers; any other type is ignored.
            if (data == null || data !is String) return
            ARouter.getInstance()
                .build("/me/personal/homepage")
                .withString("friendDisplayNumber", data)
                .navigation(jockeyWebViewActivity)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
