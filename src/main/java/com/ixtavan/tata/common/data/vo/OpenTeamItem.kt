/*
 * Holds one team entry read from JSON by Gson, with defaults for absent keys.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * externalFlag is an Int flag that defaults to 0, while teamIntroduce is the only nullable field.
 */
class OpenTeamItem(
    @SerializedName("teamImId")
    val teamImId: String = "",
    @SerializedName("teamName")
    val teamName: String = "",
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("externalFlag")
    val externalFlag : Int = 0,
    @SerializedName("teamIntroduce")
    val teamIntroduce : String? = ""//群简介
)
