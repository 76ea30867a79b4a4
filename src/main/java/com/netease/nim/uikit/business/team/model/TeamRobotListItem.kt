/*
 * Holds one robot entry of a list, with the same keys and defaults as TeamRobotItem; only isInTeam
 * can be changed after parsing.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use.
 */
data class TeamRobotListItem(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("number")
    val number: Long = 0,
    @SerializedName("robotStatus")
    val robotStatus: String = "",
    @SerializedName("imCode")
    val imCode: String = "",
    var isInTeam: Boolean = false
)
