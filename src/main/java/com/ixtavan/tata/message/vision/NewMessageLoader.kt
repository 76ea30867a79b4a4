/*
 * Loads one page of older messages for a session, trying the local database first. Offline, the
 * local page is used as is. Online, queryRoamMsgHasMore compares the page with the SDK's roam time
 * to choose between that page and pullRemoteMessages. Every successful path ends in
 * onMessageLoaded, which marks stale sending messages as failed before calling the callback.
 * needUpdateRoamMsgHasMoreTag is shared by these paths and decides whether a remote page updates
 * the roam tag.
 */
package com.ixtavan.tata.message.vision

import android.annotation.SuppressLint
import android.util.Log
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.utils.PicAndTextMsgSendingManager
import com.ixtavan.tata.message.vision.util.VisionManager
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class NewMessageLoader(val sessionId: String, val sessionType: SessionTypeEnum) {
    companion object {
        private const val TAG = "VISION_TAG"
    }

    /**
     * Page size, read once when the loader is created and used for both local queries and remote
     * pulls.
     */
    private val loadMsgCount = NimUIKitImpl.getOptions().messageCountLoadOnce
    private val direction = QueryDirectionEnum.QUERY_OLD
    private val items = mutableListOf<IMMessage>()
    /**
     * Cleared when offline or when the roam-time query fails; this class never sets it back to
     * true, so from then on this loader stops updating the roam tag.
     */
    private var needUpdateRoamMsgHasMoreTag = true

    @SuppressLint("CheckResult")
    private fun queryRoamMsgHasMore(
        anchor: IMMessage, messages: List<IMMessage>,
        msgLoadCallback: MessageLoadCallback
    ) {
        // With no local messages there is nothing to check for gaps, and messages[0] below would
        // throw, so the code goes straight to the server.
        if (messages.isEmpty()) {
            pullRemoteMessages(anchor, msgLoadCallback)
            return
        }
        val service = NIMClient.getService(MsgService::class.java)
        service.queryRoamMsgHasMoreTime(sessionId, sessionType)
            .setCallback(object : RequestCallback<Long> {
                override fun onSuccess(param: Long) {
                    Log.d(
                        TAG,
                        "roamMsg roamTime=" + param + ",topMessageTime=" + if (messages.isNotEmpty()) messages[0].time else -1L
                    )
                    // A roam time of zero, or one not later than the first local message, means
                    // the local page has no gap. For example, roam time 1000 against a first
                    // message at 1200 keeps the local page, while 1500 goes remote.
                    if (param == 0L || param <= messages[0].time) {
                        Log.d(TAG, "roamMsg 本地查询的消息连续，本地加载")
                        onMessageLoaded(messages, msgLoadCallback)
                    } else {
                        Log.d(TAG, "roamMsg 本地查询的数据不连续，停止本地fetchMore")
                        pullRemoteMessages(anchor, msgLoadCallback)
                    }
                }

                override fun onFailed(code: Int) {
                    Log.d(TAG, "roamMsg onFailed code:" + code)
                    onQueryFailed()
                }

                override fun onException(exception: Throwable) {
                    Log.d(TAG, "roamMsg onException " + exception.message)
                    onQueryFailed()
                }

                // Without the roam time the gap can't be judged, so the local page is delivered
                // and tag updates stop.
                private fun onQueryFailed() {
                    needUpdateRoamMsgHasMoreTag = false
                    onMessageLoaded(messages, msgLoadCallback)
                    Log.d(TAG, "roamMsg onQueryFailed setUpdateRoamMsgHasMoreTag->false")
                }
            })
    }

    /**
     * Status fixes run before onSuccess, so the receiver already sees these messages marked as
     * failed.
     */
    private fun onMessageLoaded(messages: List<IMMessage>, msgLoadCallback: MessageLoadCallback) {
        Log.d(TAG, "onMessageLoaded_ size=${messages.size}")
        checkPicAndTextMsgState(messages)
        checkFileMessageStatus(messages)
        msgLoadCallback.onSuccess(messages)
    }

    private fun pullRemoteMessages(anchor: IMMessage, msgLoadCallback: MessageLoadCallback) {
        Log.d(TAG, "pullMsgInAllLook anchor time:${TimeUtil.getTimeFullString(anchor.time)}")
        // A session time setting of 0 is replaced by Long.MAX_VALUE; any other value is passed to
        // the pull unchanged.
        val sessionTime = VisionManager.getInstance().personalSetting.sessionTime
        val seconds = if (sessionTime == 0L) Long.MAX_VALUE else sessionTime
        NIMClient.getService(MsgService::class.java).pullMessageHistoryEx(
            anchor, seconds, loadMsgCount, direction, true
        ).setCallback(object :
            RequestCallbackWrapper<MutableList<IMMessage>>() {
            override fun onResult(code: Int, result: MutableList<IMMessage>?, tr: Throwable?) {
                Log.d(TAG, "远程载sessionID=$sessionId code=$code,${tr},${result?.size}");
                // Success needs a success code, no throwable and a non-null list; otherwise the
                // raw code and a possibly null cause are reported.
                if (code == ResponseCode.RES_SUCCESS.toInt() && tr == null && result != null) {
                    // The list is reversed in place, so both the callback and the roam-tag update
                    // see the reversed order.
                    result.reverse()
                    onMessageLoaded(result, msgLoadCallback)
                    // Runs after delivery and uses the first message of the reversed list.
                    updateRoamMsgHasMoreTag(result)
                } else {
                    Log.d(TAG, "onResult: ")
                    msgLoadCallback.onFailed(code, tr)
                }
            }
        })
    }

    /**
     * Outgoing picture-with-text messages left in sending state but no longer tracked by
     * PicAndTextMsgSendingManager are marked failed and written back through MsgService.
     */
    private fun checkPicAndTextMsgState(messages: List<IMMessage>) {
        messages.forEach { message ->
            if (MessageHelper.isPictureWithTextMessage(message)) {
                if (message.direct == MsgDirectionEnum.Out
                    && message.status == MsgStatusEnum.sending
                ) {
                    val uuid = message.uuid
                    if (!PicAndTextMsgSendingManager.isPicAndTextMsgSending(uuid)) {
                        message.status = MsgStatusEnum.fail
                        NIMClient.getService(MsgService::class.java).updateIMMessage(message)
                    }
                }
            }
        }
    }

    /**
     * Entry point: pages back from anchor, and the callback gets its result through whichever
     * local or remote path is taken.
     */
    @SuppressLint("CheckResult")
    fun loadMessage(anchor: IMMessage, msgLoadCallback: MessageLoadCallback) {
        val service = NIMClient.getService(MsgService::class.java)
        service.queryMessageListEx(anchor, direction, loadMsgCount, true).setCallback(object :
            RequestCallbackWrapper<List<IMMessage>>() {
            override fun onResult(code: Int, result: List<IMMessage>?, tr: Throwable?) {
                Log.d(TAG, "本地加载sessionID=$sessionId code=$code,${tr},${result?.size}");
                if(code == ResponseCode.RES_SUCCESS.toInt() && tr == null && result != null) {
                    Log.d(TAG, "messageNativeLoadCount:" + result.size)
                    // 没有网络时直接使用本地消息
                    if (!NetworkUtil.isNetAvailable(AppConfig.getApplication())) {
                        // Offline, the roam check and the remote pull are skipped, and tag updates
                        // are switched off.
                        needUpdateRoamMsgHasMoreTag = false
                        onMessageLoaded(result, msgLoadCallback)
                    } else {
                        queryRoamMsgHasMore(anchor, result, msgLoadCallback)
                    }
                }
                else {
                    Log.d(TAG, "onResult: ")
                    msgLoadCallback.onFailed(code, tr)
                }

            }
        })
    }

    /**
     * A file or video message is marked failed when it is still sending, has the flag_compression
     * key in its local extension and is not held as a task by MessageSender.
     */
    private fun checkFileMessageStatus(messages: List<IMMessage>) {
        for (imMessage in messages) {
            if (imMessage.msgType != MsgTypeEnum.file && imMessage.msgType != MsgTypeEnum.video) {
                continue
            }
            val localExtension = imMessage.localExtension
            if (localExtension != null && imMessage.status == MsgStatusEnum.sending
                && localExtension.containsKey("flag_compression")
                && !MessageSender.getInstance().isInTask(imMessage)
            ) {
                Log.d(TAG, "checkFileMessageStatus :" + imMessage.uuid)
                imMessage.status = MsgStatusEnum.fail
                // The flag is removed from the map and the map is assigned back, so the stored
                // extension no longer carries it.
                localExtension.remove("flag_compression")
                imMessage.localExtension = localExtension
                val msgService = NIMClient.getService(MsgService::class.java)
                msgService.updateIMMessage(imMessage)
                msgService.updateIMMessageStatus(imMessage)
            }
        }
    }

    /**
     * Skipped for null or empty lists and once the flag is cleared; otherwise the first message is
     * handed to the SDK as the roam tag.
     */
    private fun updateRoamMsgHasMoreTag(param: List<IMMessage>?) {
        if (!param.isNullOrEmpty() && needUpdateRoamMsgHasMoreTag) {
            NIMClient.getService(MsgService::class.java).updateRoamMsgHasMoreTag(param[0])
            Log.d(TAG, "msgLoad updateRoamMsgHasMoreTag" + param[0].time)
        }
    }
}
