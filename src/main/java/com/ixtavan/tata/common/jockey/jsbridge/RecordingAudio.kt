/*
 * Handles the "recordingAudioFromNative" bridge call from a web page. A String payload is parsed
 * with Gson into RecordingAudioFromNativeData, and its status picks one of three actions. Status 2
 * passes a fast-click guard and a RECORD_AUDIO permission request, then shows a
 * RecordingAudioFragment dialog. Status 0 force-ends that dialog, and status 1 only shows a toast.
 * The recordingAudioFragment field is the state shared between calls: it is set when a dialog is
 * shown and cleared on status 0 or when a result arrives, so a later close call reaches the
 * current dialog.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.Manifest
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.data.vo.RecordingAudioFromNativeData
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.view.RecordingAudioFragment
import com.ixtavan.tata.library.base.GenericCallback
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.isFastClick
import com.ixtavan.tata.library.utils.showTextToastLxCenter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONObject

@JsBridgeEvent("recordingAudioFromNative")
class RecordingAudio : IRegisterHandler {
    companion object {
        private const val TAG = "recordingAudioFromNative"
    }

    /**
     * Dialog currently shown by this handler, or null; it is kept across bridge calls so that
     * status 0 can end it and a new status 2 can dismiss it first.
     */
    var recordingAudioFragment: RecordingAudioFragment? = null


    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        Blog.i(TAG, "js call data=$data")

        // Only String payloads are handled, and any other data, including null, is ignored. A
        // JsonSyntaxException is only logged, and statuses other than 0, 1 and 2 do nothing.
        if (data is String) {
            try {
                val recordingAudioFromNativeData =
                    Gson().fromJson(data, RecordingAudioFromNativeData::class.java)
                when(recordingAudioFromNativeData.status) {
                    0 -> { // 关闭录音弹窗
                        // isAdded keeps forceEndByJs from running on a fragment that is not
                        // attached, and the field is cleared in either case.
                        if (recordingAudioFragment != null && recordingAudioFragment!!.isAdded) {
                            recordingAudioFragment?.forceEndByJs()
                        }
                        recordingAudioFragment = null
                    }
                    1 -> { // 录音弹窗提示
                        showTextToastLxCenter(recordingAudioFromNativeData.alertText)
                    }
                    2 -> { // 弹出录音弹窗
                        // An open request that isFastClick reports as too soon is dropped here,
                        // before any permission prompt.
                        if (isFastClick()) return
                        requestPermissionShowRecordingAudioView(jockeyWebViewActivity, jsBridgeWebView, recordingAudioFromNativeData.maxDuration, callback)
                    }
                }
            } catch (e: JsonSyntaxException) {
                Blog.e(TAG, "parse json error" + e.message)
            }
        }
    }

    private fun requestPermissionShowRecordingAudioView(
        jockeyWebViewActivity: JockeyWebViewActivity,
        webView: JSBridgeWebView,
        maxDuration: Int,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        PermissionsHelper.getInstance().requestPermission(jockeyWebViewActivity,
            arrayOf(
                Manifest.permission.RECORD_AUDIO
            ),
            callback = { granted ->
                if (granted) {
                    showRecordingAudioView(jockeyWebViewActivity, webView, maxDuration, callback)
                } else {
                    showTextToastLxCenter("请在“设置-应用-灵犀-权限”中开启”录音”权限")
                }
            })
    }

    private fun showRecordingAudioView(
        jockeyWebViewActivity: JockeyWebViewActivity,
        webView: JSBridgeWebView,
        maxDuration: Int,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        // A dialog still held from an earlier call is dismissed before the new one replaces it in
        // the field, so only one instance is tracked.
        recordingAudioFragment?.dismissAllowingStateLoss()
        val recordingAudioFragment = RecordingAudioFragment.newInstance(maxDuration)
        recordingAudioFragment.setWebView(webView)
        recordingAudioFragment.setResultCallBack(object : GenericCallback<String> {
            override fun onResult(it: String) {
                val obj = JSONObject()
                obj.put("url", it)
                // The result string goes back to the page as a JSON object such as {"url":
                // "<result>"}, and the field is cleared because this dialog is finished.
                callback?.onResult(obj)
                this@RecordingAudio.recordingAudioFragment = null
            }

            override fun onError(e: Throwable?) {
            }
        })
        // The field is assigned before show(), so a status 0 call arriving right after can already
        // reach this instance.
        this.recordingAudioFragment = recordingAudioFragment
        recordingAudioFragment.show(jockeyWebViewActivity.supportFragmentManager, "RecordingAudioFragment")
    }
}
