package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 群消息撤回请求体
 */
data class ReportAllMemberTeamRevokeRequest(
    // 群消息Id
    @SerializedName("serverId")
    var serverId: String = "",
    // 群id
    @SerializedName("teamImId")
    var teamImId: String = ""
)
