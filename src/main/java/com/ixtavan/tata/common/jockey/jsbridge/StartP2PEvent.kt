/*
 * Opens a customer-service chat for the domain named in the page's startP2P call, reaching the
 * chat starter through ARouter as an IStartMessageActivityProvider.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.provider.IStartMessageActivityProvider
import com.ixtavan.tata.library.utils.Blog
import org.json.JSONObject

/**
 * @description 拉起客服会话
 */
@JsBridgeEvent("startP2P")
class StartP2PEvent : IRegisterHandler {
    companion object {
        const val TAG = "StartP2PEvent"
    }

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
        try {
            Blog.d(TAG, "data: $data")
            if (data is JSONObject) {
                // A missing domain yields null, and the cast to String then throws; the outer
                // catch logs it and nothing opens.
                val domain = data.opt("domain") as String

                // An empty domain string returns early without navigating.
                if (TextUtils.isEmpty(domain)) {
                    return
                }

                // navigation on this path returns a provider object, which is cast here; a route
                // that resolves to another type would throw into the catch.
                val startFeedbackProvider: IStartMessageActivityProvider = ARouter.getInstance()
                    .build("/message/feedback")
                    .navigation(jockeyWebViewActivity) as IStartMessageActivityProvider
                startFeedbackProvider.startP2PActivityFromJsBridge(
                    jockeyWebViewActivity,
                    domain
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
