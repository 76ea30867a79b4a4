/*
 * Maps the region flag onto the voice-room base URL, config ID and server label, and binds each
 * JS-callable method name to its native handler through MethodUtils. Each getter reads isOversea
 * at call time, and config overwrites only the non-oversea URL, so both should be set before the
 * getters run. register must run on a MethodUtils before JS can reach any of these names. The
 * inline lambdas show the variants: register gets params, promise and activity, and registerSync
 * gets params and activity and returns a value. The handlers in this package show registerOnly
 * taking only a promise and registerSyncOnlyParams only the params. transformMessage turns IM
 * messages into a JS array.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.common.event.ABTestSwitch
import com.ixtavan.tata.common.event.ABTestSwitchInstance
import com.ixtavan.tata.common.event.NewMessageCount
import com.ixtavan.tata.common.utils.NotificationUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.utils.RnHelper
import com.bytedance.labcv.bytedcertsdk.manager.BytedFaceLiveManager
import com.bytedance.labcv.bytedcertsdk.model.CertConfigV2
import com.ixratro.aigcstar.tata.rnmodule.action.CODE_SUCCESS
import com.ixratro.aigcstar.tata.rnmodule.action.fail404Activity
import com.ixratro.aigcstar.tata.rnmodule.action.failUnKnown
import com.ixratro.aigcstar.tata.rnmodule.action.success
import com.ixratro.aigcstar.tata.room.voice.action.CreateRoomAction
import com.ixratro.aigcstar.tata.room.voice.action.JoinRoomAction
import com.ixratro.aigcstar.tata.utils.ActivityResultHelper
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.MethodUtils
import com.ixratro.aigcstar.tata.utils.NotificationHelper
import com.ixratro.aigcstar.tata.utils.cast
import com.ixratro.aigcstar.tata.utils.gsonInstance
import com.ixratro.aigcstar.tata.utils.toJsonString
import com.ixratro.aigcstar.tata.utils.toMap
import com.netease.nim.uikit.business.session.helper.MessageClearExecutor
import com.netease.nim.uikit.business.session.module.input.AudioManager
import com.netease.nim.uikit.business.session.speech.SpeechUtils
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKitConfig
import android.content.Context
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray
import com.ixratro.aigcstar.tata.utils.toWritableMap
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.model.IMMessage

object RoomAppConfig {

    /**
     * Each of the three getters below reads this on every call, so flipping it switches URL,
     * config ID and server label together; false selects the non-oversea values.
     */
    var isOversea: Boolean = false
    private const val ONLINE_CONFIG_ID = 569
    private const val OVERSEA_CONFIG_ID = 75
    /**
     * config overwrites this during roomInitialize, and getBaseUrl returns it only while isOversea
     * is false.
     */
    var BASE_URL = "https://yiyong.netease.im/"
    const val BASE_URL_OVERSEA = "https://yiyong-sg.netease.im/"
    var userAgentString = ""
    var didLoadSplashPage = false

    @JvmStatic
    fun getBaseUrl(): String {
        return if (isOversea) {
            BASE_URL_OVERSEA
        } else {
            BASE_URL
        }
    }

    /**
     * Returns OVERSEA_CONFIG_ID when isOversea is true and ONLINE_CONFIG_ID otherwise.
     */
    fun getVoiceRoomConfigId(): Int {
        return if (isOversea) { //oversea
            OVERSEA_CONFIG_ID
        } else { //online
            ONLINE_CONFIG_ID
        }
    }

    /**
     * Returns only the label "oversea" or "online" for the current flag, and is also static for
     * Java callers.
     */
    @JvmStatic
    fun getNERoomServerUrl(): String {
        return if (isOversea) { //oversea
            "oversea"
        } else { //online
            "online"
        }
    }

    /**
     * Stores baseUrl for getBaseUrl's non-oversea branch; appKey is accepted but not kept here.
     */
    fun config(
        appKey: String,
        baseUrl: String
    ) {
        BASE_URL = baseUrl
    }

    fun register(utils: MethodUtils) {
        // Needs a non-null activity because initialize receives it; without one the promise fails
        // through fail404Activity and nothing is initialised.
        utils.register("roomInitialize") { params, promise, activity ->
            if (activity == null) {
                fail404Activity(promise, "roomInitialize")
            } else {
                // The params map goes through JSON into Gson so that its keys fill
                // NEVoiceRoomKitConfig fields; runCatching turns a parse error into null.
                val jsonStr = toJsonString(params)
                val initConfig = runCatching {
                    gsonInstance.fromJson(jsonStr, NEVoiceRoomKitConfig::class.java)
                }.getOrNull()

                // A null config, from bad JSON or an empty parse, fails the promise with "params
                // error" and skips both config and initialize.
                if (initConfig == null) {
                    failUnKnown(promise, "params error")
                    return@register
                }

                // config runs first, so BASE_URL already holds extras["baseUrl"] by the time
                // initialize is called.
                config(
                    initConfig.appKey,
                    initConfig.extras["baseUrl"].cast()
                )
                // The callback resolves the promise with the kit's success result as JSON, or
                // rejects it with the error code and message.
                NEVoiceRoomKit.instance
                    .initialize(
                        activity,
                        initConfig,
                        SimpleNEVoiceRoomCallback(promise)
                    )
            }
        }
        utils.register("loginRoom", LoginRoomHandler)
        utils.register("loginOutNotification", LoginOutNotificationHandler)
        utils.register("loginSuccessNotification", LoginSuccessNotificationHandler)
        utils.register("kickMemberOut", KickMemberOutHandler)
        // A missing audioPath becomes an empty string and a missing audioFormat becomes "mp3"; the
        // text result settles through TextSuccessCallback, and an error string is wrapped in a
        // RuntimeException for the rejection.
        utils.register("processAudioFile") { params, promise, activity ->
            if (activity == null) {
                fail404Activity(promise, "roomInitialize")
            } else {
                SpeechUtils.processAudioFile(
                    activity,
                    params["audioPath"].cast<String?>() ?: "",
                    params["audioFormat"].cast<String?>() ?: "mp3",
                    TextSuccessCallback(promise)
                ) { error ->
                    promise.reject(RuntimeException(error))
                }
            }
        }
        utils.register("selectImages") { params, promise, activity ->
            if (activity == null) {
                fail404Activity(promise, "selectImages")
            } else {
                ActivityResultHelper.selectImages(params, promise, activity)
            }
        }
        utils.registerOnly("logoutRoom", LogoutAction)
        utils.registerSyncOnlyParams("saveRemark", ImInfoBatchHandler)

        utils.register("joinRoom", JoinRoomAction())

        utils.registerSyncOnlyParams("addVoiceRoomListener", AddVoiceRoomListenerHandler)

        utils.registerSyncOnlyParams("playEffect", PlayEffectHandler)
        utils.registerSyncOnlyParams("stopEffect", StopEffectHandler)

        utils.register("imInit", ImInitHandler)
        utils.register("fetchHistoryMessage", FetchHistoryMessageHandler)
        utils.register("sendImageMessage", SendImageMessageHandler)
        utils.registerSyncOnlyParams("enableAudioVolumeIndication", EnableAudioVolumeIndicationHandler)

        utils.registerSync("vibrate", VibrateHandler)
        utils.registerSync("cancelVibration", CancelVibrationHandler)

        utils.register("imLogin", ImLoginHandler)
        utils.registerSyncOnlyParams("isImLogin", IsImLoginHandler)
        utils.registerOnly("imLogout", ImLogoutHandler)

        utils.registerOnly("clearUserNotifications", ClearUserNotificationsHandler)
        utils.register("displayNotification") { params, promise, activity ->
            if (activity == null) {
                fail404Activity(promise, "displayNotification")
            } else {
                // The helper receives the promise and settles it; an exception thrown here rejects
                // it.
                try {
                    // Absent values fall back to an empty title and body, zero duration and
                    // isService false.
                    NotificationHelper.displayNotification(
                        activity.baseContext,
                        (params["title"] ?: "").cast(),
                        (params["body"] ?: "").cast(),
                        params["activityName"].cast(),
                        (params["duration"] ?: 0).cast<Number>().toInt(),
                        (params["isService"] ?: false).cast(),
                        promise
                    )
                } catch (e: Exception) {
                    promise.reject(e)
                }
            }
        }
        // Params are parsed into a NewMessageCount and posted sticky; a parse failure yields null,
        // and any exception here is swallowed.
        utils.register("setNewMessageCommunity") { params, promise, activity ->
            try {
                EventBus.getDefault().postSticky(
                    toJsonString(params).run {
                        runCatching {
                            gsonInstance.fromJson(this, NewMessageCount::class.java)
                        }.getOrNull()
                    }
                )
            } catch (e: Exception) {
            }
            // Resolves with no result whether or not the post went through.
            success(promise)
        }

        utils.register("foldKeyboardFocus") { params, promise, activity ->
            if (activity != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Nothing to hide when no view holds the focus
                activity.currentFocus?.let {
                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                }
            }
            success(promise)
        }

        utils.register("updateABTestSwitch") { params, promise, _ ->
            try {
                // Replaces the global ABTestSwitchInstance and posts it sticky, so subscribers
                // that register later still get the latest value. A parse failure gives null and
                // !! throws; the catch swallows that, so the previous instance stays in place and
                // nothing is posted. The promise resolves in every case.
                ABTestSwitchInstance = toJsonString(params).run {
                    runCatching {
                        gsonInstance.fromJson(this, ABTestSwitch::class.java)
                    }.getOrNull()
                }!!
                EventBus.getDefault()
                    .postSticky(ABTestSwitchInstance)
            } catch (e: Exception) {
            }
            success(promise)
        }

        utils.registerSync("clearNotification", ClearNotificationHandler)
        utils.registerSync("stopVibration", StopVibrationHandler)
        utils.registerSync("installAPK", InstallApkHandler)

        utils.registerSyncOnlyParams("removeVoiceRoomListener", RemoveVoiceRoomListenerHandler)

        utils.registerOnly(
            "acceptSeatInvitation",
            AcceptSeatInvitationHandler
        )
        utils.registerOnly(
            "rejectSeatInvitation",
            RejectSeatInvitationHandler
        )
        utils.register("cancelSeatInvitation", CancelSeatInvitationHandler)

        utils.register("banMemberChat", BanMemberChatHandler)
        utils.register("unbanMemberChat", UnbanMemberChatHandler)

        utils.register("getChatBannedMembers", GetChatBannedMembersHandler)
        utils.register("getAudioBannedMembers", GetAudioBannedMembersHandler)

        utils.registerOnly(
            "leaveRoom",
            LeaveRoomHandler
        )
        utils.registerOnly(
            "endRoom",
            EndRoomHandler
        )
        utils.register("createRoom", CreateRoomAction())
        utils.registerOnly("unmuteMyAudio", UnmuteMyAudioHandler)
        utils.registerOnly("muteMyAudio", MuteMyAudioHandler)
        utils.register("sendTextMessage", SendTextMessageHandler)
        utils.register("approveSeatRequest", ApproveSeatRequestHandler)
        utils.register("rejectSeatRequest", RejectSeatRequestByAccountHandler)
        utils.register("submitSeatRequest", SubmitSeatRequestHandler)
        utils.register("getRoomInfo", GetRoomInfoHandler)

        utils.registerSyncOnlyParams(
            "subscribeAllRemoteAudioStreamsparams",
            SubscribeAllRemoteAudioStreamsHandler
        )
        utils.registerOnly("getSeatInfo", GetSeatInfoHandler)
        utils.registerOnly(
            "getSeatRequestList",
            GetSeatRequestListHandler
        )
        utils.register(
            "sendSeatInvitation",
            SendSeatInvitationHandler
        )
        utils.register("sendSeatInvitation", SendSeatInvitationHandler)
        utils.registerOnly("cancelSeatRequest", CancelSeatRequestHandler)
        utils.register("rejectSeatRequest", RejectSeatRequestHandler)
        utils.register("kickSeat", KickSeatHandler)
        utils.registerOnly("leaveSeat", LeaveSeatHandler)

        utils.registerSync("localMember", GetLocalMemberHandler)
        utils.registerSync(
            "getCurrentRoomInfo",
            GetCurrentRoomInfoHandler
        )
        utils.registerSync("allMemberList", GetAllMemberListHandler)
        utils.registerSync("isInitialized", IsInitializedHandler)
        utils.registerSync("isLoggedIn", IsLoggedInHandler)


        utils.register("openImSessionPage") { params, promise, activity ->
            RnHelper.openImSessionPage(
                params["sessionID"].cast(),
                activity
            )
        }
        utils.register("imSwitchToTab", ImSwitchToTabHandler)
        utils.registerSync("imSwitchToTab", ImSwitchToTabActivityHandler)

        utils.registerSync("getUa", GetUserAgentStringHandler)
        utils.registerSync("exitApp", FinishActivityHandler)

        utils.registerSync(
            "scrollRecentToFirstUnread",
            ScrollRecentToFirstUnreadHandler
        )

        utils.register("didLoadSplashPage", DidLoadSplashPageHandler)

        utils.register("imLeaveSessionPage") { params, promise, activity ->
            RnHelper.imLeaveSessionPage(activity)
        }

        // A null activity rejects at once, before AudioManager is touched.
        utils.register("startRecording") { params, promise, activity ->
            if (activity == null) {
                return@register promise.reject(RuntimeException("startRecording: activity is null"))
            }
            // startRecording returns a Result: success resolves {result: true} and failure rejects
            // with its throwable.
            AudioManager.startRecording(activity)
                .onSuccess {
                    success(promise, mapOf("result" to true))
                }.onFailure {
                    promise.reject(it)
                }
        }
        // Uses the same Result handling as startRecording but needs no activity.
        utils.register("pauseRecording") { params, promise, activity ->
            AudioManager.pauseRecording()
                .onSuccess {
                    success(promise, mapOf("result" to true))
                }.onFailure {
                    promise.reject(it)
                }
        }
        utils.register("resumeRecording") { params, promise, activity ->
            AudioManager.resumeRecording()
                .onSuccess {
                    success(promise, mapOf("result" to true))
                }.onFailure {
                    promise.reject(it)
                }
        }
        utils.register("stopRecording") { params, promise, activity ->
            // JS gets AudioManager's result as it is: path, duration and the recognised content.
            GlobalCoroutineScope.mainScope.launch { stopRecording(promise) }
            // Makes the lambda yield Unit instead of the Job that launch returns.
            Unit
        }
        utils.register("imOnSessionPage") { params, promise, activity ->
            RnHelper.imOnSessionPage(activity)
        }
        utils.register("imOnP2PMessagingPage") { params, promise, activity ->
            RnHelper.imOnP2PMessagingPage(activity)
        }
        // viewId may come as any Number and is truncated to Int, so 12.0 gives 12; when absent,
        // null is passed.
        utils.register("imDestroyP2PMessagingPage") { params, promise, activity ->
            RnHelper.imDestroyP2PMessagingPage(
                activity,
                params["viewId"].cast<Number?>()?.toInt()
            )
        }
        utils.register("currentRoutePage") { params, promise, activity ->
            RnHelper.currentRoutePage(
                activity,
                params["currentRouteName"].cast()
            )
        }
        utils.register("imLeaveP2PMessagingPage") { params, promise, activity ->
            RnHelper.imLeaveP2PMessagingPage(activity)
        }
        // Returns HandleImBackPressed's Boolean to JS as the sync result.
        utils.registerSync("handleImBackPressed") { params, activity ->
            HandleImBackPressed(params, activity)
        }
        // All work moves to the main thread, so the promise is settled later from there, not
        // before this handler returns.
        utils.register("clearP2PChattingHistory") { params, promise, _ ->
            AppExecutors.getInstance()
                .mainThread()
                .execute {
                    try {
                        MessageClearExecutor.clearP2PHistory(
                            params["sessionId"].cast()
                        ) {
                            // A null error from the clear callback means success and resolves
                            // {code: CODE_SUCCESS}; any other value rejects with that value.
                            if (it == null) {
                                success(promise, mapOf("code" to CODE_SUCCESS))
                            } else {
                                promise.reject(it, "clear chatting history failed: $it")
                            }
                        }
                    } catch (e: Exception) {
                        // An exception thrown while starting the clear is logged and rejects with
                        // code "exception", using "unknown" when there is no message.
                        Blog.e("clearP2PChattingHistory", e.message.toString())
                        promise.reject("exception", e.message ?: "unknown")
                    }
                }
        }

        utils.register("clearUserNotifications") { params, promise, activity ->
            NotificationUtils.removeAllNotification(activity)
            success(promise)
        }

        utils.register("sendIMTextMessage") { params, promise, activity ->
            RnHelper.sendIMTextMessage(
                params["text"].cast(),
                activity,
                params["toSessionId"].cast()
            )
            // Resolves with no result as soon as RnHelper.sendIMTextMessage returns.
            success(promise)
        }

        utils.register("openVerifyCodeView") { params, promise, activity ->
            if (activity == null) {
                fail404Activity(promise, "openVerifyCodeView")
                return@register
            }
            // The view's callback result is converted to a WritableMap and resolves the promise; a
            // null activity has already failed it above.
            RnHelper.openVerifyCodeView(activity) {
                promise.resolve(it.toWritableMap())
            }
        }

        utils.register("imFetchInfoRespose") { params, promise, activity ->
            try {
                // An error value is only logged, and processing continues.
                val error = params["error"]
                if (error != null) {
                    Blog.e("imFetchInfoRespose", "error:" + error)
                }
                val requestId = params["requestId"]
                val requestMethod = params["requestMethod"]
                // Without requestMethod the handler returns here, so the success call at the end
                // is not reached.
                if (requestMethod == null) {
                    return@register
                }
                val content = params["content"]

                // Method, request ID and content are each JSON-encoded. An absent request ID is
                // encoded from an empty string, and absent content is passed as an empty string. A
                // false return from RnHelper.netResponse hands the raw params and error to
                // TaTaRNUtils.netResponse instead.
                if (!RnHelper.netResponse(
                        params.cast(),
                        toJsonString(requestMethod),
                        toJsonString(requestId ?: ""),
                        content?.let { toJsonString(it) } ?: ""
                    )
                ) {
                    TaTaRNUtils.netResponse(
                        (requestId ?: "").cast(),
                        params,
                        error
                    )
                }
            } catch (e: Exception) {
                // Exceptions are printed and logged, and the promise still resolves below.
                e.printStackTrace()
                Blog.e("imFetchInfoRespose", e.message.toString())
            }
            success(promise)
        }
        utils.registerSyncOnlyParams("sendOrderInfo", SendOrderPoster)
        utils.register("sendOrderInfo", SendOrderAndResolve)
        utils.registerSyncOnlyParams("sendTextWarn", TextWarnPoster)
        utils.registerSyncOnlyParams("common_expressions", CommonExpressionsPoster)
        utils.register("startFaceLive") { params, promise, activity ->
            if (activity == null) {
                fail404Activity(promise, "FaceLive")
            } else {
                // This runs in two steps: the access keys are set first, and that callback's
                // devToken is carried into the result of the cert step.
                BytedFaceLiveManager.getInstance().setSignAccessKeySecretAccessKey(
                    activity,
                    params["stsToken"].cast<String?>(),
                    params["accessKey"].cast<String?>(),
                    params["secretAccessKey"].cast<String?>()
                ) { devToken: String? ->
                    val certConfigV2 = CertConfigV2(
                        true,
                        1
                    )
                    // This callback resolves the promise whatever the errorCode, so JS gets
                    // errorCode and errorMsg as data; a null jsonData becomes an empty map.
                    BytedFaceLiveManager.getInstance().startFaceCert(
                        activity, certConfigV2,
                        params["bytedToken"].cast<String?>(),
                        params["clientConfig"].cast<String?>()
                    ) { errorCode, errorMsg, jsonData ->
                        success(
                            promise,
                            mapOf(
                                "errorCode" to errorCode,
                                "errorMsg" to errorMsg,
                                "devToken" to devToken,
                                "jsonData" to (jsonData?.toMap() ?: emptyMap<String, Any>())
                            )
                        )
                    }
                }
            }

        }
        utils.registerSyncOnlyParams("voiceRoomLog", ApiLogHandler)
    }
}

/**
 * Builds one JS map per message from its attachStr fields, plus serverId as a string and the time
 * divided by 1000; a null list gives an empty array.
 */
fun transformMessage(list: List<IMMessage>?): WritableArray {
    val imArray: WritableArray = WritableNativeArray()
    list?.forEach {
        val map = it.attachStr.toMap().toWritableMap()
        map.putString("serverId", it.serverId.toString())
        // Long division drops the remainder before the Double conversion, so 1699 becomes 1.0.
        map.putDouble("time", (it.time / 1000).toDouble())
        // Converting a list also sends a team message receipt through NIMSDK for every message in
        // it.
        NIMSDK.getTeamService().sendTeamMessageReceipt(it)
        imArray.pushMap(map)
    }
    return imArray
}
