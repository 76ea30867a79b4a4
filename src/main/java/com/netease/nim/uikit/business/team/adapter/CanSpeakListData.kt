/*
 * Immutable row data for CanSpeakListAdapter: member identity, display fields and team role.
 */
package com.netease.nim.uikit.business.team.adapter

import com.netease.nimlib.sdk.team.constant.TeamMemberType

data class CanSpeakListData(
    val account : String,
    val name: String,
    val avatar: String,
    val department: String,
    val type: TeamMemberType
)
