/*
 * Source of team and member data. The getters return synchronously, while the fetch methods
 * deliver their result later through a callback, in two different callback shapes.
 */
package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * 群资料与群成员的提供者
 */
public interface TeamProvider {

    /** 异步获取群资料的回调：code 为 200 时成功 */
    interface TeamResultCallback<T> {
        void onResult(int code, T result, Throwable exception);
    }

    Team getTeamById(String teamId);

    void fetchTeamById(String teamId, TeamResultCallback<Team> callback);

    TeamMember getTeamMember(String teamId, String account);

    List<TeamMember> getTeamMemberList(String teamId);

    void fetchTeamMemberList(String teamId, SimpleCallback<List<TeamMember>> callback);
}
