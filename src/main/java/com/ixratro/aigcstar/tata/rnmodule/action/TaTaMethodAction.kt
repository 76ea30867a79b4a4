/*
 * Holds the contract and result helpers for the native methods React Native calls. initAction maps
 * each JS-facing name to an async action that settles a promise, adds the room actions, and
 * registers three sync handlers that return maps directly. The Promise extensions give every
 * result one shape: resolve sends a map with "code" 0 plus extra non-null entries, and reject
 * sends the numeric code as a string with a message that is never null.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.tata.library.utils.Blog
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.room.voice.RoomAppConfig
import com.ixratro.aigcstar.tata.utils.MethodUtils
import com.ixratro.aigcstar.tata.utils.RangersAppLogUtils
import com.ixratro.aigcstar.tata.utils.toWritableMap
import com.netease.nim.uikit.business.session.helper.PrivateChatPermissionManager
import com.netease.nim.uikit.business.session.module.input.SendCountManager

//正常接口返回code
const val CODE_SUCCESS = 0

//未定义的异常接口返回code
const val CODE_UNKNOWN = -1

const val CODE_504 = 504
/**
 * 404 is used both for unsupported requests and for a missing target app or page.
 */
const val CODE_404 = 404

//正常接口返回 callBack 的 key
const val RESULT = "code"

/**
 * Each action must settle the promise itself, and activity may be null, so handlers need a
 * fallback such as the application context.
 */
fun interface TaTaMethodAction {
    fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?)
}

/**
 * Instances built here are created once per call, so any state an action keeps carries across JS
 * calls.
 */
fun initAction() {
    MethodUtils.register("oneClickLoginAuth", OneClickLoginAuth())
    MethodUtils.register("oneClickPreGetPhone", OneClickPreGetPhone())

    MethodUtils.register("wxLogin", WxLoginAction())
    MethodUtils.register("uploadNativeLogWithResolve", LogUploadAction())
    MethodUtils.register("writeLog", SeedXLogAction)
    MethodUtils.register("share", ShareAction())
    MethodUtils.register("saveImg", SaveImgAction())
    MethodUtils.register("wxPay", WxPayAction())
    MethodUtils.register("writeInt", WriteIntAction())
    MethodUtils.register("readInt", ReadIntAction())
    MethodUtils.register("writeDouble", WriteDoubleAction())
    MethodUtils.register("readDouble", ReadDoubleAction())
    MethodUtils.register("writeString", WriteStringAction())
    MethodUtils.register("readString", ReadStringAction())
    MethodUtils.register("isWXAppInstalledWithResolve", CheckWxInstallAction())
    MethodUtils.register("isAlipayInstalledWithResolve", CheckAlipayInstallAction())
    MethodUtils.register("getAppParameter", AppParameterAction)
    MethodUtils.register("loginSucceeded", LoginSucceededAction())
    MethodUtils.register("logout", LogoutAction())
    MethodUtils.register("initSdk", InitSdkAction)
    // This handler takes only params and promise; a missing or non-Boolean "enabled" turns the
    // tools off, and the setter's returned map is merged into the success result.
    MethodUtils.register("setRangersDevToolsFloating") { p, promise ->
        val enabled = (p["enabled"] as? Boolean) ?: false
        promise.success(RangersAppLogUtils.setRangersDevToolsFloatingEnabled(enabled))
    }
    MethodUtils.register("hindMask", MaskAction)
    MethodUtils.register("requestNotifications", RequestNotificationsAction())
    MethodUtils.register("requestAppReview", RequestAppReviewAction())
    MethodUtils.register("openAppStoreForRating", OpenAppStoreForRatingAction())
    MethodUtils.register("exitApp", ExitAppAction())
    
    // 支付宝支付
    MethodUtils.register("alipayPay", AliPayAction())

    //直播间的action
    RoomAppConfig.register(MethodUtils)

    // 同步接口：refresh_send_count
    MethodUtils.registerSync("refresh_send_count") { params, activity ->
        val userId = params["userId"] as? String
        if (userId.isNullOrEmpty()) {
            mapOf("success" to false, "error" to "userId is required")
        } else {
            // 刷新发言条数
            SendCountManager.query()
            mapOf("success" to true)
        }
    }

    // 同步接口：setPrivateChatPermission
    MethodUtils.registerSync("setPrivateChatPermission") { params, activity ->
        val sessionId = params["sessionId"] as? String
        // flag defaults to true and message to an empty string, so only sessionId is required.
        val flag = (params["flag"] as? Boolean) ?: true
        val message = (params["message"] as? String) ?: ""

        if (sessionId.isNullOrEmpty()) {
            mapOf("success" to false, "error" to "sessionId is required")
        } else {
            // 设置私聊权限
            PrivateChatPermissionManager.getInstance().setPermission(sessionId, flag, message)
            Blog.d(
                "TaTaMethodAction",
                "setPrivateChatPermission: sessionId=$sessionId, flag=$flag, message=$message"
            )
            mapOf("success" to true)
        }
    }

    // 同步接口：clearPrivateChatPermission
    MethodUtils.registerSync("clearPrivateChatPermission") { params, activity ->
        val sessionId = params["sessionId"] as? String

        if (sessionId.isNullOrEmpty()) {
            mapOf("success" to false, "error" to "sessionId is required")
        } else {
            // 清除私聊权限
            PrivateChatPermissionManager.getInstance().clearPermission(sessionId)
            mapOf("success" to true)
        }
    }
}

/**
 * Each call returns a new map, so callers can add keys without touching other results.
 */
fun getSuccessMap(): MutableMap<String, Any?> = mutableMapOf(RESULT to CODE_SUCCESS)

fun Promise.success(params: Map<String, Any?> = emptyMap()) {
    this.resolve(getSuccessMap().apply {
        // Null values are dropped, and a params key "code" would overwrite the 0. Example: {"a" to
        // 1, "b" to null} resolves as {code: 0, a: 1}.
        val nonNull = params.filter { it.value != null }
        this.putAll(nonNull)
    }.toWritableMap())
}
/**
 * The extension compiles to a static success(Promise, Map), so this twin needs a separate JVM name
 * to avoid a clash.
 */
@JvmName("successOf") fun success(promise: Promise, params: Map<String, Any?> = emptyMap()) = promise.success(params)

fun Promise.successRtc(rtc: String? = "") {
    this.resolve(getSuccessMap().toMutableMap().apply {
        this["rtcResult"] = rtc ?: ""
    }.toWritableMap())
}
@JvmName("successRtcOf") fun successRtc(promise: Promise, rtc: String? = "") = promise.successRtc(rtc)

fun Promise.fail404(msg: String) {
    reject(CODE_404, msg)
}
@JvmName("fail404Of") fun fail404(promise: Promise, msg: String) = promise.fail404(msg)

fun Promise.fail404Activity(method: String) {
    reject(CODE_404, "No page to invoke method $method!")
}
@JvmName("fail404ActivityOf") fun fail404Activity(promise: Promise, method: String) = promise.fail404Activity(method)

/**
 * React Native's reject takes a String code, so 404 becomes "404" and a null msg becomes "".
 */
fun Promise.reject(code: Int, msg: String?) {
    this.reject(code.toString(), msg ?: "")
}
@JvmName("rejectOf") fun reject(promise: Promise, code: Int, msg: String?) = promise.reject(code, msg)

fun Promise.failUnKnown(msg: String) {
    reject(CODE_UNKNOWN, msg)
}
@JvmName("failUnKnownOf") fun failUnKnown(promise: Promise, msg: String) = promise.failUnKnown(msg)
