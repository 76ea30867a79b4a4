/*
 * Team member entry mapped by Gson from same-named JSON keys, with empty-string and zero defaults.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so equals compares identity, not field values.
 */
class MemberItem(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("searchField")
    val searchField: Int = 0,
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("remarkName")
    val remarkName: String = "",
    @SerializedName("teamImId")
    val teamImId: String = "",
)
