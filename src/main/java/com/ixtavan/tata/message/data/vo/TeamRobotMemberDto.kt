package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 群助手包含人员
 * @param teamRobotCount 群助手个数
 */
data class TeamRobotMemberDto (
    @SerializedName("teamRobotCount")
    var teamRobotCount : Int
)
