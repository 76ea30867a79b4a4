/*
 * Carries a teamId and a clickAvatar string, and @JvmField exposes both to Java as public fields
 * instead of getters.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class GoTuTeam(
    @JvmField
    @SerializedName("teamId")
    val teamId: String = "",
    @JvmField
    @SerializedName("clickAvatar")
    val clickAvatar: String = "",
)
