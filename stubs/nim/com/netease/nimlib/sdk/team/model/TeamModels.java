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
    public static void type(TeamMember m, TeamMemberType type) { ((Member) m).type = type; ((Member) m).updateTime = System.currentTimeMillis(); }
    public static void creator(Team t, String account) { t.creator = account; }
    public static void notify(Team t, TeamMessageNotifyTypeEnum n) { t.messageNotifyType = n; }
    public static void allMute(Team t, boolean mute) { t.allMute = mute; }
    public static void extension(TeamMember m, Map<String, Object> ext) { ((Member) m).extension = ext; ((Member) m).updateTime = System.currentTimeMillis(); }

    /** A team member as the in-memory server keeps it. */
    public static final class Member implements TeamMember {
        final String tid;
        final String account;
        TeamMemberType type;
        long joinTime;
        long updateTime;
        Map<String, Object> extension;

        public Member(String tid, String account, TeamMemberType type) {
            this.tid = tid; this.account = account; this.type = type;
            joinTime = updateTime = System.currentTimeMillis();
        }
        @Override public String getTid() { return tid; }
        @Override public String getAccount() { return account; }
        @Override public TeamMemberType getType() { return type; }
        /**
         * In this stub a member never has a team nickname, is always in the team and is never
         * muted, whereas SDK members report their actual nickname, membership and mute state.
         */
        @Override public String getTeamNick() { return null; }
        @Override public boolean isInTeam() { return true; }
        @Override public boolean isMute() { return false; }
        @Override public java.util.List<String> getFollowAccountIds() { return new java.util.ArrayList<>(); }
        @Override public String getInvitorAccid() { return null; }
        @Override public Map<String, Object> getExtension() { return extension; }
        @Override public long getJoinTime() { return joinTime; }
        @Override public long getUpdateTime() { return updateTime; }
    }
    public static void field(Team t, TeamFieldEnum f, Object v) {
        switch (f) {
            case Name: t.name = (String) v; break;
            case ICON: t.icon = (String) v; break;
            case Introduce: t.introduce = (String) v; break;
            case Extension: t.extension = (String) v; break;
            case InviteMode: t.teamInviteMode = (TeamInviteModeEnum) v; break;
            case TeamUpdateMode: t.teamUpdateMode = (TeamUpdateModeEnum) v; break;
        }
    }
}
