/*
 * Static helpers that read the team and member cache of the NimUIKit team provider. From it they
 * derive display names (the own account shows as "我", then the team nickname, then the user
 * display name), owner and manager checks, join time, and the team's JSON extension. Manager
 * appointment times are kept in that extension under one key: updateTeamManagerExtension writes
 * them through the team service, and beManagerTime reads them back. Lookups use only the cache, so
 * a team or member not yet loaded gives the fallback value (the id, null, false or 0).
 */
package com.netease.nim.uikit.business.team.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 由群资料、群成员资料推出群名、成员显示名与管理权限。
 */
public class TeamHelper {

    /** 群扩展字段里记录成员成为管理员时间的键：{account: 毫秒时间} */
    private static final String KEY_MANAGER_TIME = "beManagerTime";

    /**
     * One Gson instance is shared for reading and writing the extension JSON.
     */
    private static final Gson gson = new Gson();

    public static String getTeamName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        // Falls back to the id when the team isn't cached or has no name, so an unnamed team "123"
        // shows as "123".
        return team == null ? teamId : (TextUtils.isEmpty(team.getName()) ? team.getId() : team.getName());
    }

    /**
     * Never returns null and always returns a new mutable map. Missing or unparsable JSON gives an
     * empty map. In an Object-valued map Gson reads JSON numbers as Double.
     */
    public static Map<String, Object> parseTeamExtension(Team team) {
        if (team == null || TextUtils.isEmpty(team.getExtension())) {
            return new HashMap<>();
        }
        try {
            Map<String, Object> map = gson.fromJson(team.getExtension(), new TypeToken<Map<String, Object>>() {
            }.getType());
            return map != null ? map : new HashMap<>();
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Returns null when the team isn't cached, has no extension, or its JSON doesn't parse into
     * TeamExtension.
     */
    public static TeamExtension getTeamExtension(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null || TextUtils.isEmpty(team.getExtension())) {
            return null;
        }
        try {
            return gson.fromJson(team.getExtension(), TeamExtension.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** 外部群：扩展字段 externalFlag 为 1 */
    public static boolean isExternalTeam(String teamId) {
        TeamExtension extension = getTeamExtension(teamId);
        return extension != null && extension.getExternalFlag() == 1;
    }

    /**
     * Returns null both when the member isn't cached and when the nickname is empty.
     */
    public static String getTeamNick(String teamId, String account) {
        TeamMember member = NimUIKit.getTeamProvider().getTeamMember(teamId, account);
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        return null;
    }

    /** 群里显示的名字：自己显示"我"，其余优先群昵称，再用用户显示名 */
    public static String getTeamMemberDisplayName(String teamId, String account) {
        if (TextUtils.equals(account, NimUIKit.getAccount())) {
            return "我";
        }
        return getDisplayNameWithoutMe(teamId, account);
    }

    public static String getDisplayNameWithoutMe(String teamId, String account) {
        String nick = getTeamNick(teamId, account);
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        return UserInfoHelper.getUserDisplayName(account);
    }

    /** @ 时插入的名字 */
    public static String getAitName(String teamId, String account) {
        return getDisplayNameWithoutMe(teamId, account);
    }

    public static boolean isTeamOwner(String teamId, String account) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        // The creator field decides whenever it is set. The cached member's type is checked for
        // Owner only when that field is empty.
        if (team != null && !TextUtils.isEmpty(team.getCreator())) {
            return TextUtils.equals(team.getCreator(), account);
        }
        TeamMember member = NimUIKit.getTeamProvider().getTeamMember(teamId, account);
        return member != null && member.getType() == TeamMemberType.Owner;
    }

    public static boolean isTeamManager(String teamId, String account) {
        TeamMember member = NimUIKit.getTeamProvider().getTeamMember(teamId, account);
        // True only for the Manager type; an owner doesn't count here, so isTeamOwnerOrManager
        // checks both.
        return member != null && member.getType() == TeamMemberType.Manager;
    }

    public static boolean isTeamOwnerOrManager(String teamId, String account) {
        return isTeamOwner(teamId, account) || isTeamManager(teamId, account);
    }

    /** 自己是否是群主或管理员 */
    public static boolean isEnableManageTeamMySelf(String teamId) {
        return isTeamOwnerOrManager(teamId, NimUIKit.getAccount());
    }

    public static long getJoinTeamTime(String teamId, String account) {
        TeamMember member = NimUIKit.getTeamProvider().getTeamMember(teamId, account);
        // Returns 0 when the member isn't cached.
        return member != null ? member.getJoinTime() : 0;
    }

    /** 成员成为管理员的时间；不是管理员或没有记录时为 0 */
    public static long beManagerTime(String teamId, String account) {
        // A missing team or extension gives an empty map, so the lookup falls through to 0. Gson
        // returns the stored times as Double, so any Number is accepted: 1500.0 becomes 1500L.
        Object times = parseTeamExtension(NimUIKit.getTeamProvider().getTeamById(teamId)).get(KEY_MANAGER_TIME);
        if (times instanceof Map) {
            Object time = ((Map<?, ?>) times).get(account);
            if (time instanceof Number) {
                return ((Number) time).longValue();
            }
        }
        return 0;
    }

    public static void updateTeamManagerExtension(String teamId, String account, boolean add) {
        updateTeamManagerExtension(teamId, Collections.singletonList(account), add);
    }

    /** 增删管理员后，把各自成为管理员的时间写入群扩展字段 */
    public static void updateTeamManagerExtension(String teamId, List<String> accounts, boolean add) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null) {
            return;
        }
        Map<String, Object> extension = parseTeamExtension(team);
        // Existing entries are copied into a new String-keyed map, with String.valueOf applied to
        // each key.
        Map<String, Object> times = new HashMap<>();
        Object old = extension.get(KEY_MANAGER_TIME);
        if (old instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) old).entrySet()) {
                times.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        // Every account in one call gets the same timestamp. Removal just drops the entry, after
        // which beManagerTime returns 0 for that account.
        long now = System.currentTimeMillis();
        for (String account : accounts) {
            if (add) {
                times.put(account, now);
            } else {
                times.remove(account);
            }
        }
        extension.put(KEY_MANAGER_TIME, times);
        // The whole parsed extension is written back, so its other keys are kept beside the
        // updated times.
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Extension, gson.toJson(extension));
    }
}
