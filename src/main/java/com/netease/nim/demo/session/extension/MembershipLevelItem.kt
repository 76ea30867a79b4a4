/*
 * Holds one user's membership level and effect end time, with defaults used when a key is absent.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

internal data class MembershipLevelItem (
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("membershipLevel")
    val membershipLevel: Int = 0,
    @SerializedName("effectEndTime")
    val effectEndTime: String? = null
)
