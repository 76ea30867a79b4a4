/*
 * Request body carrying a single version number, which defaults to 0.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class GetSessionGroupRequest(
    @SerializedName("version")
    val version: Int = 0,
)
