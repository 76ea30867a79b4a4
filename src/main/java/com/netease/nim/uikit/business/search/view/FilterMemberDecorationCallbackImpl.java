/*
 * Gives TeamMemberListBarDecoration the group key and header text for each list position, taken
 * from the start character of the item at that position. It keeps a reference to the list it is
 * given, so items added to or removed from that list later are seen here without building a new
 * callback.
 */
package com.netease.nim.uikit.business.search.view;

import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;

import java.util.List;

public class FilterMemberDecorationCallbackImpl implements TeamMemberListBarDecoration.DecorationCallback {

    private List<FilterMemberListAdapter.TeamMemberItem> dataSource;

    public FilterMemberDecorationCallbackImpl(List<FilterMemberListAdapter.TeamMemberItem> dataSource){
        this.dataSource = dataSource;
    }
    @Override
    public String getGroupId(int position) {

        String startChar = String.valueOf(dataSource.get(position).getStartChar());

        // Every '*' item gets the same id "-1" and an empty header, so those items form one group
        // with no visible title.
        if ("*".equals(startChar)) {
            return "-1";
        }

        return startChar;
    }

    @Override
    public String getGroupFirstLine(int position) {

        String startChar = String.valueOf(dataSource.get(position).getStartChar());

        if ("*".equals(startChar)) {
            return "";
        }

        return startChar;
    }

}
