/*
 * Request body carrying a single required teamImId string under the same Gson key.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class GetTeamAttributeRequest(
    @SerializedName("teamImId")
    val teamImId: String
)
