/*
 * Opens a preview for a single image url sent by the page. It reads imageUrl from the JSON data,
 * wraps it in a one-item list and hands it to the file viewer provider that ARouter resolves at
 * /message/file_viewer_provider.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.provider.IFileViewerProvider
import com.ixtavan.tata.library.utils.Blog
import org.json.JSONObject

@JsBridgeEvent("previewImage")
class PreviewImage : IRegisterHandler {
    companion object {
        const val TAG = "PreviewImage"
    }

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView,
        data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        try {
            Blog.d(TAG, "data: $data")
            var imageUrl: String?
            if (data is JSONObject) {
                imageUrl = data.opt("imageUrl") as String
                // An empty url ends the call with no preview and no reply.
                if (TextUtils.isEmpty(imageUrl)) {
                    return
                }
                // previewMultiPic takes a list, so the single url becomes a one-item list passed
                // with the literal "url" and start index 0.
                val imgList = ArrayList<String>()
                imgList.add(imageUrl)
                (ARouter.getInstance()
                    .build("/message/file_viewer_provider")
                    .navigation() as IFileViewerProvider)
                    .previewMultiPic(
                        jockeyWebViewActivity,
                        "url", 0, imgList
                    )
            }
        } catch (e: Exception) {
            // Exceptions are logged and swallowed. The callback is not invoked on any path, so the
            // page never gets a reply from this event.
            e.printStackTrace()
            Blog.e("StartP2PEvent", "error: ${e.message}")
        }
    }
}
