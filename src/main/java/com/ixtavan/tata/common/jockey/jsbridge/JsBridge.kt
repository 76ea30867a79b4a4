/*
 * Holds one instance of each bridge event class and, for a given web view, registers each under
 * the name in its JsBridgeEvent annotation, so calls from the page reach that object's
 * registerHandler. It also remembers which handler started an activity for result, keyed by
 * request code, so the activity can pass results back through onActivityResult. release drops
 * those pending entries.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.library.utils.Blog
import java.util.concurrent.ConcurrentHashMap

class JsBridge private constructor() {

    companion object {
        const val TAG = "JsBridge"

        // 每次获取都创建新的实例
        fun getDefault(): JsBridge = JsBridge()
    }

    /**
     * Typed as Any, so the IRegisterHandler check happens at call time. An entry that is not a
     * handler is still registered by name but never runs.
     */
    private val jockeyEvents: MutableList<Any> = ArrayList()
    /**
     * Pending for-result handlers keyed by request code. A second startForResult with the same
     * code replaces the first handler.
     */
    private val mForResultEvents = ConcurrentHashMap<Int, IRegisterHandler>()

    init {
        jockeyEvents.add(UserLocation())
        jockeyEvents.add(HandleBackEventByH5JsBridgeEvent())
        jockeyEvents.add(ScanQrCodeJsBridgeEvent())
        jockeyEvents.add(SetPageBackJsBridgeEvent())
        jockeyEvents.add(CheckIndicatePrivilegeJsBridgeEvent())
        jockeyEvents.add(SaveToLocalJsBridgeEvent())
        jockeyEvents.add(ShowShareButtonEvent())
        jockeyEvents.add(RecordingAudio())
        jockeyEvents.add(CopyStrJockey())
        jockeyEvents.add(SetOrientationJockey())
        jockeyEvents.add(AINoteDeleteEvent())
        jockeyEvents.add(AINoteEditEvent())
        jockeyEvents.add(AINoteRestoreEvent())
        jockeyEvents.add(AINoteOnMentionClickEvent())
        jockeyEvents.add(AINoteEvent())
        jockeyEvents.add(GetVersionNameEvent())
        jockeyEvents.add(ShowShareDialogEvent())
        jockeyEvents.add(StartP2PEvent())
        jockeyEvents.add(GetStatusHeightEvent())
        jockeyEvents.add(PreviewImage())
        jockeyEvents.add(GetAppearanceIsDark())
    }

    fun registerJsBridgeEvents(baseActivity: JockeyWebViewActivity, jsBridgeWebView: JSBridgeWebView) {
        // 注册JSbridge的动作监听
        for (jockeyEvent in jockeyEvents) {
            // Each event is registered inside its own try, so an exception for one entry is logged
            // and the loop goes on with the rest.
            try {
                val annotation: JsBridgeEvent? =
                    jockeyEvent.javaClass.getAnnotation(JsBridgeEvent::class.java)
                val eventName = annotation?.value
                Blog.d(TAG, "registerJsBridgeEvents: event=$eventName")
                // The lambda captures this bridge, the activity and the event object, so every
                // later call from the page reuses the same handler instance.
                jsBridgeWebView.registerHandler(eventName) { data, callback ->
                    Blog.i(TAG, "handleEvent=" + jockeyEvent.javaClass + ", data=" + data)
                    if (jockeyEvent is IRegisterHandler) {
                        jockeyEvent.registerHandler(baseActivity, this@JsBridge, jsBridgeWebView, data, callback)
                    }
                }
            } catch (e: Exception) {
                Blog.w(TAG, "registerJsBridgeEvents：exception=${e.message}")
                e.printStackTrace()
            }
        }
    }

    fun startForResult(
        jockeyWebViewActivity: JockeyWebViewActivity,
        intent: Intent,
        requestCode: Int,
        jockeyEvent: IRegisterHandler
    ) {
        mForResultEvents[requestCode] = jockeyEvent
        jockeyWebViewActivity.startActivityForResult(intent, requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // remove means each request code is delivered at most once. A false return tells the
        // caller that this bridge did not start that request.
        mForResultEvents.remove(requestCode)?.let {
            it.onActivityResult(requestCode, resultCode, data)
            return true
        }

        return false
    }

    fun release() {
        mForResultEvents.clear()
    }
}
