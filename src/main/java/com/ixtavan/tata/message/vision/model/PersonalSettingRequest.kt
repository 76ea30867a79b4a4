/*
 * Gson body whose aiStatus and nickName default to null, while sessionTime is a flag defaulting to
 * false.
 */
package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

data class PersonalSettingRequest(
    @SerializedName("aiStatus")
    val aiStatus: Int? = null,
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("sessionTime")
    val sessionTime: Boolean = false,
)
