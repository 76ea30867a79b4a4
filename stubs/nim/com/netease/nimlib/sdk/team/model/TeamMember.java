// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import java.util.List;
import java.util.Map;

public interface TeamMember extends java.io.Serializable {
    String getTid();
    String getAccount();
    TeamMemberType getType();
    String getTeamNick();
    boolean isInTeam();
    boolean isMute();
    List<String> getFollowAccountIds();
    String getInvitorAccid();
    Map<String, Object> getExtension();
    long getJoinTime();
    long getUpdateTime();
}
