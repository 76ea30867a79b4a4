/*
 * Gson model of extra collection details: session name, update time, id and user birth, all
 * strings that default to empty.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class CollectionIMMessageOtherInfo(
        @SerializedName("sessionName")
        val sessionName: String = "",
        @SerializedName("updateTime")
        val updateTime: String = "",
        @SerializedName("id")
        val id: String = "",
        @SerializedName("userBirth")
        val userBirth: String = ""
)
