/*
 * Defines the invite and outbound-call operations on a room and the Retrofit endpoints behind
 * them. The repository's suspend methods take only room ids, user ids, a phone number or a device.
 * The service methods mirror them but also take an authorization header map. The service methods
 * for the call, hang-up, cancel and remove operations also take an app key path segment. Batch
 * calls, phone calls and room-device calls send a Map as the JSON body, while single-user calls
 * put the user id in the URL. Every endpoint returns NEResult: NERoomSIPCallInfo for phone and
 * room-device calls and Unit otherwise.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.api.model.NERoomSystemDevice
import com.netease.yunxin.kit.roomkit.impl.NERoomSIPCallInfo
import com.netease.yunxin.kit.roomkit.impl.model.NEResult

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The service endpoints fall into two families. SIP-style ones (callByUserUuid, callByUserUuids,
 * callByNumber, hangUpCall, cancelCall, removeCall) have an app key in their path. In-app ones
 * (appCallByUserUuid, appCallByUserUuids, appCancelCall, callOutRoomSystem, rejectInvite) have no
 * app key. Single-user and batch variants differ in where the users go: one id in the URL, versus
 * a list that the batch service methods only accept inside a Map body.
 */
interface InviteRepository : RetrofitRepository<InviteRepository.RetrofitInviteService> {
    /**
     * 外呼用户
     * @param roomUuid 会议Id
     * @param userUuid 用户id
     */
    suspend fun callByUserUuid(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 批量外呼
     * @param roomUuid 会议Id
     * @param userUuids 用户id列表
     */
    suspend fun callByUserUuids(roomUuid: String, userUuids: List<String>): NEResult<Unit>

    /**
     * 应用内邀请用户
     * @param roomUuid 会议Id
     * @param userUuid 用户id
     */
    suspend fun appCallByUserUuid(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 应用内批量邀请
     * @param roomUuid 会议Id
     * @param userUuids 用户id列表
     */
    suspend fun appCallByUserUuids(roomUuid: String, userUuids: List<String>): NEResult<Unit>
    /**
     * 呼叫电话
     * @param roomUuid 会议Id
     * @param phoneNumber 电话号码
     * @param countryCode 国家码
     * @param name 呼叫时展示的名称
     */
    suspend fun callByNumber(roomUuid: String, phoneNumber: String, countryCode: String, name: String): NEResult<NERoomSIPCallInfo>

    /**
     * 挂断用户
     * @param roomUuid 会议Id
     * @param userUuid 用户id
     */
    suspend fun hangUpCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 取消外呼
     * @param roomUuid 会议Id
     * @param userUuid 用户id
     */
    suspend fun cancelCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 移除用户
     * @param roomUuid 会议Id
     * @param userUuid 用户id
     */
    suspend fun removeCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 取消应用内邀请
     * @param roomUuid 会议Id
     * @param userUuid 用户id
     */
    suspend fun appCancelCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 移除用户
     * @param roomUuid 会议Id
     * @param userUuid 用户id
     */
    suspend fun appRemoveCall(roomUuid: String, userUuid: String): NEResult<Unit>
    /**
     * 呼叫房间设备
     * @param roomUuid 会议Id
     * @param device 设备信息
     */
    suspend fun callOutRoomSystem(roomUuid: String, device: NERoomSystemDevice): NEResult<NERoomSIPCallInfo>
    /**
     * 拒绝邀请
     * @param roomUuid 会议Id
     */
    suspend fun rejectInvite(roomUuid: String): NEResult<Unit>
    /**
     * Reports RetrofitInviteService as the service Class, matching the type argument given to
     * RetrofitRepository; keep the two in step when renaming or replacing the service interface.
     */
    override fun getServiceType(): Class<RetrofitInviteService> {
        return RetrofitInviteService::class.java
    }

    interface RetrofitInviteService {
        /** 应用内邀请用户 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/v1/{roomUuid}/app-invite-user/{userUuid}")
        suspend fun appCallByUserUuid(
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Path("userUuid") userUuid: String
        ): NEResult<Unit>

        /** 应用内批量邀请 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/v1/{roomUuid}/invite-in-app-batch")
        suspend fun appCallByUserUuids(
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Body body: Map<String, Any>
        ): NEResult<Unit>

        /** 取消邀请 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/v1/{roomUuid}/cancel-invite/{userUuid}")
        suspend fun appCancelCall(
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Path("userUuid") userUuid: String
        ): NEResult<Unit>

        /** 呼叫房间设备 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/v1/{roomUuid}/call-room-sys-device")
        suspend fun callOutRoomSystem(
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Body body: Map<String, Any>
        ): NEResult<NERoomSIPCallInfo>

        /** 拒绝邀请 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/v1/{roomUuid}/reject-invitation")
        suspend fun rejectInvite(
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String
        ): NEResult<Unit>

        /** 外呼用户 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/sip-invite-user/{userUuid}")
        suspend fun callByUserUuid(
                @Path("appKey") appKey: String,
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Path("userUuid") userUuid: String
        ): NEResult<Unit>

        /** 批量外呼 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/batch-sip-invite")
        suspend fun callByUserUuids(
                @Path("appKey") appKey: String,
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Body body: Map<String, Any>
        ): NEResult<Unit>

        /** 外呼电话 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/sip-invite-phone")
        suspend fun callByNumber(
                @Path("appKey") appKey: String,
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Body body: Map<String, Any>
        ): NEResult<NERoomSIPCallInfo>

        /** 挂断用户 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/hangup/{userUuid}")
        suspend fun hangUpCall(
                @Path("appKey") appKey: String,
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Path("userUuid") userUuid: String
        ): NEResult<Unit>

        /** 取消外呼 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/cancel-sip-invite/{userUuid}")
        suspend fun cancelCall(
                @Path("appKey") appKey: String,
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Path("userUuid") userUuid: String
        ): NEResult<Unit>

        /** 移除用户 */
        @Headers("Content-Type: application/json;charset=utf-8")
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/remove-invite/{userUuid}")
        suspend fun removeCall(
                @Path("appKey") appKey: String,
                @HeaderMap authorization: Map<String, String>,
                @Path("roomUuid") roomId: String,
                @Path("userUuid") userUuid: String
        ): NEResult<Unit>
    }
}
