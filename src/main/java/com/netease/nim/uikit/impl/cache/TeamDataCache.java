/*
 * Keeps teams by id, and members by team id then account, in concurrent maps. These are filled by
 * TeamService queries and kept current by four TeamServiceObserver observers that
 * registerObservers attaches or detaches. A read returns cached data and, on a miss, starts a
 * query whose result is stored and announced through NimUIKitImpl's TeamChangedObservable; a
 * single-member miss instead calls TeamService directly. A team's member map is only created by a
 * full member-list fetch, so pushed or single-member results join existing maps only. clear
 * empties both maps without detaching the observers.
 */
package com.netease.nim.uikit.impl.cache;

import android.text.TextUtils;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群资料与群成员的内存缓存。缺失时从 TeamService 取（取到后再读缓存）；群资料变更、群的移除（解散或退出）与群成员变更由 TeamServiceObserver 推送更新。
 */
public class TeamDataCache {

    /**
     * An eagerly created singleton; DefaultTeamProvider and NimUIKitImpl both reach it through
     * getInstance.
     */
    private static final TeamDataCache instance = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return instance;
    }

    private final Map<String, Team> teams = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so a null team id or account here throws a
     * NullPointerException.
     */
    private final Map<String, Map<String, TeamMember>> members = new ConcurrentHashMap<>();

    /**
     * Every update is forwarded to observers, but only members of teams whose list is already
     * cached are stored.
     */
    private final Observer<List<TeamMember>> memberUpdateObserver = updated -> {
        for (TeamMember m : updated) {
            putMember(m);
        }
        NimUIKitImpl.getTeamChangedObservable().notifyTeamMemberDataUpdate(updated);
    };

    /**
     * Overwrites each team by id and then notifies the observers with the whole batch.
     */
    private final Observer<List<Team>> teamUpdateObserver = updated -> {
        for (Team t : updated) {
            teams.put(t.getId(), t);
        }
        NimUIKitImpl.getTeamChangedObservable().notifyTeamDataUpdate(updated);
    };

    private final Observer<Team> teamRemoveObserver = removed -> {
        teams.remove(removed.getId());
        NimUIKitImpl.getTeamChangedObservable().notifyTeamDataRemove(removed);
    };

    /**
     * Only changes the cache; unlike the update observers, it notifies nobody.
     */
    private final Observer<List<TeamMember>> memberRemoveObserver = removed -> {
        for (TeamMember m : removed) {
            Map<String, TeamMember> map = members.get(m.getTid());
            if (map != null) {
                map.remove(m.getAccount());
            }
        }
    };

    /**
     * Passing the same final observer instances with false detaches exactly what true attached;
     * fresh lambdas would not match.
     */
    public void registerObservers(boolean register) {
        TeamServiceObserver observer = NIMClient.getService(TeamServiceObserver.class);
        observer.observeTeamUpdate(teamUpdateObserver, register);
        observer.observeTeamRemove(teamRemoveObserver, register);
        observer.observeMemberUpdate(memberUpdateObserver, register);
        observer.observeMemberRemove(memberRemoveObserver, register);
    }

    public void clear() {
        teams.clear();
        members.clear();
    }

    public Team getTeamById(String teamId) {
        // An empty id returns null without starting a query.
        if (TextUtils.isEmpty(teamId)) {
            return null;
        }
        Team team = teams.get(teamId);
        if (team == null) {
            // 缓存里没有时去取；取到后放进缓存并通知群资料变更
            fetchTeamById(teamId, null);
            team = teams.get(teamId);
        }
        return team;
    }

    public void fetchTeamById(final String teamId, final TeamProvider.TeamResultCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team result, Throwable exception) {
                // The result is cached and announced whenever it is non-null, whatever the code;
                // the callback always receives the raw code and exception.
                if (result != null) {
                    teams.put(teamId, result);
                    NimUIKitImpl.getTeamChangedObservable().notifyTeamDataUpdate(Collections.singletonList(result));
                }
                if (callback != null) {
                    callback.onResult(code, result, exception);
                }
            }
        });
    }

    public TeamMember getTeamMember(String teamId, String account) {
        if (TextUtils.isEmpty(teamId) || TextUtils.isEmpty(account)) {
            return null;
        }
        Map<String, TeamMember> map = members.get(teamId);
        TeamMember member = map != null ? map.get(account) : null;
        if (member == null) {
            // On a cache miss, TeamService's queryTeamMemberBlock call returns the member
            // directly, with no callback.
            member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, account);
            if (member != null) {
                putMember(member);
            }
        }
        return member;
    }

    public List<TeamMember> getTeamMemberList(String teamId) {
        // The team id must be non-null, because ConcurrentHashMap.get(null) throws.
        Map<String, TeamMember> map = members.get(teamId);
        if (map == null) {
            // 缓存里没有时去取，如 getTeamById
            fetchTeamMemberList(teamId, null);
            map = members.get(teamId);
        }
        if (map == null) {
            return new ArrayList<>();
        }
        // Returns a copy, so the caller can change it freely; it comes back empty when no list is
        // cached.
        return new ArrayList<>(map.values());
    }

    public void fetchTeamMemberList(final String teamId, final SimpleCallback<List<TeamMember>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                // Success needs both code 200 and a non-null list.
                boolean success = code == 200 && result != null;
                if (success) {
                    Map<String, TeamMember> map = new ConcurrentHashMap<>();
                    for (TeamMember m : result) {
                        map.put(m.getAccount(), m);
                    }
                    // Replaces the team's whole map, so accounts missing from the new list are
                    // dropped.
                    members.put(teamId, map);
                    NimUIKitImpl.getTeamChangedObservable().notifyTeamMemberDataUpdate(result);
                }
                if (callback != null) {
                    callback.onResult(success, result, code);
                }
            }
        });
    }

    /** Into a team's list only once it has been fetched whole, so that a list in the cache is the whole team. */
    private void putMember(TeamMember m) {
        Map<String, TeamMember> map = members.get(m.getTid());
        if (map != null) {
            map.put(m.getAccount(), m);
        }
    }
}
