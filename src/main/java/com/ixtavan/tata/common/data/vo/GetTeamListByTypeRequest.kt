/*
 * Request body pairing a queryWord string with an Int type, both required.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class GetTeamListByTypeRequest(
    @SerializedName("queryWord")
    val queryWord: String,
    @SerializedName("type")
    val type: Int
)
