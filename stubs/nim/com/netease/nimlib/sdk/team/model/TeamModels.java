// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import java.util.Map;

/** Stand-in helper: writes on Team / TeamMember fields for the team store. */
public final class TeamModels {
    private TeamModels() {}
    public static void count(Team t, int n, boolean mine) { t.memberCount = n; t.myTeam = mine; }
    public static void type(TeamMember m, TeamMemberType type) { m.type = type; m.updateTime = System.currentTimeMillis(); }
    public static void creator(Team t, String account) { t.creator = account; }
    public static void notify(Team t, TeamMessageNotifyTypeEnum n) { t.messageNotifyType = n; }
    public static void extension(TeamMember m, Map<String, Object> ext) { m.extension = ext; m.updateTime = System.currentTimeMillis(); }
    public static void field(Team t, TeamFieldEnum f, Object v) {
        switch (f) {
            case Name: t.name = (String) v; break;
            case ICON: t.icon = (String) v; break;
            case Introduce: t.introduce = (String) v; break;
            case Announcement: t.announcement = (String) v; break;
            case Extension: t.extension = (String) v; break;
            case InviteMode: t.teamInviteMode = (TeamInviteModeEnum) v; break;
            case TeamUpdateMode: t.teamUpdateMode = (TeamUpdateModeEnum) v; break;
        }
    }
}
