/*
 * Session grouping settings: timestamp, enable flag, group list and limits.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent keys keep 5 custom groups and 100 sessions per group;
 * timestamp and groupEnable are var and may change after parsing.
 */
data class SessionGroup(
        @SerializedName("timestamp")
        var timestamp: Long = 0,
        @SerializedName("groupEnable")
        var groupEnable: Int = 0,
        @SerializedName("groupList")
        val groupList: List<SingleGroup> = ArrayList(),
        @SerializedName("customGroupLimit")
        val customGroupLimit: Int = 5,
        @SerializedName("groupSessionLimit")
        val groupSessionLimit: Int = 100
)
