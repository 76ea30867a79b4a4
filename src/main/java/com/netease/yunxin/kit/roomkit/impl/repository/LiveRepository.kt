/*
 * Declares the live-stream operations on a room and their Retrofit endpoints. The repository
 * methods take a room id and, for start and update, a RoomLiveRequest. The matching service
 * methods also need an app key and an authorization header map. Start and update return
 * RoomLiveInfo; stop returns Unit.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo
import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveRequest
import com.netease.yunxin.kit.roomkit.impl.model.NEResult

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface LiveRepository : RetrofitRepository<LiveRepository.RetrofitLiveService> {
    /**
     * 开启直播
     * @param roomUuid 会议ID
     * @param request  请求
     */
    suspend fun startLive(roomUuid: String, request: RoomLiveRequest): NEResult<RoomLiveInfo>

    /** 停止直播 */
    suspend fun stopLive(roomUuid: String): NEResult<Unit>

    /**
     * 编辑直播
     * @param roomUuid 会议ID
     * @param request  请求
     */
    suspend fun updateLive(roomUuid: String, request: RoomLiveRequest): NEResult<RoomLiveInfo>

    override fun getServiceType(): Class<RetrofitLiveService> {
        return RetrofitLiveService::class.java
    }

    /**
     * Start, stop and update use PUT, DELETE and POST on paths with no leading slash, so Retrofit
     * appends them to the base URL's path. The RoomLiveRequest body is serialized by the Retrofit
     * instance's converter, and stopLive sends no body.
     */
    interface RetrofitLiveService {

        /** 开启直播 */
        @PUT("scene/apps/{appKey}/v1/{roomUuid}/live/start")
        suspend fun startLive(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Body request: RoomLiveRequest,
        ): NEResult<RoomLiveInfo>

        /** 停止直播 */
        @DELETE("scene/apps/{appKey}/v1/{roomUuid}/live/end")
        suspend fun stopLive(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
        ): NEResult<Unit>

        /** 编辑直播 */
        @POST("scene/apps/{appKey}/v1/{roomUuid}/live/update")
        suspend fun updateLive(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Body request: RoomLiveRequest,
        ): NEResult<RoomLiveInfo>
    }
}
