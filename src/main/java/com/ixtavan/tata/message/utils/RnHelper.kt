/*
 * Bridges calls from the React Native layer to native IM features: opening and leaving chats,
 * sending text, showing a captcha, tracking which RN page is visible, and handling request results
 * that RN passes back. Most entry points hop onto the main thread through AppExecutors before
 * touching the UI or the NIM SDK. Entering and leaving the P2P page only post plain string events
 * on EventBus. netResponse dispatches RN request results and returns true for the three request
 * methods it knows. Both deletion paths remove rows from local history and then rewrite the recent
 * contact's last message, so the session list does not show a removed message.
 */
package com.ixtavan.tata.message.utils

import android.app.Activity
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.ixtavan.tata.common.data.vo.SessionInitStatus
import com.ixtavan.tata.common.event.NotificationNotifyEvent
import com.ixtavan.tata.common.event.SessionInitStatusCheckEvent
import com.ixtavan.tata.common.event.SessionInitStatusResponseEvent
import com.ixtavan.tata.common.utils.CaptchaManager
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.utils.rn.P2pFragmentManager
import com.ixtavan.tata.message.vision.util.VisionMessageHelper
import com.bjhl.hubble.sdk.utils.GsonUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

object RnHelper {

    private const val TAG = "RnHelper"

    fun openImSessionPage(sessionId: String?, activity: Activity?) {
        Blog.d(TAG, "openImSessionPage sessionId:${sessionId} activity:${activity == null}")
        // A null or empty sessionId does nothing. Otherwise the P2P chat is started later, on the
        // main thread.
        if (TextUtils.isEmpty(sessionId)) {
            return
        }
        // Without an activity the chat opens from the application, in a task of its own.
        AppExecutors.instance.mainThread().execute {
            SessionHelper.startP2PSession(activity ?: AppConfig.getApplication(), sessionId)
        }
    }

    fun imSwitchToTab() {
        Blog.d(TAG, "imSwitchToTab")
        // Posts a check event and does nothing more itself.
        EventBus.getDefault().post(SessionInitStatusCheckEvent())
    }

