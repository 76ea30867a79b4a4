/*
 * Request body for to-do participant search; any of the three lists may be null, and fromType is 0
 * when the caller omits it.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

class TodoSearchRequest(
    //钉/手机号/工号
    @JvmField
    @SerializedName("displayNumbers")
    val displayNumbers: List<String>?,
    @JvmField
    @SerializedName("imCodes")
    val imCodes: List<String>?,
    //待办群imcode
    @JvmField
    @SerializedName("teamIds")
    val teamIds: List<String>?,
    @JvmField
    @SerializedName("fromType") val fromType: Int = 0
    //0代办来源 1前端入口
)
