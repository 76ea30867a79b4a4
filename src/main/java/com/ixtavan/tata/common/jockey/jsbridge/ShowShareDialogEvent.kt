/*
 * Turns the page's showShareDialog JSON into a WebShareData with Gson and broadcasts it on the
 * default EventBus, wrapped in ShowShareDialogFromWebEvent, so the share dialog is shown by
 * whichever component subscribes.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.event.ShowShareDialogFromWebEvent
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

@JsBridgeEvent("showShareDialog")
class ShowShareDialogEvent : IRegisterHandler {
    companion object {
        const val TAG = "ShowShareDialogEvent"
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
        // Payloads that are not a JSONObject are ignored and post nothing.
        if (data is JSONObject) {
            try {
                // The JSONObject is turned back into text because Gson parses from a string;
                // malformed or mismatched fields throw, are logged below, and no event is posted.
                val shareData = Gson().fromJson(data.toString(), WebShareData::class.java)
                EventBus.getDefault().post(ShowShareDialogFromWebEvent(shareData))
            } catch (e: Exception) {
                e.printStackTrace()
                Blog.e(TAG, "showShareDialog error: ${e.message}")
            }
        }
    }
}