    fun didLoadSplashPage() {
        Blog.d(TAG, "didLoadSplashPage")
        //rn加载完成后通知一下更新未读数
        AppExecutors.instance.mainThread().execute {
            // The flag is set first. Unread counts refresh at once, and cached notifications are
            // checked about 200 ms later.
            TaTaRNUtils.didLoadSplashPage = true
            UnReadCountHelper.updateUnreadCount()
            // observeOn delivers the timer tick on the main thread, so checkCachedNotification
            // runs there. The subscription is not kept anywhere.
            Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    TaTaRNUtils.checkCachedNotification()
                }
        }
    }

    fun sendIMTextMessage(text: String?, activity: Activity?, toSessionId: String?) {
        Blog.d(TAG, "sendIMTextMessage")
        // If any of the three is missing, an error is logged and nothing is sent. Apart from this
        // null check, activity is not used.
        if (activity == null || TextUtils.isEmpty(toSessionId) || TextUtils.isEmpty(text)) {
            Blog.e(TAG, "sendIMTextMessage activity:${activity} toSessionId:${toSessionId} text:${text}")
            return
        }
        AppExecutors.instance.mainThread().execute {
            // The message is built and sent on the main thread, as a P2P text message to
            // toSessionId.
            val message = MessageBuilder.createTextMessage(
                toSessionId, SessionTypeEnum.P2P,
                text
            )
            VisionMessageHelper.sendMessage(message, false)
        }
    }

    fun openVerifyCodeView(activity: Activity, callback: (Map<String, Any>) -> Unit) {
        Blog.d(TAG, "openVerifyCodeView")
        AppExecutors.instance.mainThread().execute {
            // callback is passed to CaptchaManager as is. That code decides when it is called and
            // with what map.
            CaptchaManager.instance.showCaptcha(activity, callback)
        }
    }

    fun imLeaveSessionPage(activity: Activity?) {
        Blog.d(TAG, "imLeaveSessionPage")
        AppExecutors.instance.mainThread().execute {
            // Leaving and entering the session page do the same thing: a getCurrentRoute call on
            // the main thread. activity is not used.
            TaTaRNUtils.getCurrentRoute()
        }
    }

    fun imOnSessionPage(activity: Activity?) {
        Blog.d(TAG, "imOnSessionPage")
        AppExecutors.instance.mainThread().execute {
            TaTaRNUtils.getCurrentRoute()
        }
    }

    fun imOnP2PMessagingPage(activity: Activity?) {
        Blog.d(TAG, "imOnP2PMessagingPage")
        // Sends the bare string "enterP2P" as the event. imLeaveP2PMessagingPage mirrors this with
        // "closeP2P".
        EventBus.getDefault().post("enterP2P")
    }

    /**
     * 销毁 P2pFragment
     */
    fun imDestroyP2PMessagingPage(activity: Activity?, viewId: Int?) {
        Blog.d(TAG, "imOnP2PMessagingPage")
        AppExecutors.instance.mainThread().execute {
            // A null activity silently skips destroying the fragment.
            if (activity == null) return@execute
            // A non-FragmentActivity fails the cast. That failure, and any failure inside
            // destroyFragmentById, is logged.
            try {
                P2pFragmentManager.destroyFragmentById(activity as FragmentActivity, viewId)
            } catch (e: Exception) {
                Blog.e(TAG, "imDestroyP2PMessagingPage viewId:${viewId} error:${e}")
                e.printStackTrace()
            }
        }
    }

    fun imLeaveP2PMessagingPage(activity: Activity?) {
        Blog.d(TAG, "imLeaveP2PMessagingPage")
        EventBus.getDefault().post("closeP2P")
    }

    fun currentRoutePage(activity: Activity?, currentRouteName: String?) {
        AppExecutors.instance.mainThread().execute {
            Blog.d(TAG, "currentRoutePage currentRouteName:${currentRouteName}")
            // Example: "MessageScreen" turns notifications off. "InstantP2PMessagingPage" posts
            // the event and leaves the current setting unchanged. null or any other name falls to
            // else and turns them back on.
            when (currentRouteName) {
                "MessageScreen", "InstantMessaging" -> {
                    // 消息界面、即时沟通界面，禁用通知
                    MessageHelper.enableMsgNotification(false)
                }

                "InstantP2PMessagingPage" -> {
                    // 即时沟通单聊界面
                    EventBus.getDefault().post(NotificationNotifyEvent())
                }

                else -> {
                    // 非即时沟通界面，开启通知
                    MessageHelper.enableMsgNotification(true)
                }
            }
        }
    }

    /**
     * The recent contact is fetched before any deletion. Then the listed server ids are deleted
     * from local history, and the newest surviving message becomes the contact's last message. If
     * none survives, the contact keeps its old last message but is still saved.
     */
    private fun deleteImMessage(info: DeleteImMessageInfo) {
        val msgService = NIMClient.getService(MsgService::class.java)
        val recentContact = msgService.queryRecentContact(info.yxUserId, SessionTypeEnum.P2P)

        val messages = msgService.queryMessageListByServerIdBlock(info.msgIds)
        messages?.forEach {
            msgService.deleteChattingHistory(it, false)
        }
        // 更新会话列表最后一条记录
        val lastMessage = getLastMessage(info)
        lastMessage?.let {
            recentContact.setLastMsg(it)
        }
        msgService.updateRecent(recentContact)
    }


    /**
     * Deletes one message and returns the session's new last message, which is also written into
     * the recent contact. Returns null when the SDK finds no last message, and in that case the
     * contact keeps its previous last message.
     */
    fun deleteMessage(message: IMMessage): IMMessage? {
        val msgService = NIMClient.getService(MsgService::class.java)
        val recentContact = msgService.queryRecentContact(message.sessionId, SessionTypeEnum.P2P)

        msgService.deleteChattingHistory(message, false)
        val lastMessage = msgService.queryLastMessage(message.sessionId, SessionTypeEnum.P2P)
        lastMessage?.let {
            recentContact.setLastMsg(it)
        }
        msgService.updateRecent(recentContact)
        return lastMessage
    }

    private fun getLastMessage(info: DeleteImMessageInfo): IMMessage? {

        // Recursive: if the SDK's newest message is one of msgIds (its serverId compared as a
        // string), that message is deleted too and the query repeats. Example: history 7, 8, 9
        // with msgIds ["9", "8"] deletes 9, then 8, and returns 7. Returns null when no message is
        // left.
        return NIMClient.getService(MsgService::class.java).queryLastMessage(info.yxUserId, SessionTypeEnum.P2P)?.let {
            // 已删除消息，再次删除
            if (info.msgIds.contains(it.serverId.toString())) {
                NIMClient.getService(MsgService::class.java).deleteChattingHistory(it, false)
                getLastMessage(info)
            }
            else {
                it
            }
        }
    }

    fun netResponse(
        params: Map<String, Any>,
        requestMethod: String,
        requestId: String,
        content: String
    ): Boolean {
        // Returns true when the requestMethod was handled here and false otherwise. Work for
        // deleteImMessage and "initial-status" is queued, so true comes back before that work
        // runs.
        when (requestMethod) {
            "deleteImMessage" -> {
                // Returns true before the deletion runs on the main thread. Bad JSON or a failed
                // delete is logged.
                AppExecutors.instance.mainThread().execute {
                    try {
                        val info = GsonUtil.getGson().fromJson(content, DeleteImMessageInfo::class.java)
                        deleteImMessage(info)
                    } catch (e: Exception) {
                        Blog.e(TAG, "deleteImMessage requestId:${requestId} error:${e}")
                        e.printStackTrace()
                    }
                }
                return true
            }

            "initial-status" -> {
                imFetchInfoResponse(params, content)
                return true
            }
            "msgSecCheckHaveRisky" -> {
                imMsgSecCheckHaveRiskyResponse(params, requestMethod, requestId, content)
                return true
            }
            else -> {

            }
        }
        return false
    }

    private fun imFetchInfoResponse(params: Map<String, Any>, jsonStr: String) {
        // Without "requestParams" nothing happens. Its toString() is parsed as a map of string
        // lists, and only the "counselorYxUserIds" entry is read.
        val requestParams = params["requestParams"] ?: return

        // Parsing runs on the disk IO executor. A parse failure ends the task without posting an
        // event.
        AppExecutors.instance.diskIO().execute {
            try {

                val requestParamsList =
                    (Gson().fromJson(
                        requestParams.toString(),
                        object : TypeToken<Map<String, List<String>>>() {}.type
                    ) as Map<String, List<String>>)["counselorYxUserIds"]
                if (requestParamsList.isNullOrEmpty()) {
                    Blog.e(TAG, "requestParamsList.isNullOrEmpty()")
                    return@execute
                }

                // The response body is a JSON array of SessionInitStatus. The resulting event is
                // posted from this IO thread.
                val consultationList = Gson().fromJson(jsonStr, Array<SessionInitStatus>::class.java).toList()
                val responseMap = updateSessionInitState(requestParamsList, consultationList)
                // 通知 p2p 开播状态已更新
                EventBus.getDefault().post(SessionInitStatusResponseEvent(responseMap))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun updateSessionInitState(requestParamsList: List<String>, consultationList: List<SessionInitStatus>): MutableMap<String, Int> {
        // If two entries share a yxUserId, the last one wins. A missing or non-String yxUserId
        // makes the cast throw, and the caller's catch handles it.
        val consultationMap = consultationList.associateBy { it.counselor["yxUserId"] as String }

        // 0: 无状态，1: 麦克风关闭，2: 麦克风开启
        return requestParamsList.associateWith { id ->
            consultationMap[id]?.live?.let { live ->
                when {
                    live["microphoneOpenStatus"] == false -> 1
                    live["microphoneOpenStatus"] == true -> 2
                    else -> 0
                }
            } ?: 0
        }.toMutableMap()
    }

    private fun imMsgSecCheckHaveRiskyResponse(params: Map<String, Any>, requestMethod: String, requestId: String, content: String) {
        Blog.d(TAG, "imMsgSecCheckHaveRiskyResponse requestId:${requestId} content:${content}")
        // Only requestId and content are forwarded. params and requestMethod are not read here.
        TaTaRNUtils.netResponseMsgSecCheckHaveRisky(requestId, content)
    }

}
