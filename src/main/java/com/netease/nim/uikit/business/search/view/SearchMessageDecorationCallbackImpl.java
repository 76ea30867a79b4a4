/*
 * Supplies group keys from a list of GroupItem in the search data package to
 * TeamMemberListBarDecoration, which groups message search rows under section bars. Both callbacks
 * return the item's group ID, and "" for positions outside the list.
 */
package com.netease.nim.uikit.business.search.view;

import com.netease.nim.uikit.business.search.data.GroupItem;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;

import java.util.List;

public class SearchMessageDecorationCallbackImpl implements TeamMemberListBarDecoration.DecorationCallback {

    /**
     * Held by reference, so later changes by the owner are picked up on the next call.
     */
    private List<GroupItem> dataSource;

    public SearchMessageDecorationCallbackImpl(List<GroupItem> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getGroupId(int position) {
        // Positions such as -1 or size() return "" instead of throwing.
        if (position < 0 || position >= dataSource.size()) {
            return "";
        }

        return dataSource.get(position).getGroupID();
    }

    @Override
    public String getGroupFirstLine(int position) {
        if (position < 0 || position >= dataSource.size()) {
            return "";
        }

        return dataSource.get(position).getGroupID();
    }

}
