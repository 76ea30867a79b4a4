/*
 * Supplies sticky header data from a member item list by position, turning each item's start
 * character into a group id and header text.
 */
package com.netease.nim.uikit.business.team.ui;

import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

import java.util.List;

public class DecorationCallbackImpl implements TeamMemberListBarDecoration.DecorationCallback {

    private List<TeamMemberListAdapter.TeamMemberItem> dataSource;

    public DecorationCallbackImpl(List<TeamMemberListAdapter.TeamMemberItem> dataSource) {
        this.dataSource = dataSource;
    }


    @Override
    public String getGroupId(int position) {
        // A '*' start char becomes group "-1", which the decoration treats as having no header; a
        // 'B' gives "B".
        String firstLetter = String.valueOf(dataSource.get(position).getStartChar());
        //控制不是A-Z头时吸顶的高度及内容等
        return "*".equals(firstLetter) ? "-1" : firstLetter;
    }

    @Override
    public String getGroupFirstLine(int position) {
        String firstLetter = String.valueOf(dataSource.get(position).getStartChar());
        return "*".equals(firstLetter) ? "" : firstLetter;
    }

}
