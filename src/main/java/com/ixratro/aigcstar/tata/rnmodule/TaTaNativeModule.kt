/*
 * Bridges native Android code and React Native JavaScript in both directions. JS calls the
 * @ReactMethod functions to read and write preferences through SPUtils, show toasts and dispatch
 * named actions looked up in MethodUtils. Native code calls the companion helpers to push events
 * to JS through the device event emitter. init stores the context in the companion so those static
 * helpers work, and registers for activity lifecycle callbacks; invalidate undoes both. Each
 * activity lifecycle callback is forwarded to JS as an EMIT_KEY event carrying a method name.
 */
package com.ixratro.aigcstar.tata.rnmodule

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.tata.library.utils.Blog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.ixratro.aigcstar.tata.rnmodule.action.AppParameterAction
import com.ixratro.aigcstar.tata.rnmodule.action.CODE_404
import com.ixratro.aigcstar.tata.rnmodule.action.CODE_UNKNOWN
import com.ixratro.aigcstar.tata.rnmodule.action.reject
import com.ixratro.aigcstar.tata.room.voice.RoomAppConfig
import com.ixratro.aigcstar.tata.utils.JsonUtil
import com.ixratro.aigcstar.tata.utils.MethodUtils
import com.ixratro.aigcstar.tata.utils.SPUtils
import com.ixratro.aigcstar.tata.utils.TaTaUtils
import com.ixratro.aigcstar.tata.utils.invokeCallback
import com.ixratro.aigcstar.tata.utils.put
import com.ixratro.aigcstar.tata.utils.toWritableMap

class TaTaNativeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),Application.ActivityLifecycleCallbacks {

    /**
     * JS looks the module up by this name, so renaming it breaks every JS reference to the module.
     */
    override fun getName(): String = "mdRNEventEmitter"

    private var listenerCount = 0

