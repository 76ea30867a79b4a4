/*
 * Turns incoming audio/video call-creation messages and custom call notifications into ringing,
 * notification requests and EventBus events. A create message younger than 60 seconds with an
 * RtcCallCreateAttachment goes down one of two paths. In the foreground or with permission, the
 * room is checked with the server and then rung or silenced. Otherwise a notification event is
 * posted, the message is put on the holding list and it rings. When the app resumes, held messages
 * are replayed through the same entry point, and those marked for removal are dropped afterwards.
 * init must run first so the resume listener and the custom-notification observer are registered;
 * all state lives in the shared instance's two lists.
 */
package com.ixtavan.tata.message.utils

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.ixtavan.tata.common.avcall.AVCallApiRepository
import com.ixtavan.tata.common.avcall.rtc.request.RtcRoomIdRequest
import com.ixtavan.tata.common.enums.AVCallType
import com.ixtavan.tata.common.event.CreateAVNotificationEvent
import com.ixtavan.tata.common.event.rtc.RtcBusyCallingEvent
import com.ixtavan.tata.common.event.rtc.RtcFinishCallEvent
import com.ixtavan.tata.common.event.rtc.RtcFocusVideoEvent
import com.ixtavan.tata.common.event.rtc.RtcInviteeTimeOutEvent
import com.ixtavan.tata.common.event.rtc.RtcNotifyOngoingMeetingEvent
import com.ixtavan.tata.common.event.rtc.RtcUpdateUserEvent
import com.ixtavan.tata.common.user.DeviceIdManager
import com.ixtavan.tata.common.utils.AVUtils
import com.ixtavan.tata.common.utils.BleUtils
import com.ixtavan.tata.common.utils.ParseUtil
import com.ixtavan.tata.common.utils.PermissionUtil
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showTextToast
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.NotificationData
import com.ixtavan.tata.message.helper.NotificationDataHelper
import com.google.gson.Gson
import com.netease.nim.demo.session.extension.RtcCallCreateAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage

import org.greenrobot.eventbus.EventBus

class AVCallHelper private constructor() : ActivityUtils.ResumeForegroundListener {
    companion object {
        const val TAG = "AVCallHelper"

        /**
         * Single shared instance behind the private constructor, so every caller works on the same
         * holding and removal lists.
         */
        @JvmStatic
        val instance: AVCallHelper = AVCallHelper()
    }

    /**
     * 等候逻辑的数据
     */
    private var avCallHoldingList: MutableList<IMMessage> = ArrayList()

    /**
     * 等待删除的数据
     */
    private var avCallNeedRemoveList: MutableList<IMMessage> = ArrayList()

    /**
     * 收到服务器推送的AV呼叫的CREATE消息
     */
    fun onIncomingAVCallCreateMessage(message: IMMessage?) {
        Blog.d(TAG,"onIncomingAVCallCreateMessage")
        if (message == null) {
            Blog.e(TAG,"message == null")
            return
        }
        // Messages older than one minute are dropped, e.g. time 1,000,000 and now 1,061,000 gives
        // 61,000 > 60,000, so the message is ignored; a difference of exactly 60,000 still passes.
        if (System.currentTimeMillis() - message.time > 60 * 1000) {
            //过滤超过一分钟的音视频消息
            Blog.d(
                TAG,
                "过滤超过60秒的音视频消息: 系统时间=" + System.currentTimeMillis() + " messageTime:" + message.time + " message:" + message.uuid
            )
            return
        }
        val messageAttach: MsgAttachment = message.attachment
        // This type check is the precondition for the unchecked cast in
        // handleRtcAVCallCreateMessage; the ongoing-meeting event is posted before the message is
        // handled.
        if (messageAttach is RtcCallCreateAttachment) {
            EventBus.getDefault().post(RtcNotifyOngoingMeetingEvent())
            onIncomingRtcAVCallCreateMessage(message)
        } else {
            Blog.e(TAG,"messageAttach isn't RtcCallCreateAttachment.")
        }
    }


    private fun onIncomingRtcAVCallCreateMessage(message: IMMessage) {
        handleRtcAVCallCreateMessage(message)
    }

