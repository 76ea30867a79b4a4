/*
 * Request body for changing one group's attributes, where teamImId is the only required field.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Under Gson's default settings, null fields are left out of the JSON, so only the chosen
 * attributes are sent.
 */
class SetTeamAttributeRequest(
    @SerializedName("teamImId") //群id
    val teamImId: String,
    @SerializedName("isOpen")  //群模式
    val isOpen: Int? = null,
    @SerializedName("teamIntroduce") //群简介
    val teamIntroduce: String? = null,
    @SerializedName("onlyHostAte") //仅群主@所有人
    val onlyHostAte: Int? = null
)
