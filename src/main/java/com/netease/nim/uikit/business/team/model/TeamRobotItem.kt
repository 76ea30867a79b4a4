/*
 * Describes one robot as read from JSON, with empty or zero defaults; isInTeam is the only mutable
 * field, so membership can be set after parsing.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use.
 */
data class TeamRobotItem(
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
