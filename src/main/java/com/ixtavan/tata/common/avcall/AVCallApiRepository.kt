/*
 * Wraps the audio/video call and meeting endpoints of the AVCallApi service behind one shared
 * repository, which callers reach through the companion instance. Every method forwards its
 * request to callApi, which is built on first use, and composes the result with ApiTransformer.
 * Methods whose callers need only the payload then map the response to its data field, while the
 * rest hand back the whole HttpResponse. Some methods pass true to ApiTransformer and others use
 * the no-argument form, so moving a call between the two changes how its response is transformed.
 * Only startMeetingRecord, endMeetingRecord and getMeetingHistory build their request objects
 * here; the others take them ready-made.
 */
package com.ixtavan.tata.common.avcall

import android.text.TextUtils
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
import com.ixtavan.tata.common.avcall.rtc.response.RtcCreateMeeting
import com.ixtavan.tata.common.avcall.rtc.response.RtcCurrentMeetingsData
import com.ixtavan.tata.common.avcall.rtc.response.RtcHistory
import com.ixtavan.tata.common.avcall.rtc.response.RtcMeetingStatus
import com.ixtavan.tata.common.avcall.rtc.response.RtcRoomDetail
import com.ixtavan.tata.common.avcall.rtc.response.RtcRoomStatus
import com.ixtavan.tata.common.avcall.rtc.response.RtcStartCall
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

/**
 * One instance serves the whole app, but the constructor is still public, so code calling
 * AVCallApiRepository() directly gets a separate copy with its own lazily built callApi.
 */
