/*
 * Base holder for team member search results: it looks up an Employee in the shared list of team
 * member items and fills one row's name, avatar, role label, department line and company tag from
 * that item. Subclasses call refresh first, then add their own checkbox and click handling, and
 * they may turn off the department line by overriding isShowDepartmentName. The views are looked
 * up once in the constructor, so the item layout must contain every id used. If no member item
 * matches the employee, the row keeps whatever it showed before.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItemTag
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

/**
 * 通用vh
 */
open class TeamSearchViewHolder(var mView: View, var mDataSource: ArrayList<TeamMemberItem>,
                                var mTeamId: String) : RecyclerView.ViewHolder(mView) {
    val avatarImageView: ImageView = mView.findViewById(R.id.avatarImageView)
    val groupShowNameTextView: TextView = mView.findViewById(R.id.groupShowNameTextView)
    val positionTextView: TextView = mView.findViewById(R.id.positionTextView)
    val signatureTextView: TextView = mView.findViewById(R.id.signatureTextView)
    val selectCheckBox: ImageView = mView.findViewById(R.id.selectCheckBox)
    val companyShortNameTv: TextView = mView.findViewById(R.id.tv_label_company_short_name)

    open fun refresh(bean: Employee) {
        var memberItem: TeamMemberItem? = null

        for (item in mDataSource) {
            // Items tagged AIT_HEAD never match; among the rest, the first item whose account
            // equals the imCode is used.
            if (item.tag != TeamMemberItemTag.AIT_HEAD && bean.imCode == item.userInfo.account) {
                memberItem = item
                break
            }
        }
        memberItem?.let {
            setNameAndAvatar(it)
            setDepartmentName(it)
            setLabel(it)
            setCompanyShortName(it)
        }
    }

    private fun setLabel(memberItem: TeamMemberItem) {
        // desc picks the role label: owner and admin each set text, colour and background, while
        // any other value clears the text and background so a reused row loses a stale label.
        if ("owner" == memberItem.desc) {
            positionTextView.text = NimUIKit.getContext().getString(R.string.message_team_owner)
            positionTextView.setTextColor(Color.parseColor("#FF8933"))
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_admin_bg)
        } else if ("admin" == memberItem.desc) {
            positionTextView.setTextColor(Color.parseColor("#F7B500"))
            positionTextView.text = NimUIKit.getContext().getString(R.string.message_team_manager)
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_manager_bg)
        } else {
            positionTextView.text = ""
            positionTextView.setBackground(null)
        }
        // This check runs after the role check, so a robot's BOT label replaces any owner or admin
        // label.
        if (memberItem.userInfo.isRobot) {
            //机器人特殊处理
            positionTextView.setTextColor(Color.parseColor("#006EF7"))
            positionTextView.text = "BOT"
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_robot_bg)
        }
    }

    private fun setNameAndAvatar(memberItem: TeamMemberItem) {
        // The shown name comes from TeamHelper for this team and the member's imCode, not from the
        // Employee passed in.
        groupShowNameTextView.text = TeamHelper.getDisplayNameWithoutMe(mTeamId, memberItem.userInfo.imCode)
        Glide.with(mView.context).load(memberItem.userInfo.getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView)
    }

    private fun setDepartmentName(memberItem: TeamMemberItem) {
        val info = memberItem.userInfo
        val isSameCompanyPerson = UserInfoHelper.isSameCompanyPerson(
                info.account,
                info.companyType,
                info.companyId
        )
        // The department path shows only when the subclass allows it and UserInfoHelper judges the
        // member to be in the same company; otherwise the line is hidden.
        if (isShowDepartmentName() && isSameCompanyPerson) {
            signatureTextView.text = memberItem.userInfo.departmentPathName
            signatureTextView.visibility = View.VISIBLE
        } else {
            signatureTextView.visibility = View.GONE
        }
    }

    private fun setCompanyShortName(memberItem: TeamMemberItem) {
        val companyShortName = UserInfoHelper.getCompanyShortName(memberItem.userInfo.account)
        // A null or empty short name hides the tag; otherwise the name is wrapped in brackets, so
        // a short name ABC shows as [ABC].
        if (!TextUtils.isEmpty(companyShortName)) {
            companyShortNameTv.text = String.format("[%s]", companyShortName)
            companyShortNameTv.visibility = View.VISIBLE
        } else {
            companyShortNameTv.visibility = View.GONE
        }
    }

    open fun isShowDepartmentName():Boolean = true
}