    companion object {
        const val EMIT_KEY = "onMessageFromNative"
        const val TAG_NATIVE_METHOD = "native_method"
        /**
         * All companion senders share this context. It is set in init and cleared in invalidate
         * only while it still points at that module's context, so tearing down an older instance
         * does not wipe a newer one's.
         */
        var reactContext: ReactApplicationContext? = null

        /**
         * With no context set, the event is dropped. Any exception from emit is swallowed, so
         * callers never learn whether JS received the event.
         */
        fun sendEvent(eventName: String, params: WritableMap?) {
            val context = reactContext
            if (context != null) {
                try {
                    context
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(eventName, params)
                } catch (e: Exception) {
                }
            }
        }

        /**
         * JS receives params as a JSON string rather than a nested map. For example, method "x"
         * with data {"a":1} emits {method:"x", params:"{\"a\":1}"}, and null data becomes the
         * string "null".
         */
        fun sendNormalEvent(method: String, data: Map<String, Any?>?) {
            val params = Gson().toJson(data)
            sendEvent(EMIT_KEY, mapOf("method" to method, "params" to params).toWritableMap())
            Blog.d(TAG_NATIVE_METHOD, "sendNormalEvent method:$method params:$params")
        }

        /**
         * Unlike sendNormalEvent, data is handed to toWritableMap as it is instead of being
         * encoded as JSON, so JS handlers for the two helpers must read params differently.
         */
        fun sendNormalEventMap(method: String, data: Map<String, Any>?) {
            sendEvent(EMIT_KEY, mapOf("method" to method, "params" to data).toWritableMap())
        }

        fun sendEvent(eventName: String, method: String) {
            sendEvent(eventName, mapOf("method" to method).toWritableMap())
        }

        /**
         * Uses its own event name, so only listeners for "onRtcMessage" see these events. params
         * is forwarded as a raw string and may be null.
         */
        fun sendRtcEvent(method: String, params: String?) = sendEvent("onRtcMessage", WritableNativeMap().apply {
            putString("method", method)
            putString("params", params)
        })

        fun sendImToCustomRouteEvent(jumpUrl: String, imNoticeType: Int) {
            Blog.d(TAG_NATIVE_METHOD, "imToCustomRoute url:$jumpUrl imNoticeType:$imNoticeType")
            val map = mapOf("activityName" to jumpUrl, "imNoticeType" to imNoticeType)
            val params = Gson().toJson(map)
            sendEvent(EMIT_KEY, mapOf("method" to "imToCustomRoute", "params" to params).toWritableMap())
        }

        fun imUpdateBadgeSumEvent(badge: String, customerBadge: Int) {
            Blog.d(TAG_NATIVE_METHOD, "imUpdateBadgeSum badge:$badge")
            // The role is read from SPUtils each time the event is sent, so it reflects the value
            // stored at that moment.
            val map = mapOf("badge" to badge, "role" to SPUtils.getRole(),"customerBadge" to customerBadge)
            val params = Gson().toJson(map)
            sendEvent(EMIT_KEY, mapOf("method" to "imUpdateBadgeSum", "params" to params).toWritableMap())
        }

        /**
         * Always emitted under the fixed method "imFetchInfo" with the map encoded as JSON.
         * Nothing is returned to the caller through this call.
         */
        fun requestNet(map: Map<String, Any>) {
            val params = Gson().toJson(map)
            Blog.d(TAG_NATIVE_METHOD, "requestNet mapStr:$params")
            sendEvent(EMIT_KEY, mapOf("method" to "imFetchInfo", "params" to params).toWritableMap())
        }
    }
    /**
     * Registering on the Application means these callbacks fire for every activity in the app, not
     * only the one hosting React Native.
     */
    init {
        Companion.reactContext = reactContext
        (reactContext.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    /**
     * Callbacks are unregistered first so that no lifecycle event is sent toward a context that is
     * being torn down.
     */
    override fun invalidate() {
        (reactApplicationContext.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
        if (Companion.reactContext === reactApplicationContext) {
            Companion.reactContext = null
        }
        super.invalidate()
    }

    @ReactMethod
    fun writeInt(name: String, value: Int): Boolean {
        // Any exception from SPUtils becomes false instead of propagating to the bridge.
        return try {
            SPUtils.writeInt(name, value)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Blocking synchronous methods return their value directly to the JS call. A null default from
     * JS becomes 0.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun readInt(name: String, defaultValue: Int?): Int {
        return SPUtils.readInt(name, defaultValue ?: 0)
    }

    /**
     * The parameter named defaultValue is the value that gets stored.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun writeDouble(name: String, defaultValue: Double): Boolean {
        return try {
            SPUtils.writeDouble(name, defaultValue)
            true
        } catch (e: Exception) {
            false
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun showToast(msg: String, duration: Int, position: Int): Boolean {
        // When no activity is current, nothing is shown and the method returns false.
        val activity = reactApplicationContext.currentActivity ?: return false
        TaTaUtils.showToast(activity, msg, duration, position)
        return true
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun readDouble(name: String, defaultValue: Double): Double {
        return SPUtils.readDouble(name, defaultValue)
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun writeString(name: String, value: String?): Boolean {
        return try {
            SPUtils.writeString(name, value)
            true
        } catch (e: Exception) {
            false
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun readString(name: String, defaultValue: String?): String? {
        return SPUtils.readString(name, defaultValue)
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getAppParameter(): WritableMap {
        // The map is converted on each call, so JS sees the current contents of
        // AppParameterAction.parameter.
        return AppParameterAction.parameter.toWritableMap()
    }

    /**
     * The action found by name in MethodUtils.map is responsible for settling the promise. This
     * method only rejects it itself: with CODE_404 for an unknown name, or with CODE_UNKNOWN when
     * invoke throws. The call is logged through XLog before the lookup.
     */
    @ReactMethod
    fun nativeMethod(name: String, params: ReadableMap?, promise: Promise) {
        XLog.sendNativeMethod(mapOf("methodName" to name, "params" to params?.toHashMap()))
        try {
            val action = MethodUtils.map[name]
            if (action != null) {
                // currentActivity may be null when no activity is in the foreground, so actions
                // must handle that case.
                action.invoke(JsonUtil.toMap(params), promise, currentActivity)
            } else {
                reject(promise, CODE_404, "Method $name not found!")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            reject(promise, CODE_UNKNOWN, "Invoke $name fail by ${e.message}!")
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun syncNativeMethod(name: String, params: ReadableMap?): WritableMap {
        XLog.sendNativeMethod(mapOf("methodName" to name, "params" to params?.toHashMap()))
        val map = WritableNativeMap()
        try {
            val action = MethodUtils.syncMap[name]
            if (action != null) {
                map.put("result", action.invoke(JsonUtil.toMap(params), currentActivity))
            } else {
                map.putString("404", "Method $name not found!")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            map.putString("-1", "Invoke $name fail by ${e.message}!")
        }
        return map
    }

    @ReactMethod
    fun addListener(eventName: String?) {
        // Keep: Required for RN built in Event Emitter Calls.
        listenerCount++;
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Keep: Required for RN built in Event Emitter Calls.
        listenerCount -= count
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        sendEvent(EMIT_KEY, "onActivityCreated")
    }

    override fun onActivityStarted(activity: Activity) {
        // This fires on every activity start, so JS may receive "applicationWillEnterForeground"
        // repeatedly while the user moves between activities.
        sendEvent(EMIT_KEY, "applicationWillEnterForeground")
    }

    override fun onActivityResumed(activity: Activity) {
        sendEvent(EMIT_KEY, "onActivityResumed")
        // On resume, the callback runs only after RoomAppConfig.didLoadSplashPage is set; on stop
        // it runs every time.
        if (RoomAppConfig.didLoadSplashPage) {
            invokeCallback()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        sendEvent(EMIT_KEY, "onActivityPaused")
    }

    override fun onActivityStopped(activity: Activity) {
        // Sent on every activity stop, including when one activity replaces another inside the
        // app.
        sendEvent(EMIT_KEY, "applicationDidEnterBackground")
        invokeCallback()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        sendEvent(EMIT_KEY, "onActivitySaveInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        sendEvent(EMIT_KEY, "onActivityDestroyed")
    }
}