    private fun handleRtcAVCallCreateMessage(message: IMMessage) {
        val attachment = message.attachment as RtcCallCreateAttachment
        val notHeld = !avCallHoldingList.contains(message)
        val isForegroundOrHasPermission = PermissionUtil.isAppOnForegroundOrHasPermission()
        Blog.d(
            "RTC_TAG", "handleRtcAVCall: uuid=${message.uuid} notHeld:$notHeld roomId:${attachment.roomId}"
        )
        // The foreground-or-permission check alone decides the path; the notHeld value above is
        // only logged.
        if (isForegroundOrHasPermission) {
            handleForegroundRtcMessage(message, attachment)
        } else {
            handleBackgroundRtcMessage(message, attachment.roomId)
        }
    }

    private fun handleForegroundRtcMessage(
        message: IMMessage,
        attachment: RtcCallCreateAttachment
    ) {
        // While anything is held, the message is queued for removal; onResumeForeground applies
        // removeAll after its loop, so a replayed held message leaves the holding list.
        if (avCallHoldingList.size > 0) {
            avCallNeedRemoveList.add(message)
        }
        val isInAVCalling = isInAVCalling()
        Blog.d("RTC_TAG", "handleForegroundRtcMessage isInAVCalling:$isInAVCalling")
        // When already in a call the room is not joined; instead a busy event carrying every call
        // detail from the attachment is posted.
        if (isInAVCalling) {
            EventBus.getDefault().post(
                RtcBusyCallingEvent(
                    attachment.senderId,
                    attachment.callType,
                    attachment.roomId,
                    attachment.receiveIds,
                    attachment.sessionType,
                    attachment.content
                )
            )
        } else {
            enterRoomByRtcAVCallCreateMessage(attachment, message)
        }
    }

    /**
     *  webrtc场景进房
     */
    private fun enterRoomByRtcAVCallCreateMessage(
        attachment: RtcCallCreateAttachment,
        message: IMMessage
    ) {
        val roomId = attachment.roomId
        // needRing is evaluated now, before the asynchronous request; 0L is the "do not ring"
        // marker that playRingOrEnterDirect checks, e.g. a replayed held message gets 0L and stays
        // silent.
        val callCreateMessageTime = if (needRing(message)) message.time else 0L
        AVCallApiRepository.getInstance().judgeMeeting(RtcRoomIdRequest(roomId))
            .ioToMain().subscribe({
                var needRingAndShake = false
                // Ringing happens only for status 0 with personStatus 1; e.g. status 0 and
                // personStatus 2 stops any ringing for the room instead.
                if (it.status == 0 && it.personStatus == 1) {
                    needRingAndShake = true
                }
                Blog.d(
                    "RTC_TAG",
                    "enterRoomByRtcAVCallCreateMessage roomId:$roomId status:${it.status} personStatus:${it.personStatus}"
                )
                if (needRingAndShake) {
                    playRingOrEnterDirect(roomId, false, callCreateMessageTime)
                } else {
                    AVUtils.stopRingAndShake(roomId)
                }
            }, {
                // A failed request is only logged, so neither ringing nor stopping happens for
                // this message.
                it.printStackTrace()
                Blog.e(TAG, "enterRoomByRtcAVCallCreateMessage failed ${it.message}")
            })
    }

    private fun handleBackgroundRtcMessage(message: IMMessage, roomId: Int) {
        // needRing must be read before the message is added to the holding list, otherwise
        // contains would be true and it would never ring.
        val needRing = needRing(message)
        // The session id passed is empty; the notification event is still posted only if push is
        // disabled on the message config.
        createBgAVCallNotification(message, "")
        avCallHoldingList.add(message)
        Blog.d("RTC_TAG", "handleBackgroundRtcMessage needRingAndShake:$needRing")
        if (needRing) {
            ringAndShake(roomId, message.time)
        }
    }

    private fun needRing(message: IMMessage): Boolean {
        val hasNotHeld = !avCallHoldingList.contains(message)
        // True only when the message is not held and isInAVCalling is false.
        val needRing = hasNotHeld && !isInAVCalling()
        Blog.d("RTC_TAG", "hasNotHeld:$hasNotHeld needRing:$needRing")
        return needRing
    }

    /**
     * Only logs its arguments and stops ringing for roomId with the flag set; the other parameters
     * are not used beyond the log.
     */
    fun enterRoomDirect(
        roomId: Int, sessionType: Int, callType: Int, senderId: String?,
        shareImCode: String?
    ) {
        Blog.d(
            "RTC_TAG",
            "enterRoomDirect roomId:$roomId sessionType:$sessionType callType:$callType senderId:$senderId enterDirect:true  shareImCode:$shareImCode"
        )
        AVUtils.stopRingAndShake(roomId, true)
    }

