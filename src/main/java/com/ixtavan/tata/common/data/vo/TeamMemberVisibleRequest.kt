/*
 * Request body setting whether a group's members are visible, keyed by the group's IM id.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class TeamMemberVisibleRequest(
    @SerializedName("teamImId")
    val teamImId: String,
    @SerializedName("teamMemberVisible")
    val teamMemberVisible: Boolean
)
