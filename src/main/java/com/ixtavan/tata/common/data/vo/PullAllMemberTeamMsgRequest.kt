package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * PullAllMemberTeamMsgRequest: 全员消息拉取Request
 */
data class PullAllMemberTeamMsgRequest(
    @SerializedName("teamImId")
    var teamImId: String = ""
)
