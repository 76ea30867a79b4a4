/*
 * Bridges native code to the React Native layer through an IImToRnProvider that ARouter looks up
 * at /app/imToRn on each call. Until didLoadSplashPage turns true, some outgoing events wait:
 * route jumps in notificationMap, callback popups in a capped list, and burying points in a
 * one-second retry loop. checkCachedNotification drains the first two. Request/response calls
 * store a callback under the request id the provider returns and start an RxJava timeout; the
 * response handler, the timeout or clearPendingRNRequests settles them, whichever removes the
 * callback first. reqNetwork builds on sendRNRes so HTTP calls run inside RN, and its JSON results
 * are parsed into the data classes at the bottom.
 */
package com.ixtavan.tata.common.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.utils.Blog
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.callaria.noah.utils.UiThreadUtil
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.Serializable
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import utils.RemarkInfo

/**
 * Recursively converts a JSONObject into plain maps and lists, keeping the key order that keys()
 * yields, so the result holds only maps, lists, null and JSON scalars.
 */
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
    when (val value = get(it)) {
        is JSONObject -> value.toMap()
        is JSONArray -> value.toList()
        // JSONObject.NULL is a sentinel rather than Kotlin null, so it has to be mapped explicitly
        // or it would reach the RN payload as an object.
        JSONObject.NULL -> null
        else -> value
    }
}

/**
 * Same conversion for arrays, keeping index order.
 */
@Throws(JSONException::class)
fun JSONArray.toList(): List<Any?> = mutableListOf<Any?>().apply {
    (0 until length()).forEach {
        val value = get(it)
        add(
            when (value) {
                is JSONObject -> value.toMap()
                is JSONArray -> value.toList()
                JSONObject.NULL -> null
                else -> value
            }
        )
    }
}


/**
 * TaTa RN工具类
 */
object TaTaRNUtils {

    const val TAG = "TaTaRNUtils"
    // RN 启动页是否已加载
    var didLoadSplashPage: Boolean = false
    /**
     * Guards DefaultUtils.remarkCache during the clear-and-refill in loadImInfo, so other holders
     * of the lock never see it half rebuilt.
     */
    internal val lock = ReentrantLock()
    /**
     * Last known checkQuestionSkill result per account, served at once before the network refresh.
     */
    private val cacheData = mutableMapOf<String, Any>()

    /**
     * Java-friendly callback used by canCallback and canAppointConsult.
     */
    interface BooleanResultCallback {
        fun onResult(value: Boolean)
    }

    @JvmStatic
    fun openTalentHomePage(userId: String?) {
        Blog.d(TAG, "openTalentHomePage userId:$userId")
        // Empty ids are ignored, and the event is sent at once, with no splash-page queuing.
        if (TextUtils.isEmpty(userId)) return
        val params = mapOf(
            "userId" to (userId ?: "")
        )
        // The lookup can yield null or another type; the safe cast then turns the event into a
        // silent no-op.
        val provider = ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider
        provider?.sendNormalEvent("openTalentHomePage", params)
    }

    @JvmStatic
    fun openSessionPage(sessionId: String?) {
        Blog.d(TAG, "openSessionPage sessionId:$sessionId")
        if (TextUtils.isEmpty(sessionId)) return
        val params = mutableMapOf<String, Any?>(
            "type" to 0,
            "sessionId" to (sessionId ?: "")
        )
        val provider = ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider
        provider?.sendNormalEvent("openSessionPage", params)
    }

    @JvmStatic
    fun reLogin() {
        Blog.d(TAG, "reLogin")
        val provider = ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider
        provider?.sendNormalEvent("reLogin", mapOf())
    }

    /**
     * Main-looper handler that drives the one-second retry in reportBuryingPoint.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds at most one pending route event; each new one that arrives before the splash page
     * loads clears the old one, so only the latest tap survives.
     */
    private val notificationMap = mutableMapOf<String, Map<String, Any?>>()

    // Limited buffer for callback notifications that arrive before the RN splash page is loaded.
    // Unlike notificationMap, which keeps only the latest entry, they are kept in arrival order
    // and flushed as a batch once the splash page is ready.
    private val pendingCallbackPopups = mutableListOf<Map<String, Any?>>()

    // 回调消息弹窗: RN 已就绪则直接下发，否则先缓存（最多 5 条），等 RN 就绪后在 checkCachedNotification 中统一补发
    fun sendOrBufferCallbackNotification(popup: Map<String, Any?>) {
        if (didLoadSplashPage) {
            ARouter.getInstance().build("/app/imToRn").navigation().let {
                if (it is IImToRnProvider) {
                    it.sendNormalEvent("onCallbackNotification", popup)
                }
            }
        } else {
            // removeAt(0) drops the oldest entry, so after arrivals 1 to 6 the buffer holds 2 to
            // 6.
            if (pendingCallbackPopups.size >= 5) {
                pendingCallbackPopups.removeAt(0)
            }
            pendingCallbackPopups.add(popup)
        }
    }

