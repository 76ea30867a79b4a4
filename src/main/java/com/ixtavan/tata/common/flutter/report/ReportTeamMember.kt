/*
 * Adapts a cached session user to the NIM TeamMember interface so that report participants can be
 * used where team members are expected. The report id acts as the team id, the user's imCode as
 * the account and the user's name as the team nickname. Every instance reports as a normal,
 * unmuted, in-team member with no followers, inviter or extension, and zero timestamps.
 */
package com.ixtavan.tata.common.flutter.report

import com.ixtavan.tata.message.data.vo.SessionListBean
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.TeamMember

class ReportTeamMember(private val reportInfoId: String, private val user: SessionListBean) :
    TeamMember {

    override fun getTid(): String {
        return reportInfoId
    }

    override fun getAccount(): String {
        return user.imCode
    }

    override fun getType(): TeamMemberType {
        return TeamMemberType.Normal
    }

    override fun getTeamNick(): String {
        return user.name
    }

    override fun isInTeam(): Boolean {
        return true
    }

    override fun isMute(): Boolean {
        return false
    }

    override fun getFollowAccountIds(): MutableList<String> {
        return mutableListOf()
    }

    override fun getInvitorAccid(): String {
        return ""
    }

    override fun getExtension(): Nothing? {
        return null
    }

    override fun getJoinTime(): Long {
        return 0
    }

    override fun getUpdateTime(): Long {
        return 0
    }
}
