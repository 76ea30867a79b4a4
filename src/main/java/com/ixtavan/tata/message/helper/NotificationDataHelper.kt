/*
 * Turns parsed custom notifications into app-wide events or local cleanup. Most handlers first run
 * getNotificationData to parse the JSON string in the notification body into a Data object, then
 * post an EventBus event built from a few of its fields. Handlers with no parameters post a fixed
 * event instead. When parsing yields null, the parameterized handlers do nothing.
 * handleServiceCancelFollow posts nothing: it removes the peer-to-peer session from the NIM
 * message service on the disk IO executor. The only state the handlers share is the default
 * EventBus instance.
 */
package com.ixtavan.tata.message.helper

import com.ixtavan.tata.common.event.ApplicationMarketGroupChangeEvent
import com.ixtavan.tata.common.event.CustomMsgNotificationEvent
import com.ixtavan.tata.common.event.NtfBroadCastEvent
import com.ixtavan.tata.common.event.RedDotsEvent
import com.ixtavan.tata.common.event.RedDotsShowType
import com.ixtavan.tata.common.event.TencentMeetingHostTransferEvent
import com.ixtavan.tata.common.event.rtc.RoomSettingChangedEvent
import com.ixtavan.tata.common.event.rtc.RtcRealtimeNotesEvent
import com.ixtavan.tata.common.event.rtc.RtcRecordMeetingEvent
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.message.data.vo.Data
import com.ixtavan.tata.message.data.vo.NotificationData
import com.google.gson.Gson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import org.greenrobot.eventbus.EventBus

object NotificationDataHelper{

    /**
     * 从notificationData body 数据 转换为 data 数据类
     */
    @JvmStatic
    fun getNotificationData(notificationData: NotificationData): Data? {
        // Stays null when the body or its data is null. Also stays null when Gson throws on
        // malformed JSON, because the exception is printed and swallowed, so callers only ever see
        // a Data or null.
        var data: Data? = null
        try {
            val dataJson = notificationData.body?.data
            if (dataJson != null) {
                data = Gson().fromJson(dataJson, Data::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * 处理会议 开始/停止 录制
     */
    fun handleRecordMeeting(notificationData: NotificationData) {
        getNotificationData(notificationData)?.let {
            //根据type 改变 录制状态
            val rtcRecordMeetingEvent = RtcRecordMeetingEvent(it.roomId, it.type)
            EventBus.getDefault().post(rtcRecordMeetingEvent)
        }
    }

    fun handleRealtimeNotes(notificationData: NotificationData) {
        getNotificationData(notificationData)?.let {
            EventBus.getDefault().post(RtcRealtimeNotesEvent(it.roomId, it.meetingIntelligentNote))
        }
    }


    fun handleServiceCancelFollow(notificationData: NotificationData) {
        getNotificationData(notificationData)?.let {
            //取关删除会话
            AppExecutors.getInstance().diskIO().execute {
                NIMClient.getService(MsgService::class.java)
                    .deleteRecentContact2(it.imCode, SessionTypeEnum.P2P)
                NIMClient.getService(MsgService::class.java)
                    .clearChattingHistory(it.imCode, SessionTypeEnum.P2P)
            }
        }
    }

    fun handleScheduleChange() {
        // Subscribers tell broadcasts apart by this string key, so the listener side must use
        // exactly the same key.
        EventBus.getDefault().post(NtfBroadCastEvent("ntf_broadCast_fetchCalendar"))
    }

    fun handleTencentMeetingHostTransfer(notificationData: NotificationData) {
        getNotificationData(notificationData)?.let {
            EventBus.getDefault()
                .post(TencentMeetingHostTransferEvent(it.roomId, it.transferImCode))
        }
    }

    fun handleRedDotChange() {
        EventBus.getDefault()
            .post(RedDotsEvent(RedDotsShowType.GetRedDots))
    }

    fun handleMomentsMessageReminding() {
        // Posts only the key, with no payload, unlike the followers-change broadcast below.
        EventBus.getDefault()
            .post(NtfBroadCastEvent("ntf_broadCast_momentsMessageReminding"))
    }

    fun handleMomentsFollowersChange(notificationData: NotificationData) {
        getNotificationData(notificationData)?.let {
            // Same event type as the other broadcasts, but followersChangeValue goes with the key
            // as its payload.
            EventBus.getDefault()
                .post(NtfBroadCastEvent("ntf_broadCast_momentsFollowersChange", it.followersChangeValue))
        }
    }

    fun handleTencentMeetingSettings(notificationData: NotificationData) {
        getNotificationData(notificationData)?.let {
            EventBus.getDefault()
                .post(RoomSettingChangedEvent(it.roomId))
        }
    }

    fun handleApplicationMarketGroupChange(){
        //应用管理入组/出组成功推送
        EventBus.getDefault()
            .post(ApplicationMarketGroupChangeEvent())
    }

    fun handleCustomNotification(notificationData: NotificationData,message: CustomNotification){
        val data = getNotificationData(notificationData)
        // An unparseable body stops here, so no notification event is posted.
        data ?: return
        // Reads "pushTitle" from pushPayload and turns it to a string, whatever its type. Falls
        // back to the fixed default when the payload or the key is missing.
        val pushTitle: String =
            message.pushPayload?.get("pushTitle")?.toString() ?: "灵犀"
        val pushContent: String = message.apnsText ?: ""
        // The event carries the target session id and type from the parsed data, plus the
        // notification's own timestamp.
        EventBus.getDefault().post(
            CustomMsgNotificationEvent(
            pushTitle,
            pushContent,
            data.targetSessionId,
            data.targetSessionType,
            message.time,
        )
        )
    }
}
