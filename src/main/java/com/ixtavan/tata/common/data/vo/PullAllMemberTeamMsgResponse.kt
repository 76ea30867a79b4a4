package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * PullAllMemberTeamMsgResponse: 全员消息拉取Response
 */
data class PullAllMemberTeamMsgResponse(
    @SerializedName("list")
    val list: List<MessageServerData> = emptyList()
) : HttpResponse<PullAllMemberTeamMsgResponse>()
