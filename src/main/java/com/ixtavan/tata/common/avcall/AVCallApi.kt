/*
 * Declares the Retrofit endpoints for audio and video calls and meetings: starting calls,
 * creating, joining, leaving and ending meetings, querying status and history, and managing hosts,
 * focus video and recording. Each method sends a POST whose @Body object is serialized as the
 * request body. Each returns an RxJava Observable, so nothing is sent until a caller subscribes.
 * Endpoints typed HttpResponse<Any?> leave their data untyped. getCurrentMeetings declares no
 * body, so it posts an empty one.
 */
package com.ixtavan.tata.common.avcall

import com.ixtavan.tata.common.avcall.rtc.request.JudgeScheduleMeetingRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcCancelMeetingHostRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcCreateMeetingRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcEndMeetingRecordRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcFocusRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcHistoryRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcJoinMeetingRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcJoinMeetingShareRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcLeaveMeetingRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcMicrophoneCameraRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcRefuseMeetingRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcRemoveTimeoutMemberRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcRoomIdRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcSetMeetingAttributeRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcSetMeetingHostRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcStartCallRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcStartScreenShareRecordRequest
import com.ixtavan.tata.common.avcall.rtc.request.RtcStartSudokuRecordRequest
import com.ixtavan.tata.common.avcall.rtc.response.JudgeScheduleMeetingResponse
import com.ixtavan.tata.common.avcall.rtc.response.RtcCreateMeetingResponse
import com.ixtavan.tata.common.avcall.rtc.response.RtcCurrentMeetingsResponse
import com.ixtavan.tata.common.avcall.rtc.response.RtcHistoryResponse
import com.ixtavan.tata.common.avcall.rtc.response.RtcJudgeMeetingResponse
import com.ixtavan.tata.common.avcall.rtc.response.RtcMeetingStatusResponse
import com.ixtavan.tata.common.avcall.rtc.response.RtcParticipantStatusResponse
import com.ixtavan.tata.common.avcall.rtc.response.RtcStartCallResponse
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Only sendCreateAVCallMsg's path starts with a slash. Retrofit resolves such a path from the host
 * root and drops any path in the base URL, while every other path here resolves against the base
 * URL's path. sendCreateAVCallMsg and startAVChat both start a call, but they use different paths
 * with different request and response types. Two pairs share one path and differ only in body
 * type: joinMeeting with joinMeetingByShare, and the two startMeetingRecord overloads, which
 * Kotlin tells apart by parameter type at the call site.
 */
interface AVCallApi {

    /**
     * 创建音视频通话
     */
    @POST("/ei-im-logic/m/message/startAVChat")
    fun sendCreateAVCallMsg(@Body request: AVCallCreateRequest): Observable<AVCallCreateResponse>

    /**
     * rtc----------
     */

    /**
     * 隐藏网课 创建音视频通话
     */
    @POST("ei-im-logic/m/tencentMeeting/startAVChat")
    fun startAVChat(@Body request: RtcStartCallRequest): Observable<RtcStartCallResponse>


    /**
     * 创建视频会议
     */
    @POST("ei-im-logic/m/tencentMeeting/createMeeting")
    fun createMeeting(@Body request: RtcCreateMeetingRequest): Observable<RtcCreateMeetingResponse>


    /**
     * 加入音视频会议
     */
    @POST("ei-im-logic/m/tencentMeeting/joinMeeting")
    fun joinMeeting(@Body request: RtcJoinMeetingRequest): Observable<HttpResponse<Any?>>

    /**
     * Uses the same path and response type as joinMeeting; only the serialized request body
     * differs, so a change to either join request should be checked against the other.
     */
    @POST("ei-im-logic/m/tencentMeeting/joinMeeting")
    fun joinMeetingByShare(@Body request: RtcJoinMeetingShareRequest): Observable<HttpResponse<Any?>>

    /**
     * 离开会议
     */
    @POST("ei-im-logic/m/tencentMeeting/leaveMeeting")
    fun leaveMeeting(@Body request: RtcLeaveMeetingRequest): Observable<HttpResponse<Any?>>


    /**
     * 拒绝会议通话
     */
    @POST("ei-im-logic/m/tencentMeeting/refuseMeeting")
    fun refuseMeeting(@Body request: RtcRefuseMeetingRequest): Observable<HttpResponse<Any?>>

