/*
 * Gson model of one room: integer codes, a name, focusVideoImCode, the participant list in
 * tecentMeetingStatusResponseList and a nested MeetingAttributeInfo.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys yield 0, empty strings, an empty list or a default
 * MeetingAttributeInfo.
 */
data class RtcRoomDetail(
    @SerializedName("roomId") val roomId: Int = 0,
    @SerializedName("callType") val callType: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("onlyTwoUser") val onlyTwoUser: Int = 0,
    @SerializedName("meetingRecording") val meetingRecording: Int = 0,
    @SerializedName("intelligentNoteStatus") val intelligentNoteStatus: Int = 0,
    @SerializedName("focusVideoImCode") val focusVideoImCode: String = "",
    @SerializedName("tecentMeetingStatusResponseList") val tecentMeetingStatusResponseList: List<RtcParticipantStatus> = emptyList(),
    @SerializedName("meetingAttributeInfo") val meetingAttributeInfo: MeetingAttributeInfo = MeetingAttributeInfo(),
    )