    /**
     * 播放等候音乐或者直接进房
     */
    private fun playRingOrEnterDirect(
        roomId: Int,
        enterDirect: Boolean,
        callCreateMessageTime: Long
    ) {
        if (enterDirect) {
            AVUtils.stopRingAndShake(roomId, true)
        } else {
            // 0L comes from enterRoomByRtcAVCallCreateMessage when needRing was false, so nothing
            // rings.
            if (callCreateMessageTime == 0L) {
                return
            }
            ringAndShake(roomId, callCreateMessageTime)
        }
    }

    private fun ringAndShake(roomId: Int, callCreateMessageTime: Long) {
        // The ring duration is derived from the message time by AVUtils.getMaxRingTime; on timeout
        // a finish event with both flags false closes the call for that room.
        AVUtils.ringAndShakeWithTimeoutStop(
            roomId,
            AVUtils.getMaxRingTime(callCreateMessageTime),
            false,
            object : AVUtils.TimeOutStatus {
                override fun onTimeOut(roomId: Int) {
                    Blog.d("RTC_TAG", "playRing ringAndShake onTimeOut roomId:$roomId")
                    EventBus.getDefault().post(RtcFinishCallEvent(roomId, false, false))
                }
            })
    }

    /**
     * 创建后台状态的通知栏
     */
    private fun createBgAVCallNotification(message: IMMessage, sessionId: String) {
        val config = message.config
        // A null config or push enabled posts nothing; the title falls back to the call
        // notification string when the payload has no pushTitle, and the message time is narrowed
        // to Int by ParseUtil.
        if (config != null && !config.enablePush) {
            EventBus.getDefault().post(
                CreateAVNotificationEvent(
                    message.pushPayload?.get("pushTitle")?.toString() ?: NimUIKit.getContext()
                        .resources.getString(R.string.message_call_notification_title),
                    message.pushContent,
                    ParseUtil.longParseToInt(message.time),
                    sessionId
                )
            )
        }
    }

    override fun onResumeForeground(isResume: Boolean) {
        // Replays held messages only on resume and only when the holding list is non-empty.
        if (isResume && avCallHoldingList.size > 0) {
            Blog.d(TAG, "处理holding的音视频消息")
            //发送在等候队列的消息,发送在后台的消息
            for (message in avCallHoldingList) {
                // Expired messages are marked for removal and still passed on, where the same
                // 60-second check drops them.
                if (System.currentTimeMillis() - message.time > 60 * 1000) {
                    avCallNeedRemoveList.add(message)
                }
                onIncomingAVCallCreateMessage(message)
            }
            //处理holding队列
            avCallHoldingList.removeAll(avCallNeedRemoveList)
            // Cleared after removeAll so marks from this pass do not carry into the next resume.
            avCallNeedRemoveList.clear()
        }
    }

    private fun registerResumeForegroundListener() {
        // Registers this singleton so onResumeForeground is called on foreground changes.
        ActivityUtils.getInstance().setResumeForegroundListener(this)
    }

    fun init() {
        registerResumeForegroundListener()
        // The true flag registers the observer; systemMessageObserver is already initialized as a
        // property, so init can be called any time after construction.
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeCustomNotification(systemMessageObserver, true)
    }

    /**
     * 发起音视频通话
     */
    fun startAVCall(
        context: Context?,
        meetingType: AVCallType,
        account: String,
        sessionType: SessionTypeEnum,
        attendUsers: ArrayList<String>?
    ) {
        // A null context is only logged; the call proceeds unless the checks below fail.
        if (context == null) {
            Blog.e(TAG,"startAVCall Bad params need attention!")
        }
        // An empty account or null attendee list ends the call attempt.
        if (TextUtils.isEmpty(account) || attendUsers == null) {
            Blog.e(TAG,"startAVCall Wrong params!")
            return
        }
        // For a FragmentActivity the call starts only from the BLE permission callback; any other
        // context starts it at once.
        if (context is FragmentActivity) {
            BleUtils.checkBlePermissionForTrtc(context, object : BleUtils.CheckCallBack() {
                override fun callBack() {
                    startRtcAVCall(context, meetingType, account, sessionType, attendUsers)
                }
            })
        } else {
            startRtcAVCall(context, meetingType, account, sessionType, attendUsers)
        }
    }