    // 回调消息：下发回调记录状态
    fun sendCallbackRecord(state: Int, callbackRecordId: String) {
        // Sent immediately, with no splash-page check or buffering, unlike the popup path.
        val provider = ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider
        provider?.sendNormalEvent(
            "onCallbackRecord",
            mapOf("state" to state, "callbackRecordId" to callbackRecordId)
        )
    }

    /**
     * The list is copied and cleared before sending, so it is empty afterwards even when the
     * provider lookup fails and those popups are lost.
     */
    private fun flushPendingCallbackNotifications() {
        if (pendingCallbackPopups.isEmpty()) return
        val buffered = pendingCallbackPopups.toList()
        pendingCallbackPopups.clear()
        val provider = ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider
        buffered.forEach { popup ->
            provider?.sendNormalEvent("onCallbackNotification", popup)
        }
    }

    @JvmStatic
    fun goLiving(sessionId: String) {
        // Route strings are plain query fragments; clickNotificationWithUrl encodes them whole and
        // wraps them in the yjtataAction jump URL.
        clickNotificationWithUrl("index?routeName=LiveRoom&sessionId=$sessionId")
    }

    @JvmStatic
    @JvmOverloads
    fun goMoreAction(sessionId: String, userId: String, sceneType: String = "normal") {
        // sessionId is sent under the yxUserId parameter.
        clickNotificationWithUrl("index?routeName=MoreAction&userId=$userId&yxUserId=$sessionId&hiddleNickAction=true&sceneType=$sceneType")
    }

    @JvmStatic
    fun gotoAsk(sessionId: String) {
        clickNotificationWithUrl("index?routeName=MasterAsk&yxUserId=$sessionId")
    }

    @JvmStatic
    fun gotoAsk(sessionId: String, defaultSelectedTool: Int, defaultQuestion: String) {
        // defaultQuestion is encoded first, so its own & and = stay inside the value once the
        // outer encoding from clickNotificationWithUrl is undone.
        clickNotificationWithUrl("index?routeName=MasterAsk&yxUserId=$sessionId&defaultSelectedTool=$defaultSelectedTool&defaultQuestion=${Uri.encode(defaultQuestion)}")
    }

    @JvmStatic
    fun gotoPage(pageName: String) {
        clickNotificationWithUrl("index?routeName=$pageName")
    }

    @JvmStatic
    fun gotoPage(pageName: String, params: Map<String, Any>) {
        // Each entry becomes &key=value using toString, e.g. {a=1,b=x} gives
        // index?routeName=P&a=1&b=x; the map's iteration order sets the parameter order.
        val sb = StringBuffer()
        params.forEach {
            sb.append("&")
                .append(it.key)
                .append("=")
                .append(it.value)
        }
        clickNotificationWithUrl("index?routeName=$pageName$sb")
    }

    //注意：传dencode url时isEncode需要指定为true
    @JvmStatic
    fun clickNotificationWithUrl(queryParameter: String, isEncode: Boolean = false) {
        if (queryParameter.isEmpty()) return
        Blog.d(TAG, "clickNotificationWithUrl queryParameter:$queryParameter")
        val params = mutableMapOf<String, Any?>()
        var realParameter = queryParameter
        if (!queryParameter.startsWith("yjtataAction://")) {
            if (!isEncode) {
                try {
                    realParameter = URLEncoder.encode(queryParameter, "UTF-8")
                } catch (e: Exception) {
                    Blog.e(TAG, "clickNotificationWithUrl encode error: ${e.message}")
                }
            }
            params["activityName"] = "yjtataAction://jump?url=$realParameter"
        } else {
            params["activityName"] = queryParameter
        }

        Blog.d(TAG, "clickNotificationWithUrl realParameter:$realParameter")

        // Before the splash page loads, this route replaces any queued one in notificationMap, and
        // checkCachedNotification delivers it later.
        if (!didLoadSplashPage) {
            Blog.d(TAG, "clickNotificationWithUrl didLoadSplashPage is false")
            notificationMap.clear()
            notificationMap["imToCustomRoute"] = params
        } else {
            ARouter.getInstance().build("/app/imToRn").navigation().let {
                if (it is IImToRnProvider) {
                    it.sendNormalEvent("imToCustomRoute", params)
                }
            }
        }
    }

