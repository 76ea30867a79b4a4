/*
 * Holds, in static fields, the current user's view of one team: whether team numbers and member
 * lists may be shown, and whether the user is owner or manager. setTeamNumberVisible loads all
 * three flags for a given team id, and the getters then return them. Only the most recently loaded
 * team is kept, and the flags are shared by every caller. Before the first load all three read
 * false.
 */
package com.netease.nim.uikit.business.session.helper;

import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

public class TeamSecretConfigHelper {

    private static final String TAG = "TeamSecretConfigHelper";

    private static boolean isTeamNumberVisible;
    private static boolean isTeamMemberVisible;

    private static boolean isOwnerOrManager;

    public static void setTeamNumberVisible(String tid) {
        TeamExtension teamExtension = TeamHelper.getTeamExtension(tid);
        if (teamExtension != null) {
            isTeamNumberVisible = teamExtension.isTeamNumberVisible();
            isTeamMemberVisible = teamExtension.isTeamMemberVisible();
            Blog.i(TAG, teamExtension.toString());
        } else {
            // Without a team extension, both visibility flags default to visible.
            isTeamNumberVisible = true;
            isTeamMemberVisible = true;
            Blog.i(TAG, "teamExtension is null isTeamNumberVisible=true,isTeamMemberVisible=true");
        }

        // The user's own member record is looked up for this team; if none is found, the user
        // counts as neither owner nor manager.
        TeamMember teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, NimUIKit.getAccount());
        if (teamMember != null) {
            isOwnerOrManager = teamMember.getType() == TeamMemberType.Owner || teamMember.getType() == TeamMemberType.Manager;
        } else {
            isOwnerOrManager = false;
        }
    }

    public static boolean isTeamNumberVisible() {
        return isTeamNumberVisible;
    }

    public static boolean isTeamMemberVisible() {
        return isTeamMemberVisible;
    }

    public static boolean isOwnerOrManager() {
        return isOwnerOrManager;
    }
}