    private fun startRtcAVCall(
        context: Context?,
        meetingType: AVCallType,
        account: String,
        sessionType: SessionTypeEnum,
        attendUsers: java.util.ArrayList<String>
    ) {
        when (meetingType) {
            AVCallType.Audio1v1SessionSend -> {}
            AVCallType.Audio1vnSessionSend -> {}
            AVCallType.Video1v1SessionSend -> {}
            AVCallType.Video1vnSessionSend -> {}
            else -> {}
        }
        AVUtils.convertSessionType(sessionType)
    }

    /**
     * 系统通知数据监听
     */
    private var systemMessageObserver = Observer<CustomNotification> { message ->
        onIncomingCustomNotification(message)
    }

    private fun onIncomingCustomNotification(message: CustomNotification) {
        // Null content is ignored; parse and handler exceptions below are only printed.
        val content = message.content ?: return
        try {
            val data = Gson().fromJson(content, NotificationData::class.java)
            val body = data?.body ?: return
            // A null body, null notice type or any type other than the three listed is ignored.
            body.noticeType?.let {
                when (it) {
                    NotificationData.meeting_status_update -> {
                        updateMeetingStatus(data)
                    }

                    NotificationData.meeting_user_update -> {
                        updateMeetingUser(data)
                    }

                    NotificationData.tencent_meeting_focus_video -> {
                        updateFocusVideo(data)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMeetingStatus(notificationData: NotificationData) {
        val data = NotificationDataHelper.getNotificationData(notificationData) ?: return
        // Ringing stops and the call finishes when the update comes from a pc or from a device
        // whose imei differs from this device's id; an update from this same non-pc device changes
        // nothing.
        if ("pc" == data.fromDevice || data.imei != DeviceIdManager.getInstance().deviceId) {
            AVUtils.stopRingAndShake(data.roomId, true)
            Blog.d("RTC_TAG", "onIncomingCustomNotification.NotificationData.FROM_DEVICE_PC.")
            EventBus.getDefault().post(RtcFinishCallEvent(data.roomId, false, false))
        }
    }

    private fun updateFocusVideo(notificationData: NotificationData) {
        val data = NotificationDataHelper.getNotificationData(notificationData) ?: return
        Blog.d(
            "RTC_TAG",
            "updateFocusVideo roomid:${data.roomId} imCode:${data.imCode} focusVideo:${data.focusVideo}",
        )
        // focusVideo 1 maps to true, any other value to false.
        EventBus.getDefault().post(RtcFocusVideoEvent(data.roomId, data.imCode, data.focusVideo == 1))
    }

    private fun updateMeetingUser(notificationData: NotificationData) {
        val data = NotificationDataHelper.getNotificationData(notificationData) ?: return
        // onlyTwoUser 1 with operateType 1 shows the refusal toast and finishes with (true,
        // false); onlyTwoUser 1 with operateType 2 reports an invitee timeout; operateType 4 stops
        // ringing and finishes with (true, true) whatever onlyTwoUser is; e.g. onlyTwoUser 0 with
        // operateType 1 only posts a user update.
        if (data.onlyTwoUser == 1 && data.operateType == 1) {
            showTextToast(AppConfig.getApplication().resources.getString( R.string.tuiroom_refuse_tip))
            EventBus.getDefault().post(RtcNotifyOngoingMeetingEvent())
            EventBus.getDefault().post(RtcFinishCallEvent(data.roomId, true, false))
        } else if (data.onlyTwoUser == 1 && data.operateType == 2) {
            //邀请超时
            EventBus.getDefault().post(RtcInviteeTimeOutEvent(data.roomId))
        } else if (data.operateType == 4) {
            AVUtils.stopRingAndShake(data.roomId, true)
            EventBus.getDefault().post(RtcNotifyOngoingMeetingEvent())
            EventBus.getDefault().post(RtcFinishCallEvent(data.roomId, true, true))
        } else {
            EventBus.getDefault().post(RtcUpdateUserEvent(data.roomId))
        }
    }

    /**
     * 是否在音视频通话中
     */
    fun isInAVCalling(): Boolean {
        // Returns false, so busy events are not posted and needRing depends only on the holding
        // list.
        return false
    }
}
