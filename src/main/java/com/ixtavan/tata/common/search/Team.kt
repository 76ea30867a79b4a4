/*
 * Describes one team search result that Gson fills from the JSON keys named in each
 * SerializedName, with an empty, zero or false default for every property. It implements
 * Serializable and SearchType, reports a fixed type code, and overrides the generated toString.
 */
package com.ixtavan.tata.common.search

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Team(
    @SerializedName("validMemberNumber") val validMemberNumber: Int = 0,
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("teamImId") val teamImId: String = "",
    @SerializedName("teamName") val teamName: String = "",
    @SerializedName("lastmsgTime") val lastmsgTime: Long = 0,
    @SerializedName("searchField") val searchField: Int = 0,
    @SerializedName("teamId") val teamId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("count") val count: Int = 0,
    @SerializedName("memberList") val memberList: List<Employee> = emptyList(),
    @SerializedName("outerTeam") val outerTeam: Boolean = false,
    @SerializedName("externalFlag") val externalFlag: String = ""
) : Serializable, SearchType {

    /**
     * Constant 6 for every team, whatever the field values.
     */
    override val searchType: Int get() = 6

    /**
     * Fields are listed by hand: outerTeam and externalFlag are not printed, and count is quoted
     * like the string fields.
     */
    override fun toString(): String {
        return "Team(validMemberNumber='$validMemberNumber', avatar='$avatar', teamImId='$teamImId', teamName='$teamName'" +
                ", lastmsgTime=$lastmsgTime, searchField=$searchField, teamId='$teamId', name='$name', count='$count', memberList=$memberList" +
                ")"
    }

}
