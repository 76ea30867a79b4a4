/*
 * Forwards each TeamProvider call unchanged to the TeamDataCache singleton, so every caller shares
 * its cache, its fetch rules and its change notifications. NimUIKitImpl.init installs it when no
 * team provider exists.
 */
package com.netease.nim.uikit.impl.provider;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * UIKit 默认的群资料提供者，数据来自 TeamDataCache。
 */
public class DefaultTeamProvider implements TeamProvider {

    /**
     * The singleton is looked up on each call instead of being kept in a field; getInstance always
     * returns the same eager instance.
     */
    @Override
    public Team getTeamById(String teamId) {
        return TeamDataCache.getInstance().getTeamById(teamId);
    }

    @Override
    public void fetchTeamById(String teamId, TeamResultCallback<Team> callback) {
        TeamDataCache.getInstance().fetchTeamById(teamId, callback);
    }

    @Override
    public TeamMember getTeamMember(String teamId, String account) {
        return TeamDataCache.getInstance().getTeamMember(teamId, account);
    }

    @Override
    public List<TeamMember> getTeamMemberList(String teamId) {
        return TeamDataCache.getInstance().getTeamMemberList(teamId);
    }

    @Override
    public void fetchTeamMemberList(String teamId, SimpleCallback<List<TeamMember>> callback) {
        TeamDataCache.getInstance().fetchTeamMemberList(teamId, callback);
    }
}
