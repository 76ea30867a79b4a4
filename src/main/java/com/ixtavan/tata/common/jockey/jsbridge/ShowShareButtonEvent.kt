/*
 * Answers the showShareButton bridge call by posting a ShowShareWechatButtonEventBus on the
 * default EventBus, ignoring both the payload and the callback.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import org.greenrobot.eventbus.EventBus

@JsBridgeEvent("showShareButton")
class ShowShareButtonEvent : IRegisterHandler {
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
        // A fresh marker object is posted on each call, and whatever subscribes to that type
        // reacts to it.
        EventBus.getDefault().post(ShowShareWechatButtonEventBus())
    }
}
