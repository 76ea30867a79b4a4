/*
 * Request body for group member search; the Kotlin property keyWord is sent under the JSON key
 * queryWord.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

class TeamSearchRequest(
    //钉/手机号/工号/IM帐号/群名称
    @JvmField
    @SerializedName("queryWord")
    val keyWord: String,
    //群 code
    @JvmField
    @SerializedName("teamImId") val teamImId: String
)
