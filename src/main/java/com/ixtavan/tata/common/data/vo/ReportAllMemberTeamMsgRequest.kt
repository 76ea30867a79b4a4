/*
 * Mutable Gson request body describing one team message for reporting. Every field defaults to an
 * empty string or zero, so an instance can be created empty and filled field by field, and fields
 * never set still go out with those defaults.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class ReportAllMemberTeamMsgRequest(
    @SerializedName("teamImId")
    // 群id
    var teamImId: String = "",
    // 自定义消息类型
    @SerializedName("customMessageType")
    var customMessageType: Int = 0,
    @SerializedName("messageType")
    // 消息类型
    var messageType: Int = 0,
    @SerializedName("serverId")
    var serverId:String ="",
    @SerializedName("clientId")
    // 消息的客户端ID
    var clientId: String = "",
    @SerializedName("messageJsonStr")
    // 消息内容
    var messageJsonStr: String = "",
    @SerializedName("fromImCode")
    // 发送人im
    var fromImCode:String ="",
    @SerializedName("timestamp")
    // 上报时间戳
    var timestamp:Long =0,
    // 推送消息
    @SerializedName("pushContent")
    var pushContent:String =""

)
