/*
 * Gson model of one team group search result: its IM id, name, avatar, an integer search field
 * code, an outer-team flag, an introduction and its members. searchField defaults to -1, and
 * teamIntroduce is the only nullable field, so readers of it must handle null.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class ContactTeamGroupSearchDataItem(
        @SerializedName("teamImId")
        val teamImId: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("avatar")
        val avatar: String = "",
        @SerializedName("searchField")
        val searchField: Int = -1,
        @SerializedName("outerTeam")
        val outerTeam: Boolean = false,
        @SerializedName("teamIntroduce")
        val teamIntroduce: String? = "",
        @SerializedName("memberList")
        val memberList: List<MemberItem> = ArrayList()
)
