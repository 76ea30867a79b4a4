/*
 * Immutable row data for a manager: account, name, avatar and department.
 */
package com.netease.nim.uikit.business.team.adapter

data class DeleteTeamManagerDetailData(
    val account : String,
    val name: String,
    val avatar: String,
    val department: String
)
