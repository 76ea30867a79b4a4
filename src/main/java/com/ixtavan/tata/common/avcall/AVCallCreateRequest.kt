/*
 * Request body for sendCreateAVCallMsg; Gson writes each field under its SerializedName key.
 */
package com.ixtavan.tata.common.avcall

import com.google.gson.annotations.SerializedName

/**
 * The callType and toSessionType codes are not validated here.
 */
class AVCallCreateRequest(
    /**音视频通话类型1：音频、2：视频*/
    @JvmField @SerializedName("callType") val callType: Int,
    /**会话id*/
    @JvmField @SerializedName("sessionId") val sessionId: String,
    /**接收人agent*/
    @JvmField @SerializedName("receiveId") val receiveId: List<String>,
    /**会话类型：101:单人聊天 102:群聊、140:课程群聊*/
    @JvmField @SerializedName("toSessionType") val toSessionType: Int
)
