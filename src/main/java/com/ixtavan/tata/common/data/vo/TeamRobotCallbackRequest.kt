/*
 * Request body wrapping one string under the key data, empty by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class TeamRobotCallbackRequest(
    @SerializedName("data")
    val data: String = ""
)