    /**
     * 调用RN
     * @param method 方法名
     * @param params 参数
     */
    @JvmStatic
    @JvmOverloads
    fun callRn(method: String, params: Map<String, Any> = mapOf()) {
        val map = mutableMapOf<String, Any?>()
        val sb = StringBuffer("yjtataAction://custom?method=$method")
        if (params.isNotEmpty()) {
            params.forEach { entry ->
                sb.append("&${entry.key}=${entry.value}")
            }
        }
        map["activityName"] = sb.toString()
        ARouter.getInstance().build("/app/imToRn").navigation().let {
            if (it is IImToRnProvider) {
                it.sendNormalEvent("imToCustomRoute", map)
            }
        }
    }


    @JvmStatic
    fun parseNotification(intent: Intent) {
        // Reads the IM SDK's notification-tap extra; only the last message in the list decides
        // which session opens.
        if (!intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) return
        try {
            val messages =
                intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as? ArrayList<*>
            if ((messages?.size ?: 0) > 0) {
                // The cast throws if the element is not an IMMessage, and the catch below absorbs
                // it.
                val message = messages?.get(messages.size - 1) as IMMessage?
                if (message != null) {
                    clickNotificationWithSession(
                        message.sessionId,
                        message.sessionType.value.toString()
                    )
                }
                Blog.d("TaTaPush", "parseNotification sessionId：${message?.sessionId} sessionType：${message?.sessionType}")
            } else {
                Blog.d("TaTaPush", "parseNotification:messages is empty")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun parseNotificationByUriEmpty(uri: Uri) {
        try {
            // Only url, sessionID (capital ID), sessionType and sendBatchId are read; sendBatchId
            // stays -1 when absent.
            val queryParameterNames = uri.queryParameterNames
            var url = ""
            var sessionId = ""
            var sessionType = ""
            var sendBatchId = "-1"

            queryParameterNames.forEach { name ->
                when (name) {
                    "url" -> {
                        url = uri.getQueryParameter(name) ?: ""
                    }
                    "sessionID" -> {
                        sessionId = uri.getQueryParameter(name) ?: ""
                    }
                    "sessionType" -> {
                        sessionType = uri.getQueryParameter(name) ?: ""
                    }
                    "sendBatchId" -> {
                        sendBatchId = uri.getQueryParameter(name) ?: ""
                    }
                }
            }

            // Push-scheme links always report a push_click event, even when no route follows.
            if (uri.scheme == "push") {
                val params = hashMapOf<String, Any>()
                params["event"] = "push_click"
                params["params"] = mapOf("sendBatchId" to sendBatchId)
                reportBuryingPoint(params)
            }
            // url takes priority; a session jump needs both sessionID and sessionType, and
            // otherwise only a log line results.
            if (url.isNotEmpty()) {
                clickNotificationWithUrl(url)
                Blog.d("TaTaPush", "parseNotificationByUriEmpty url：$url")
            } else if (sessionId.isNotEmpty() && sessionType.isNotEmpty()) {
                clickNotificationWithSession(sessionId, sessionType)
                Blog.d("TaTaPush", "parseNotificationByUriEmpty sessionId：$sessionId sessionType：$sessionType")
            } else {
                Blog.d("TaTaPush", "parseNotificationByUriEmpty: url:$url, sessionId:$sessionId, sessionType:$sessionType")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 推送点击上埋点：此时 RN 可能尚未就绪，每 1 秒重试直到 RN 就绪
     * @param eventMap 事件数据
     */
    @JvmStatic
    fun reportBuryingPoint(eventMap: Map<String, Any>) {
        // The posted runnable keeps eventMap alive, and each retry re-reads didLoadSplashPage on
        // the main looper.
        if (didLoadSplashPage) {
            ARouter.getInstance().build("/app/imToRn").navigation().let {
                if (it is IImToRnProvider) {
                    it.sendNormalEvent("reportBuryingPoint", eventMap)
                }
            }
        } else {
            handler.postDelayed({
                reportBuryingPoint(eventMap)
            }, 1000)
        }
    }

    @JvmStatic
    fun clickNotificationWithSession(sessionId: String?, sessionType: String) {
        if (TextUtils.isEmpty(sessionId)) return
        try {
            val params = mutableMapOf<String, Any?>()
            params["nim"] = "1"
            params["sessionID"] = sessionId ?: ""
            // A non-numeric sessionType throws NumberFormatException, which the catch below
            // absorbs, so nothing is sent or queued.
            params["sessionType"] = sessionType.toInt()

            // Shares notificationMap with clickNotificationWithUrl, so before RN is ready a
            // session tap and a URL tap overwrite each other and the last one wins.
            if (!didLoadSplashPage) {
                Blog.d(TAG, "clickNotificationWithSession didLoadSplashPage is false")
                notificationMap.clear()
                notificationMap["imToCustomRoute"] = params
            } else {
                ARouter.getInstance().build("/app/imToRn").navigation().let {
                    if (it is IImToRnProvider) {
                        it.sendNormalEvent("imToCustomRoute", params)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun checkCachedNotification() {
        // 先补发缓存的回调通知，再下发缓存的跳转
        flushPendingCallbackNotifications()
        // Queued events are sent and the map is then cleared, so a second call sends nothing.
        val isEmpty = notificationMap.isEmpty()
        Blog.d(TAG, "checkCachedNotification.isEmpty:$isEmpty")
        if (isEmpty) return
        // Without a provider the loop sends nothing, yet the map is still cleared afterwards.
        ARouter.getInstance().build("/app/imToRn").navigation().let {
            for ((key, value) in notificationMap) {
                if (it is IImToRnProvider) {
                    it.sendNormalEvent(key, value)
                }
            }
        }
        notificationMap.clear()
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(message: String, duration: Int = 0, position: Int = 1) {
        // Empty messages are dropped; duration and position go to RN as given.
        if (message.isEmpty()) return
        ARouter.getInstance().build("/app/imToRn").navigation().let {
            if (it is IImToRnProvider) {
                it.sendNormalEvent("showToast", mapOf("message" to message, "duration" to duration, "position" to position))
            }
        }
    }

    @JvmStatic
    fun getCurrentRoute() {
        Blog.d(TAG, "getCurrentRoute")
        ARouter.getInstance().build("/app/imToRn").navigation().let {
            if (it is IImToRnProvider) {
                // Sends the request without registering any callback here.
                it.sendNormalEvent("getCurrentRoute", mapOf())
            }
        }
    }

    /**
     * requestCallbackMap and disposeMap serve the risk-check call with one-argument callbacks,
     * while requestCallbackMapNew, disposeMapNew and requestMethodMap serve sendRNRes. All of them
     * are keyed by request id.
     */
    private val requestCallbackMap: ConcurrentHashMap<String, (Any?) -> Unit> = ConcurrentHashMap()
    private val disposeMapNew: ConcurrentHashMap<String, Disposable> = ConcurrentHashMap()
    private val requestMethodMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private val requestCallbackMapNew: ConcurrentHashMap<String, (Any?, Map<String, Any?>) -> Unit> = ConcurrentHashMap()
    // Timeout tasks
    private val disposeMap: ConcurrentHashMap<String, Disposable> = ConcurrentHashMap()

    @JvmStatic
    fun netRequestMsgSecCheckHaveRisky(requestId: String, content: String, callback: (Any?) -> Unit) {
        Blog.d(TAG, "netRequestMsgSecCheckHaveRisky requestId:$requestId");
        // Whichever of the response and the 30 s timer removes the callback first runs it; the
        // other gets null back and does nothing, so the callback runs at most once.
        requestCallbackMap[requestId] = callback
        ARouter.getInstance().build("/app/imToRn").navigation().let {
            if (it is IImToRnProvider) {
                it.netRequestMsgSecCheckHaveRisky(requestId, content);
            }
        }
        // 设置30秒后的超时处理
        val disposable = Completable.timer(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())  // Ensure this runs on the main thread
            .subscribe {
                // 30秒后到了判断超时逻辑
                Blog.e(TAG, "Request for $requestId timed out")
                // On timeout the callback receives the string "Timeout" where a response would
                // pass its content.
                requestCallbackMap.remove(requestId)?.invoke("Timeout")
                disposeMap.remove(requestId)
            }
        // 保存这个超时任务
        disposeMap[requestId] = disposable

    }

    @JvmStatic
    fun netResponseMsgSecCheckHaveRisky(requestId: String, content: String) {
        Blog.d(TAG, "netResponseMsgSecCheckHaveRisky");
        AppExecutors.getInstance().mainThread().execute {
            // The callback is removed before the timer is disposed, so only one of the two paths
            // can invoke it.
            requestCallbackMap.remove(requestId)?.invoke(content)
            disposeMap.remove(requestId)?.dispose()
        }
    }

    @JvmStatic
    fun netResponse(requestId: String, content: Map<String, Any?>, error: Any?) {
        Blog.d(TAG, "netResponseMsgSecCheckHaveRisky");
        AppExecutors.getInstance().mainThread().execute {
            // The timer is disposed first so it cannot fire after the answer; the callback
            // receives the error first and the content second.
            disposeMapNew.remove(requestId)?.dispose()
            requestMethodMap.remove(requestId)
            requestCallbackMapNew.remove(requestId)?.invoke(error, content)
            disposeMap.remove(requestId)?.dispose()
        }
    }


    @JvmStatic
    fun clearRequestMap() {
        Blog.d(TAG, "clearRequestMap");
        // 取消所有未完成的超时任务
        requestCallbackMap.clear()
        // Disposing stops the pending 30 s timers, so they do not fire Timeout into callbacks that
        // have been cleared.
        disposeMap.forEach {
            it.value.dispose()
        }
        disposeMap.clear()
    }

    @JvmStatic
    fun clearPendingRNRequests(method: String) {
        // Settles every pending sendRNRes request for method with error null and selected=cancel;
        // e.g. clearPendingRNRequests("showDialog") answers every open dialog callback that way.
        val targetRequestMap = requestMethodMap.filterValues { it == method }
        val needToCallbackKey = targetRequestMap.keys.toList()
        if (needToCallbackKey.isEmpty()) return

        Blog.d(TAG, "clearPendingRNRequests method=$method size=${needToCallbackKey.size}")

        needToCallbackKey.forEach { requestId ->
            requestMethodMap.remove(requestId)
            disposeMapNew.remove(requestId)?.dispose()
            val callback = requestCallbackMapNew.remove(requestId)
            // runCatching keeps one failing callback from stopping the rest.
            runCatching {
                callback?.invoke(null, mapOf("selected" to "cancel"))
            }
        }
    }

    @JvmStatic
    fun checkImSendPermission(sendType: String, callback: (Boolean) -> Unit) {
        // Any error, including the 30 s timeout, yields true. A content of true, 1, 1.0 or "1"
        // yields true, other values of those types yield false, and other types or a missing value
        // yield true.
        sendRNRes("checkImSendPermission", mapOf("sendType" to sendType), 30) { error, map ->
            if (error != null) {
                callback(true)
                return@sendRNRes
            }
            val success = when (val content = map["content"]) {
                is Boolean -> content
                is Double -> content == 1.0
                is Int -> content == 1
                is String -> content.equals("true", ignoreCase = true) || content == "1"
                else -> true
            }
            callback(success)
        }
    }

    @JvmStatic
    fun requestPermission(permission: String, showDialog: Boolean, callback: (Boolean) -> Unit) {
        // Int.MAX_VALUE seconds acts as no timeout; only a Boolean true content grants, and
        // anything else, including an error, reports false.
        sendRNRes("requestPermission", hashMapOf("permission" to permission, "showDialog" to showDialog), Int.MAX_VALUE.toLong()) { error, map ->
            if (error == null && map["content"] is Boolean && (map["content"] as Boolean)) callback(true) else callback(false)
        }
    }

    @JvmStatic
    fun sendRNRes(method: String, params: Map<String, Any?>, timeOut: Long = 30, callback: (Any?, Map<String, Any?>) -> Unit) {
        ARouter.getInstance().build("/app/imToRn").navigation().let {
            if (it is IImToRnProvider) {
                // A null request id registers nothing and the callback never runs, the same as
                // when the provider lookup fails.
                it.sendRNRes(method, params)?.let { requestId ->
                    requestCallbackMapNew[requestId] = callback
                    requestMethodMap[requestId] = method
                    // 设置超时处理
                    val disposable = Completable.timer(timeOut, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())  // Ensure this runs on the main thread
                        .subscribe {
                            // time out
                            Blog.e(TAG, "Request for $requestId timed out")
                            requestCallbackMapNew.remove(requestId)?.invoke("Timeout", mapOf())
                            disposeMapNew.remove(requestId)
                            requestMethodMap.remove(requestId)
                        }
                    // 保存这个超时任务
                    disposeMapNew[requestId] = disposable
                }
            }
        }
    }


    @JvmStatic
    fun checkQuestionSkill(account: String, block: (Boolean) -> Unit) {
        // A cached answer fires block immediately and the network result fires it again, so
        // callers can get two calls; if the refresh fails, only the cached call happens.
        val key = "checkQuestionSkill_$account"
        (cacheData[key] as? Boolean)?.let {
            block(it)
        }
        reqNetwork(
            "/tata-master/live-question/checkQuestionSkill",
            params = mapOf("counselorId" to account)
        ) { error, result ->
            if (error == null) {
                kotlin.runCatching {
                    // A parse failure inside runCatching is dropped, and block is not called.
                    val data = GsonUtils.getGson().fromJson(result, CheckQuestionSkillData::class.java).question
                    cacheData[key] = data
                    UiThreadUtil.runOnUiThread {
                        block(data)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun questionRecommend(sessionId: String) {
        reqNetwork("/tata-server/im/question/recommend", "post", data = mapOf("counselorId" to sessionId)) { error, result ->
            if (error == null) {
                kotlin.runCatching {
                    // The raw response is stored in preferences with the session id itself as the
                    // key.
                    SPUtils.getInstance().put(sessionId, result)
                }
            }
        }
    }

    // 获取私聊消息配置信息
    @JvmStatic
    fun registrationImInfo() {
        reqNetwork("/tata-master/registration/im-info", "get") { _, result ->
            result?.let {
                // Runs whenever result is non-null, even if error is set; rn == 1 sets the
                // advanced-service flag, and the other flags default to false.
                kotlin.runCatching {
                    val imInfo = GsonUtils.fromJson(it, ImInfo::class.java)
                    SPUtils.getInstance().put(Constants.RxKey.KEY_IM_ADVANCED_SERVICE, imInfo?.advancedServiceConfig?.rn == 1)
                    SPUtils.getInstance().put(Constants.RxKey.KEY_IM_CLEAR_TRADE_ENABLE, imInfo?.clearTradeEnable ?: false)
                    SPUtils.getInstance().put(Constants.RxKey.KEY_IM_MOBILE_COPY_ENABLE, imInfo?.mobileCopyEnable ?: false)
                    SPUtils.getInstance().put(Constants.RxKey.KEY_IM_MOBILE_PAY_ENABLE, imInfo?.mobilePayEnable ?: false)
                    EventBus.getDefault().post(MessageEvent("businessConfig_nickName_update"))
                }
            }
        }
    }


    @JvmStatic
    fun imInfoBatch(arrays: List<String>) {
        // Every requested id is seeded with null, so loadImInfo drops cached remarks that the
        // server no longer returns.
        val map = mutableMapOf<String, RemarkInfo?>()
        arrays.forEach {
            map[it] = null
        }
        reqNetwork(
            path = "/tata-master/counselor/user/imInfo/batch",
            method = "post",
            data = mapOf("yxUserIds" to arrays)
        ) { error, result ->
            if (error == null) {
                // Parsing and the preference write move to the IO dispatcher, where loadImInfo
                // takes TaTaRNUtils.lock.
                CoroutineScope(Dispatchers.IO).launch {
                    loadImInfo(result, map)
                }
            }
        }
    }

    @JvmStatic
    fun reqNetworkTargetUser(userId: String, block: (LiveDataResponse) -> Unit) {
        reqNetwork(
            "/tata-live/live/user/open/live/target-user",
            params = mapOf("userId" to userId)
        ) { error, result ->
            if (error != null) return@reqNetwork
            // Errors and empty bodies end silently; block runs only with a parsed response, on the
            // UI thread.
            if (result.isNullOrEmpty()) return@reqNetwork
            kotlin.runCatching {
                val data = GsonUtils.getGson().fromJson(result, LiveDataResponse::class.java)
                UiThreadUtil.runOnUiThread {
                    block(data)
                }
            }
        }
    }

    @JvmStatic
    fun canCallback(userId: String, callback: BooleanResultCallback) {
        reqNetwork(
            "/tata-live/live/micro/missed-call/can-callback",
            params = mapOf("userId" to userId)
        ) { error, result ->
            var canCallback = false
            // Answers on the UI thread, with false for an error, an empty body, a missing field or
            // a parse failure.
            if (error == null && !result.isNullOrEmpty()) {
                kotlin.runCatching {
                    GsonUtils.getGson().fromJson(result, JsonObject::class.java)?.get("canCallback")?.asBoolean
                }.onSuccess {
                    canCallback = it ?: false
                }
            }
            UiThreadUtil.runOnUiThread {
                callback.onResult(canCallback)
            }
        }
    }

    @JvmStatic
    fun canAppointConsult(counselorId: String, callback: BooleanResultCallback) {
        reqNetwork(
            "/tata-live/live/appointment/gray",
            params = mapOf("counselorId" to counselorId)
        ) { error, result ->
            var canAppointConsult = false
            // Same pattern as canCallback, reading appointmentGray.
            if (error == null && !result.isNullOrEmpty()) {
                kotlin.runCatching {
                    GsonUtils.getGson().fromJson(result, JsonObject::class.java)?.get("appointmentGray")?.asBoolean
                }.onSuccess {
                    canAppointConsult = it ?: false
                }
            }
            UiThreadUtil.runOnUiThread {
                callback.onResult(canAppointConsult)
            }
        }
    }

    /**
     * 此网络请求使用String类型回调
     * @param path 接口路径
     * @param method 请求方法
     * @param data post请求参数
     * @param params get请求参数
     */
    @JvmStatic
    @JvmOverloads
    fun reqNetwork(
        path: String,
        method: String = "get",
        data: Map<String, Any?> = emptyMap(),
        params: Map<String, Any?> = emptyMap(),
        callback: (Any?, String?) -> Unit
    ) {
        val map = mapOf("path" to path, "method" to method, "data" to data, "params" to params)
        // The HTTP call runs inside RN; content has to be a String, or the callback receives null.
        sendRNRes("reqNetwork", map) { error, result ->
            callback(error, result["content"] as? String)
        }
    }

    /**
     * 此网络请求使用Map类型回调
     * @param path 接口路径
     * @param method 请求方法
     * @param data post请求参数
     * @param params get请求参数
     */
    @JvmStatic
    @JvmOverloads
    fun reqNetworkNew(
        path: String,
        method: String = "get",
        data: Map<String, Any?> = emptyMap(),
        params: Map<String, Any?> = emptyMap(),
        callback: (Any?, Map<String, Any?>) -> Unit
    ) {
        // Adds isNew=true. A String content is parsed as a JSON object into the map, and anything
        // else gives an empty map.
        val map = mapOf("path" to path, "method" to method, "data" to data, "params" to params, "isNew" to true)
        sendRNRes("reqNetwork", map) { error, result ->
            (result["content"] as? String)?.let {
                val map = GsonUtils.fromJson<Map<String, Any?>>(it, object : TypeToken<Map<String, Any?>>() {}.type)
                callback(error, map!!)
            }?: callback(error, mapOf())
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun messageCenterInfo(message: IMMessage) {
        // The RN payload is the attachment JSON plus serverId, sessionId and time in seconds, e.g.
        // 65432 ms becomes 65.
        if (message.attachStr.isNullOrEmpty()) return
        val attachJson = JSONObject(message.attachStr)
        attachJson.put("serverId", message.serverId.toString())
        attachJson.put("sessionId", message.sessionId)
        attachJson.put("time", message.time / 1000)
        // Only the three notice sessions are sent; other sessions build the JSON and stop there.
        if (message.sessionId == "system_notice" || message.sessionId == "service_notice" || message.sessionId == "activity_notice") {
            sendRNRes(
                "messageCenterInfo",
                mapOf("datas" to listOf(attachJson.toMap()))
            ) { error, result ->
                val readNoticeServerIds = result["readServerIds"] as? List<*>
                // If RN lists this serverId as read, a receipt is sent and the P2P unread count is
                // cleared; otherwise the error is printed.
                if (readNoticeServerIds?.contains(message.serverId.toString()) == true) {
                    NIMClient.getService(MsgService::class.java).sendMessageReceipt(message.sessionId, message)
                    NIMClient.getService(MsgService::class.java)
                        .clearUnreadCount(message.sessionId, SessionTypeEnum.P2P)
                } else {
                    println("messageCenterInfo error:$error")
                }
            }
        }
    }


    @JvmStatic
    @Throws(JSONException::class)
    fun showDialog(
        title: String?,
        description: String?,
        cancelText: String?,
        confirmText: String?,
        alertText: String?,
        confirmButtonColor: String?,
        json: JSONObject,
        block: (Any?, Map<String, Any?>) -> Unit
    ) {
        // The fields are written into the caller's JSONObject, which changes it in place;
        // Long.MAX_VALUE makes the dialog wait for an answer with no effective timeout.
        json.put("title", title)
        json.put("description", description)
        json.put("cancelText", cancelText)
        json.put("confirmText", confirmText)
        json.put("alertText", alertText)
        json.put("confirmButtonColor", confirmButtonColor)
        sendRNRes("showDialog", json.toMap(), Long.MAX_VALUE, block)
    }

    @JvmStatic
    fun showDialogNew(
        title: String?,
        description: String?,
        cancelText: String?,
        confirmText: String?,
        alertText: String?,
        json: JSONObject,
        timeOut: Long = Long.MAX_VALUE,
        block: (Any?, Map<String, Any?>) -> Unit
    ) {
        // Like showDialog, but without confirmButtonColor and with a timeout chosen by the caller.
        json.put("title", title)
        json.put("description", description)
        json.put("cancelText", cancelText)
        json.put("confirmText", confirmText)
        json.put("alertText", alertText)
        sendRNRes("showDialogNew", json.toMap(), timeOut, block)
    }

    @JvmStatic
    fun cannotSendMsg(isLiving: Boolean, canAsk: Boolean, confirm: () -> Unit) {
        val json = JSONObject()
        val businessInfo = JSONObject()
        var description = ""
        var confirmText = ""
        var cancelText: String? = ""
        // canAsk=false overrides both text sets and passes a null cancelText, which JSONObject.put
        // treats as removing the key; confirm then never runs, because the callback also checks
        // canAsk.
        if (isLiving) {
            description = "当前咨询师在直播，欢迎您优先在直播间连麦咨询，如果不方便语音，也可以发起提问，感谢您的信任～"
            confirmText = "进入直播间"
            cancelText = "我知道了"
        } else {
            description = "如有问题，可以发起提问，咨询师会及时回复，感谢您的信任～"
            confirmText = "发起提问"
            cancelText = "我知道了"
        }
        if (!canAsk) {
            cancelText = null
            confirmText = "我知道了"
            description = "如有问题，可以在直播间发起连麦，感谢您的信任～"
        }
        businessInfo.put("type", "cannotSendMessage")
        json.put("businessInfo", businessInfo)
        showDialogNew(
            "今日免费消息已用完",
            description,
            cancelText,
            confirmText,
            null,
            json
        ) { error, result ->
            if (error == null && result["selected"] as? String == "confirm" && canAsk) {
                confirm.invoke()
            }
        }
    }

    @JvmStatic
    fun miniImTop(masterId: String, isTop: Int, success: () -> Unit) {
        val json = JSONObject()
        json.put("masterId", masterId)
        json.put("isTop", isTop)
        // success runs only when RN answers content=true within 30 s.
        sendRNRes("miniImTop", json.toMap(), 30) { error, result ->
            if (error == null && result["content"] as? Boolean == true) {
                success.invoke()
            }
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun miniImHide(masterId: String, success: () -> Unit) {
        val json = JSONObject()
        json.put("masterId", masterId)
        // Same contract as miniImTop.
        sendRNRes("miniImHide", json.toMap(), 30) { error, result ->
            if (error == null && result["content"] as? Boolean == true) {
                success.invoke()
            }
        }
    }

    data class Question(
        @SerializedName("haveNewDealQuestion") val haveNewDealQuestion: Boolean = false,
    ) : Serializable

    /**
     * question is the flag that checkQuestionSkill caches and hands to its block.
     */
    data class CheckQuestionSkillData(
        @SerializedName("question") val question: Boolean,
    )

    data class UserInfo(
        @SerializedName("userId") val userId: String = "",
        @SerializedName("yxUserId") val yxUserId: String = "",
    ) : Serializable

    data class UserQuestion(
        @SerializedName("userInfo") val userInfo: UserInfo = UserInfo(),
        @SerializedName("question") val question: Question = Question()
    ) : Serializable

    /**
     * Parsed from the reply in reqNetworkTargetUser.
     */
    data class LiveDataResponse(
        @SerializedName("liveRecord") val liveRecord: LiveRecord,
        @SerializedName("counselor") val counselor: Counselor,
        @SerializedName("liveMicrophoneStatus") val liveMicrophoneStatus: Int,
        @SerializedName("roomMembers") val roomMembers: List<Any>,
        @SerializedName("liveChange") val liveChange: LiveChange
    )

    data class LiveRecord(
        @SerializedName("id") val id: Int,
        @SerializedName("liveId") val liveId: String,
        @SerializedName("liveRtcId") val liveRtcId: String,
        @SerializedName("liveTitle") val liveTitle: String,
        @SerializedName("welcomeText") val welcomeText: String,
        @SerializedName("announcementText") val announcementText: String,
        @SerializedName("hostUserId") val hostUserId: String,
        @SerializedName("coverUrl") val coverUrl: String,
        @SerializedName("backgroundUrl") val backgroundUrl: String,
        @SerializedName("liveStatus") val liveStatus: Int,
        @SerializedName("generalPrice") val generalPrice: String,
        @SerializedName("anonymousPrice") val anonymousPrice: String,
        @SerializedName("agentShareRatio") val agentShareRatio: Double,
        @SerializedName("indShareRatio") val indShareRatio: Double,
        @SerializedName("status") val status: Int,
        @SerializedName("startTime") val startTime: Long,
        @SerializedName("hostRtcUid") val hostRtcUid: Int,
        @SerializedName("createTime") val createTime: Long,
        @SerializedName("updateTime") val updateTime: Long
    )

    data class Counselor(
        @SerializedName("userId") val userId: String,
        @SerializedName("nickname") val nickname: String,
        @SerializedName("avatar") val avatar: String,
        @SerializedName("gender") val gender: Int,
        @SerializedName("level") val level: Int,
        @SerializedName("levelName") val levelName: String,
        @SerializedName("levelIcon") val levelIcon: String,
        @SerializedName("levelNamePic") val levelNamePic: String,
        @SerializedName("skills") val skills: List<String>,
        @SerializedName("adeptFields") val adeptFields: List<String>,
        @SerializedName("score") val score: String,
        @SerializedName("microphoneCount") val microphoneCount: Int,
        @SerializedName("followCount") val followCount: Int,
        @SerializedName("openMicPrice") val openMicPrice: Double,
        @SerializedName("anonymousMicPrice") val anonymousMicPrice: Double,
        @SerializedName("yxUserId") val yxUserId: String
    )

    data class LiveChange(
        @SerializedName("renQiNum") val renQiNum: Int,
        @SerializedName("waitSeatMemberNum") val waitSeatMemberNum: Int,
        @SerializedName("onlineUser") val onlineUser: List<Any>,
        @SerializedName("onlineUserNum") val onlineUserNum: Int,
        @SerializedName("waitMicroPhoneStatus") val waitMicroPhoneStatus: Int
    )
}
