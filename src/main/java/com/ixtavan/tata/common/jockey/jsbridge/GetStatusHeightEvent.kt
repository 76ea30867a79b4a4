/*
 * Reports the status bar height to the page for getStatusHeight. It reads the height in pixels
 * from ImmersionBar, falls back to the dp_25 dimension when that reads 0, converts the pixels to
 * dp and replies with a statusHeight field.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog
import com.blankj.utilcode.util.ConvertUtils
import com.gyf.immersionbar.ImmersionBar
import org.json.JSONObject

@JsBridgeEvent("getStatusHeight")
class GetStatusHeightEvent : IRegisterHandler {
    companion object {
        const val TAG = "GetStatusHeightEvent"
    }

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView,
        data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        try {
            var mainHeight = ImmersionBar.getStatusBarHeight(jockeyWebViewActivity)
            // A zero height is treated as unknown, so the dp_25 resource supplies the pixel value
            // instead.
            if (mainHeight == 0) {
                mainHeight =
                    jockeyWebViewActivity.resources.getDimensionPixelOffset(com.ixtavan.tata.common.R.dimen.dp_25)
                Blog.d(TAG, "statusHeight: $mainHeight")
            }
            val jsonObj = JSONObject()
            // px2dp rounds to a whole number, so the float sent has no fraction. For example, 72
            // px at density 3 gives 24.0.
            val statusHeight = ConvertUtils.px2dp(mainHeight.toFloat()).toFloat()
            jsonObj.put("statusHeight", statusHeight)
            Blog.d(TAG, "statusHeight: $statusHeight $mainHeight")
            callback?.onResult(jsonObj)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "error: ${e.message}")
        }
    }
}
