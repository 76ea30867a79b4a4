/*
 * Team entry from JSON with avatar, id, name, member employees and an external flag.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.search.Employee
import com.google.gson.annotations.SerializedName

data class MyTeamItem(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("teamImId")
    val teamImId: String = "",
    @SerializedName("teamName")
    val teamName: String = "",
    @SerializedName("memberList")
    val memberList: List<Employee> = emptyList(),
    @SerializedName("externalFlag")
    val externalFlag: Int = 0,
)
