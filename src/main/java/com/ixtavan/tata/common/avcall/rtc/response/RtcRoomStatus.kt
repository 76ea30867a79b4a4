/*
 * Models a room's state as parsed by Gson: its id, call type and name, a two-user flag, recording
 * and intelligent-note flags, the focus video code shown to viewers, and nested meeting info.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and JSON keys that
 * are missing keep these values; the three nullable fields can still become null when the JSON
 * holds an explicit null.
 */
data class RtcRoomStatus(
        /**
         * 房间号
         */
        @SerializedName("roomId")
        val roomId: Int = 0,
        /**
         * 会议类型
         */
        @SerializedName("callType")
        val callType: Int = 0,
        /**
         * 会议名称
         */
        @SerializedName("name")
        val name: String = "",
        /**
         * 是否仅需两人加入房间(0:>=2人;1:2人)
         */
        @SerializedName("onlyTwoUser")
        val onlyTwoUser: Int = 0,

        /**
         * 会议录制中 0-未录制 1-录制中
         */
        @SerializedName("meetingRecording")
        val meetingRecording: Int? = 0,

        /**
         * 1 智能纪要开启
         */
        @SerializedName("intelligentNoteStatus")
        val intelligentNoteStatus: Int? = 0,

        /**
         * 观众端看到的焦点视频，im code
         */
        @SerializedName("focusVideoImCode")
        val focusVideoImCode: String? = "",

        /**
         * 会议信息
         */
        @SerializedName("meetingAttributeInfo")
        val meetingAttributeInfo: MeetingAttributeInfo = MeetingAttributeInfo()

)
