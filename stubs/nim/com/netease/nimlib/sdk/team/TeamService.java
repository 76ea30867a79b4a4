// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.TeamModels;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Teams and their members as the in-memory server keeps them (NimServer.teams / teamMembers). */
public class TeamService {
    /** Stand-in: creates a team on the in-memory server with its owner as first member (a test's setup). */
    public static Team createTeam(String teamId, String name, String owner) {
        Team t = new Team(teamId, name, owner);
        NimServer.teams.put(teamId, t);
        addMember(teamId, owner, TeamMemberType.Owner);
        return t;
    }

    /** Stand-in: puts an account into a team on the in-memory server. */
    public static void addMember(String teamId, String account, TeamMemberType type) {
        members(teamId).put(account, new TeamModels.Member(teamId, account, type));
        count(teamId);
    }

    private static Team team(String id) { return NimServer.teams.get(id); }

    /** The team observers hear of a changed team, as the SDK's observeTeamUpdate does. */
    private static InvocationFuture<Void> updated(Team t) {
        NimServer.emit("teamUpdate", Collections.singletonList(t));
        return NimFuture.ok(null);
    }

    private static Map<String, TeamMember> members(String teamId) {
        Map<String, TeamMember> m = NimServer.teamMembers.get(teamId);
        if (m == null) NimServer.teamMembers.put(teamId, m = new java.util.LinkedHashMap<>());
        return m;
    }

    private static void remove(String teamId, String account) {
        members(teamId).remove(account);
        count(teamId);
    }

    private static void count(String teamId) {
        Team t = team(teamId);
        if (t != null) TeamModels.count(t, members(teamId).size(), members(teamId).containsKey(NimServer.account()));
    }

    private static List<TeamMember> setType(String teamId, List<String> accounts, TeamMemberType type, boolean emit) {
        List<TeamMember> changed = new ArrayList<>();
        for (String a : accounts) {
            TeamMember m = members(teamId).get(a);
            if (m != null) { TeamModels.type(m, type); changed.add(m); }
        }
        if (emit && !changed.isEmpty()) NimServer.emit("teamMemberUpdate", changed);
        return changed;
    }

    private InvocationFuture<List<TeamMember>> setType(String teamId, List<String> accounts, TeamMemberType type) {
        if (team(teamId) == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        return NimFuture.ok(setType(teamId, accounts, type, true));
    }

    public InvocationFuture<Team> queryTeam(String teamId) {
        Team t = team(teamId);
        return t == null ? NimFuture.failed(ResponseCode.RES_ENONEXIST) : NimFuture.ok(t);
    }

    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        TeamMember m = queryTeamMemberBlock(teamId, account);
        return m == null ? NimFuture.failed(ResponseCode.RES_ENONEXIST) : NimFuture.ok(m);
    }

    public TeamMember queryTeamMemberBlock(String teamId, String account) { return members(teamId).get(account); }

    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        if (team(teamId) == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        return NimFuture.ok(new ArrayList<>(members(teamId).values()));
    }

    /** Answers the accounts that could not be added, as the SDK does (callers read them as failures): none here. */
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        if (team(teamId) == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        for (String a : accounts) addMember(teamId, a, TeamMemberType.Normal);
        return NimFuture.ok(new ArrayList<>());
    }

    public InvocationFuture<Void> removeMember(String teamId, String account) { return removeMembers(teamId, Collections.singletonList(account)); }

    public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
        if (team(teamId) == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        List<TeamMember> removed = new ArrayList<>();
        for (String a : accounts) {
            TeamMember m = members(teamId).get(a);
            if (m != null) removed.add(m);
            remove(teamId, a);
        }
        if (!removed.isEmpty()) NimServer.emit("teamMemberRemove", removed);
        return NimFuture.ok(null);
    }

    public InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts) { return setType(teamId, accounts, TeamMemberType.Manager); }

    public InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts) { return setType(teamId, accounts, TeamMemberType.Normal); }

    public InvocationFuture<List<TeamMember>> transferTeam(String teamId, String account, boolean quit) {
        Team t = team(teamId);
        if (t == null || !members(teamId).containsKey(account)) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        String old = t.getCreator();
        TeamModels.creator(t, account);
        List<TeamMember> changed = new ArrayList<>(setType(teamId, Collections.singletonList(account), TeamMemberType.Owner, false));
        if (quit) { remove(teamId, old); NimServer.emit("teamRemove", t); }
        else { changed.addAll(setType(teamId, Collections.singletonList(old), TeamMemberType.Normal, false)); updated(t); }
        return NimFuture.ok(changed);
    }

    public InvocationFuture<Void> quitTeam(String teamId) {
        if (!members(teamId).containsKey(NimServer.account())) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        remove(teamId, NimServer.account());
        NimServer.emit("teamRemove", team(teamId));
        return NimFuture.ok(null);
    }

    public InvocationFuture<Void> dismissTeam(String teamId) {
        Team t = NimServer.teams.remove(teamId);
        if (t == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        NimServer.teamMembers.remove(teamId);
        NimServer.emit("teamRemove", t);
        return NimFuture.ok(null);
    }

    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        Team t = team(teamId);
        if (t == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        TeamModels.notify(t, notifyType);
        return updated(t);
    }

    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, java.io.Serializable value) {
        Map<TeamFieldEnum, java.io.Serializable> m = new HashMap<>();
        m.put(field, value);
        return updateTeamFields(teamId, m);
    }

    public InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, java.io.Serializable> fields) {
        Team t = team(teamId);
        if (t == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        for (Map.Entry<TeamFieldEnum, java.io.Serializable> e : fields.entrySet()) TeamModels.field(t, e.getKey(), e.getValue());
        return updated(t);
    }

    public InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute) {
        Team t = team(teamId);
        if (t == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        TeamModels.allMute(t, mute);
        return updated(t);
    }

    public InvocationFuture<Void> updateMyMemberExtension(String teamId, Map<String, Object> extension) {
        TeamMember m = queryTeamMemberBlock(teamId, NimServer.account());
        if (m == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        TeamModels.extension(m, extension);
        NimServer.emit("teamMemberUpdate", Collections.singletonList(m));
        return NimFuture.ok(null);
    }

    private final Map<String, java.util.Set<String>> acks = new HashMap<>();

    /** Marks a team message as read by this account; the observers get the new read / unread counts. */
    public void sendTeamMessageReceipt(IMMessage msg) {
        java.util.Set<String> read = acks.get(msg.getUuid());
        if (read == null) acks.put(msg.getUuid(), read = new java.util.HashSet<>());
        read.add(NimServer.account());
        TeamMsgAckInfo info = fetch(msg);
        NimServer.emit("teamMessageReceipt", Collections.singletonList(new TeamMessageReceipt(msg.getUuid(), info.getAckCount(), info.getUnAckCount())));
    }

    private TeamMsgAckInfo fetch(IMMessage msg) {
        java.util.Set<String> read = acks.get(msg.getUuid());
        List<String> ack = new ArrayList<>(), unAck = new ArrayList<>();
        for (String a : members(msg.getSessionId()).keySet())
            if (!a.equals(msg.getFromAccount())) (read != null && read.contains(a) ? ack : unAck).add(a);
        return new TeamMsgAckInfo(msg.getSessionId(), msg.getUuid(), ack, unAck);
    }

    public InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage msg) { return NimFuture.ok(fetch(msg)); }

    /**
     * Does nothing in this stub, unlike the SDK, which fetches the current read counts of these
     * team messages from the server and reports them to the team message receipt observers.
     */
    public void refreshTeamMessageReceipt(List<IMMessage> msgs) {}
}
