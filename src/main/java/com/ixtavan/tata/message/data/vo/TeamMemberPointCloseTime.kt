package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 群加人点检数据时间点
 * @param closedPointTime 最新打点时间
 */
data class TeamMemberPointCloseTime (

    @SerializedName("closedPointTime")
    val closedPointTime: Long = 0
)
