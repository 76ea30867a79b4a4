// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import java.util.Map;

public class TeamMember implements java.io.Serializable {
    final String tid;
    final String account;
    TeamMemberType type;
    String teamNick;
    boolean inTeam = true;
    boolean mute;
    long joinTime;
    long updateTime;
    String invitorAccid;
    Map<String, Object> extension;

    public TeamMember(String tid, String account, TeamMemberType type) {
        this.tid = tid; this.account = account; this.type = type;
        joinTime = updateTime = System.currentTimeMillis();
    }

    public String getTid() { return tid; }
    public String getAccount() { return account; }
    public TeamMemberType getType() { return type; }
    public String getTeamNick() { return teamNick; }
    public boolean isInTeam() { return inTeam; }
    public boolean isMute() { return mute; }
    public long getJoinTime() { return joinTime; }
    public long getUpdateTime() { return updateTime; }
    public String getInvitorAccid() { return invitorAccid; }
    public Map<String, Object> getExtension() { return extension; }
}