class AVCallApiRepository {
    companion object {
        /**
         * The lazy delegate creates the repository on first access, synchronized by default. The
         * JvmName makes Java see this getter as instance() rather than getInstance(), which would
         * otherwise clash with the function below.
         */
        @get:JvmName("instance")
        val instance: AVCallApiRepository by lazy { AVCallApiRepository() }

        /**
         * Gives Java callers a static AVCallApiRepository.getInstance() that returns the same
         * lazily built object as the property.
         */
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Created on first use rather than at construction, so BackendService.instance is only touched
     * when the first request is made; the lazy lock makes every later call share this one service
     * object.
     */
    private val callApi: AVCallApi by lazy {
        BackendService.instance.createService(AVCallApi::class.java)
    }

    fun sendCreateAVCallMsg(avCallCreateRequest: AVCallCreateRequest):
            Observable<SendResult> {
        // The map step unwraps the payload, and RxJava 2 does not allow map to emit null, so a
        // response whose data is null ends this stream with an error instead of a value.
        return callApi.sendCreateAVCallMsg(avCallCreateRequest).compose(ApiTransformer()).map { it.data }
    }

    fun createMeeting(rtcCreateMeetingRequest: RtcCreateMeetingRequest):
            Observable<RtcCreateMeeting> {
        // Unlike sendCreateAVCallMsg, this call passes true to ApiTransformer, as do startAVChat,
        // microphoneCamera, setMeetingAttribute, the two focus calls and removeTimeoutMember.
        return callApi.createMeeting(rtcCreateMeetingRequest).compose(
            ApiTransformer(true)
        ).map { it.data }
    }

    fun startAVChat(rtcStartCallRequest: RtcStartCallRequest): Observable<RtcStartCall> {
        return callApi.startAVChat(rtcStartCallRequest).compose(ApiTransformer(true)).map { it.data }
    }

    fun joinMeeting(rtcJoinMeetingRequest: RtcJoinMeetingRequest):
            Observable<HttpResponse<Any?>> {
        // The join, refuse, leave and end calls return the transformed HttpResponse with an
        // untyped body, so subscribers get the response wrapper rather than a payload.
        return callApi.joinMeeting(rtcJoinMeetingRequest).compose(ApiTransformer())
    }

    fun joinMeetingByShare(rtcJoinMeetingRequest: RtcJoinMeetingShareRequest):
            Observable<HttpResponse<Any?>> {
        return callApi.joinMeetingByShare(rtcJoinMeetingRequest).compose(ApiTransformer())
    }

    fun refuseMeeting(roomIdRequest: RtcRefuseMeetingRequest):
            Observable<HttpResponse<Any?>> {
        return callApi.refuseMeeting(roomIdRequest).compose(ApiTransformer())
    }

    fun getParticipantStatus(roomIdRequest: RtcRoomIdRequest):
            Observable<RtcRoomDetail> {
        return callApi.getParticipantStatus(roomIdRequest).compose(ApiTransformer()).map { it.data }
    }

    fun getMeetingStatus(roomIdRequest: RtcRoomIdRequest):
            Observable<RtcRoomStatus> {
        return callApi.getMeetingStatus(roomIdRequest).compose(ApiTransformer()).map { it.data }
    }

    fun leaveMeeting(roomIdRequest: RtcLeaveMeetingRequest):
            Observable<HttpResponse<Any?>> {
        return callApi.leaveMeeting(roomIdRequest).compose(ApiTransformer())
    }

    fun endMeeting(roomIdRequest: RtcRoomIdRequest):
            Observable<HttpResponse<Any?>> {
        return callApi.endMeeting(roomIdRequest).compose(ApiTransformer())
    }

    fun judgeMeeting(roomIdRequest: RtcRoomIdRequest): Observable<RtcMeetingStatus> {
        return callApi.judgeMeeting(roomIdRequest).compose(ApiTransformer()).map { it.data }
    }

    fun getMeetingHistory(): Observable<RtcHistory> {
        // The history request is always built with the fixed arguments 1 and 1, so every call
        // sends the same request and callers cannot vary it through this method.
        return callApi.getMeetingHistory(RtcHistoryRequest(1, 1)).compose(ApiTransformer()).map { it.data }
    }

    fun getCurrentMeetings(): Observable<RtcCurrentMeetingsData> {
        // Takes no request object at all; the payload is unwrapped the same way as the other
        // data-returning calls.
        return callApi.getCurrentMeetings().compose(ApiTransformer()).map { it.data }
    }

    /**
     * roomId is an Int here while endMeetingRecord takes the room id as a String, so callers
     * holding one form must convert before stopping the recording.
     */
    fun startMeetingRecord(
        roomId: Int,
        maxResolutionUserId: String
    ): Observable<HttpResponse<Any?>> {

        // With a user to show at full resolution, record in screen-share layout; otherwise in grid layout
        if (!TextUtils.isEmpty(maxResolutionUserId)) {
            // TextUtils.isEmpty checks only for an empty string, so "" picks the branch below,
            // while any non-empty id, even one made of spaces, takes this branch with the fixed
            // third argument 1.
            return callApi.startMeetingRecord(
                RtcStartScreenShareRecordRequest(
                    roomId,
                    maxResolutionUserId,
                    1
                )
            ).compose(ApiTransformer())
        }

        // Both branches go through the same callApi.startMeetingRecord call, so only the request
        // object passed in decides which recording layout is asked for.
        return callApi.startMeetingRecord(RtcStartSudokuRecordRequest(roomId)).compose(ApiTransformer())
    }

    fun endMeetingRecord(roomId: String): Observable<HttpResponse<Any?>> {
        // The room id is wrapped as given, without the emptiness test that startMeetingRecord
        // applies to the user id.
        return callApi.endMeetingRecord(RtcEndMeetingRecordRequest(roomId)).compose(ApiTransformer())
    }

    fun judgeScheduleMeetingStatus(judgeScheduleMeetingRequest: JudgeScheduleMeetingRequest): Observable<JudgeScheduleMeetingResponse> {
        return callApi.judgeScheduleMeetingStatus(judgeScheduleMeetingRequest).compose(ApiTransformer()).map { it.data }
    }

    fun microphoneCamera(microphoneCameraRequest: RtcMicrophoneCameraRequest): Observable<HttpResponse<Any?>> {
        // Returns the whole response after the true-flag transform, like the other in-meeting
        // control calls that follow.
        return callApi.microphoneCamera(
            microphoneCameraRequest
        ).compose(ApiTransformer(true))
    }

    fun setMeetingAttribute(rtcSetMeetingAttributeRequest: RtcSetMeetingAttributeRequest): Observable<HttpResponse<Any?>> {
        return callApi.setMeetingAttribute(rtcSetMeetingAttributeRequest).compose(ApiTransformer(true))
    }

    fun setFocusVideo(request: RtcFocusRequest): Observable<HttpResponse<Any?>> {
        return callApi.setFocusVideo(request).compose(ApiTransformer(true))
    }

    fun cancelFocusVideo(request: RtcFocusRequest): Observable<HttpResponse<Any?>> {
        return callApi.cancelFocusVideo(request).compose(ApiTransformer(true))
    }

    fun removeTimeoutMember(rtcRemoveTimeoutMemberRequest: RtcRemoveTimeoutMemberRequest): Observable<HttpResponse<Any?>> {
        return callApi.removeTimeoutMember(rtcRemoveTimeoutMemberRequest).compose(ApiTransformer(true))
    }

    /**
     * The host and admin report calls below use the no-argument ApiTransformer, unlike the control
     * calls just above them.
     */
    fun reportMeetingHostAndAdmin(rtcReportMeetingHostRequest: RtcSetMeetingHostRequest): Observable<HttpResponse<Any?>> {
        return callApi.reportMeetingHostAndAdmin(rtcReportMeetingHostRequest).compose(ApiTransformer())
    }

    fun reportCancelMeetingAdmin(rtcCancelMeetingHostRequest: RtcCancelMeetingHostRequest): Observable<HttpResponse<Any?>> {
        return callApi.reportCancelMeetingAdmin(rtcCancelMeetingHostRequest).compose(ApiTransformer())
    }
}
