/*
 * Copies text from the web page to the clipboard: the string payload is parsed into CopyStrData,
 * its text is copied, the page is told through a pasted flag, and an optional success toast is
 * shown.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.text.TextUtils

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.data.vo.CopyStrData
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ClipboardUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import org.json.JSONObject

/**
 * copy字符串
 */
@JsBridgeEvent("copyStr")
class CopyStrJockey : IRegisterHandler {
    /**
     * Tag for this handler's log lines.
     */
    private val TAG = "CopyStrJockey"

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        Blog.i(TAG, "js call data=$data")
        // Only string payloads are handled; any other payload type does nothing.
        if (data != null && data is String) {
            var copyData: CopyStrData? = null
            try {
                copyData = Gson().fromJson(data, CopyStrData::class.java)
            } catch (e: JsonSyntaxException) {
                Blog.e(TAG, "parse json error" + e.message)
            }
            // Malformed JSON leaves copyData null, so the method returns without copying and
            // without calling back.
            if (copyData == null) {
                return
            }
            ClipboardUtil.clipboardCopyText(jockeyWebViewActivity, copyData.text)
            // 粘贴板置成功
            if (callback != null) {
                var result = JSONObject()
                // The page receives {"pasted": 1} after the copy call, whether or not a toast
                // follows.
                result.put("pasted", 1)
                callback.onResult(result)
            }
            if (!TextUtils.isEmpty(copyData.toast)) {
                ToastUtils.showSuccessImageToast(jockeyWebViewActivity, copyData.toast)
            }
        }
    }
}
