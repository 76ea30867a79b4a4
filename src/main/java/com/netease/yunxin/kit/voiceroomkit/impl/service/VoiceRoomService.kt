/*
 * Declares the room server's HTTP endpoints as Retrofit calls, each returning an unexecuted Call
 * whose body is wrapped in NEResult. Every path is rooted at the app key. Most endpoints then
 * address one room by roomUuid, with member and seat routes nested beneath it. All seat operations
 * share a single action endpoint rather than one route per operation. Request bodies are free-form
 * maps, so their field names are not checked at compile time.
 */
package com.netease.yunxin.kit.voiceroomkit.impl.service

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomSeatInfo
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomSeatRequestItem
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomJoinResult
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomMember
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The room server (its address is the "baseUrl" extra of roomInitialize). The AppKey, user and token
 * headers are added to every request.
 */
internal interface VoiceRoomService {
  @POST("scene/apps/{appKey}/v1/login")
  fun login(@Path("appKey") appKey: String, @Body body: Map<String, String>): Call<NEResult<Unit>>

  @POST("scene/apps/{appKey}/v1/rooms")
  fun createRoom(@Path("appKey") appKey: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Call<NEResult<VoiceRoomInfo>>

  /**
   * Reads the room by liveRecordId, whereas ending, joining and every member or seat route address
   * it by roomUuid.
   */
  @GET("scene/apps/{appKey}/v1/rooms/{liveRecordId}")
  fun getRoomInfo(@Path("appKey") appKey: String, @Path("liveRecordId") liveRecordId: Long): Call<NEResult<VoiceRoomInfo>>

  /**
   * Addresses the room by roomUuid, not by the liveRecordId that getRoomInfo uses.
   */
  @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}")
  fun endRoom(@Path("appKey") appKey: String, @Path("roomUuid") roomUuid: String): Call<NEResult<Unit>>

  /**
   * The answer carries the RTC channel, uid and token together with the members already present.
   * That member list is nullable, so callers must handle null.
   */
  @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members")
  fun joinRoom(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String,
    @Body body: Map<String, @JvmSuppressWildcards Any?>
  ): Call<NEResult<VoiceRoomJoinResult>>

  @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/members")
  fun getMembers(@Path("appKey") appKey: String, @Path("roomUuid") roomUuid: String): Call<NEResult<List<VoiceRoomMember>>>

  /** Leaves the room (the local user) or kicks another member out. */
  @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}")
  fun removeMember(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String,
    @Path("userUuid") userUuid: String
  ): Call<NEResult<Unit>>

  /** type: "chat" or "audio". */
  @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/banned")
  fun getBannedMembers(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String,
    @Query("type") type: String
  ): Call<NEResult<List<VoiceRoomMember>>>

  /**
   * The route is per user, so banning several members takes one call each.
   */
  @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/chatBan")
  fun chatBan(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String,
    @Path("userUuid") userUuid: String,
    @Body body: Map<String, @JvmSuppressWildcards Any?>
  ): Call<NEResult<Unit>>

  /**
   * Returns the public seat model directly, with no conversion step like the one VoiceRoomInfo
   * goes through.
   */
  @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat")
  fun getSeatInfo(@Path("appKey") appKey: String, @Path("roomUuid") roomUuid: String): Call<NEResult<NEVoiceRoomSeatInfo>>

  @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/requests")
  fun getSeatRequestList(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String
  ): Call<NEResult<List<NEVoiceRoomSeatRequestItem>>>

  /**
   * One seat operation; body["action"] names it: submitRequest, cancelRequest, approveRequest,
   * rejectRequest, invite, acceptInvite, rejectInvite, cancelInvite, kick, leave.
   */
  @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/action")
  fun seatAction(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String,
    @Body body: Map<String, @JvmSuppressWildcards Any?>
  ): Call<NEResult<Unit>>

  @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/messages")
  fun sendTextMessage(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String,
    @Body body: Map<String, @JvmSuppressWildcards Any?>
  ): Call<NEResult<Unit>>

  /**
   * Multipart request: both string fields travel as RequestBody parts and the image as a file
   * part, so the caller builds each part itself.
   */
  @Multipart
  @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/messages/image")
  fun sendImageMessage(
    @Path("appKey") appKey: String,
    @Path("roomUuid") roomUuid: String,
    @Part("messageUuid") messageUuid: RequestBody,
    @Part("userUuids") userUuids: RequestBody,
    @Part image: MultipartBody.Part
  ): Call<NEResult<Unit>>
}