    /**
     * The path speaks of unanswered people while the method name speaks of timeout members. The
     * response is HttpResponse<Any?>, so callers get no typed data back.
     */
    @POST("ei-im-logic/m/tencentMeeting/removeUnansweredPerson")
    fun removeTimeoutMember(@Body request: RtcRemoveTimeoutMemberRequest): Observable<HttpResponse<Any?>>

    /**
     * 设置麦克风和摄像头状态
     */
    @POST("ei-im-logic/m/tencentMeeting/microphoneCamera")
    fun microphoneCamera(@Body request: RtcMicrophoneCameraRequest): Observable<HttpResponse<Any?>>

    /**
     * 结束会议
     */
    @POST("ei-im-logic/m/tencentMeeting/endMeeting")
    fun endMeeting(@Body request: RtcRoomIdRequest): Observable<HttpResponse<Any?>>

    /**
     * 判断会议/服务是否结束
     */
    @POST("ei-im-logic/m/tencentMeeting/judgeMeeting")
    fun judgeMeeting(@Body request: RtcRoomIdRequest): Observable<RtcJudgeMeetingResponse>



    /**
     * 获取当前会议
     */
    @POST("ei-im-logic/m/tencentMeeting/getCurrentMeetings")
    fun getCurrentMeetings(): Observable<RtcCurrentMeetingsResponse>


    /**
     * 获取参会成员状态
     */
    @POST("ei-im-logic/m/tencentMeeting/getParticipantStatus")
    fun getParticipantStatus(@Body request: RtcRoomIdRequest): Observable<RtcParticipantStatusResponse>

    /**
     * 获取会议状态
     */
    @POST("ei-im-logic/m/tencentMeeting/getMeetingStatus")
    fun getMeetingStatus(@Body request: RtcRoomIdRequest): Observable<RtcMeetingStatusResponse>

    /**
     * 获取历史会议
     */
    @POST("ei-im-logic/m/tencentMeeting/getHistory")
    fun getMeetingHistory(@Body request: RtcHistoryRequest): Observable<RtcHistoryResponse>


    /**
     * 设置会议上下课
     */
    @POST("ei-im-logic/m/tencentMeeting/setMeetingAttribute")
    fun setMeetingAttribute(@Body request: RtcSetMeetingAttributeRequest): Observable<HttpResponse<Any?>>

    /**
     * 设置现场视频
     */
    @POST("ei-im-logic/m/tencentMeeting/setFocusVideo")
    fun setFocusVideo(@Body request: RtcFocusRequest): Observable<HttpResponse<Any?>>

    /**
     * 取消设置现场视频
     */
    @POST("ei-im-logic/m/tencentMeeting/cancelFocusVideo")
    fun cancelFocusVideo(@Body request: RtcFocusRequest): Observable<HttpResponse<Any?>>

    /**
     * 设置会议管理员接口
     */
    @POST("ei-im-logic/m/tencentMeeting/setMeetingHost")
    fun reportMeetingHostAndAdmin(@Body request: RtcSetMeetingHostRequest): Observable<HttpResponse<Any?>>

    /**
     * 取消会议管理员
     */
    @POST("ei-im-logic/m/tencentMeeting/cancelMeetingHost")
    fun reportCancelMeetingAdmin(@Body request: RtcCancelMeetingHostRequest): Observable<HttpResponse<Any?>>

    /**
     * 开始录制,开始数独
     */
    @POST("ei-im-logic/m/tencentMeeting/startMeetingRecord")
    fun startMeetingRecord(@Body request: RtcStartSudokuRecordRequest): Observable<HttpResponse<Any?>>

    /**
     * 开始录制,开始分享
     */
    @POST("ei-im-logic/m/tencentMeeting/startMeetingRecord")
    fun startMeetingRecord(@Body request: RtcStartScreenShareRecordRequest): Observable<HttpResponse<Any?>>

    /**
     * 结束录制
     */
    @POST("ei-im-logic/m/tencentMeeting/endMeetingRecord")
    fun endMeetingRecord(@Body request: RtcEndMeetingRecordRequest): Observable<HttpResponse<Any?>>

    /**
     * 判断预约会议状态
     */
    @POST("ei-im-logic/m/tencentMeeting/judgeScheduleMeetingStatus")
    fun judgeScheduleMeetingStatus(@Body request: JudgeScheduleMeetingRequest): Observable<JudgeScheduleMeetingResponse>
}
