/*
 * Contract every bridge event class implements. registerHandler runs once per page call, receiving
 * the hosting activity, the bridge, the web view, the page's data and an optional reply callback.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity

interface IRegisterHandler {
    fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    )

    /**
     * JsBridge routes a result here for the handler it stored in startForResult. This default
     * ignores it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        // nothing
    }
}
