/*
 * Dispatches team events to registered team listeners: sync progress, team lifecycle, membership
 * changes and join requests. Each event method first rejects null or empty input with a warning
 * and writes debug logs, plus verbose lines for member lists. It then posts a task to
 * ListenerDispatcher that calls the matching callback on each listener in the static set. No cache
 * or other state is touched. The three sync methods have no precondition, so their order is up to
 * the caller.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.dispatch.ListenerDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.CollectionUtil;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.team.V2NIMTeamListener;
import com.netease.nimlib.sdk.v2.team.model.V2NIMTeam;
import com.netease.nimlib.sdk.v2.team.model.V2NIMTeamJoinActionInfo;
import com.netease.nimlib.sdk.v2.team.model.V2NIMTeamMember;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 类说明：群变更事件通知中心
 */
public class TeamNotificationCenter {
    /**
     * Copy-on-write set shared by all methods: duplicates are kept once, and a dispatch loop walks
     * a snapshot taken when it starts, so listeners may register or unregister during a callback.
     */
    private static final CopyOnWriteArraySet<V2NIMTeamListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMTeamListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMTeamListener listener) {
        return listeners.remove(listener);
    }

    /**
     * 群数据同步开始回调
     */
    public static void notifySyncStarted() {
        // No guard: each call posts one onSyncStarted task even if a sync was already reported as
        // started.
        NimLog.debug("V2NIMTeamNotificationCenter", "onSyncStarted");

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onSyncStarted();
            }
        });
    }

    /**
     * 群数据同步完成回调
     */
    public static void notifySyncFinished() {
        NimLog.debug("V2NIMTeamNotificationCenter", "onSyncFinished");

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onSyncFinished();
            }
        });
    }

    /**
     * 群数据同步失败回调
     */
    public static void notifySyncFailed(V2NIMError error) {
        // The error is not null-checked; listeners may receive null.
        NimLog.debug("V2NIMTeamNotificationCenter", "onSyncFailed, error: " + error);

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onSyncFailed(error);
            }
        });
    }

    /**
     * 群创建回调
     */
    public static void notifyTeamCreated(final V2NIMTeam team) {
        // A null team ends here with a warning and no dispatch; the other single-team methods use
        // the same guard.
        if (team == null) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamCreated, teams is null");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamCreated start, team: " + team);

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamCreated(team);
            }
        });

        // This end line marks only that the task was handed to ListenerDispatcher.post; it says
        // nothing about whether listeners have finished.
        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamCreated end");
    }

    /**
     * 群解散回调
     */
    public static void notifyTeamDismissed(V2NIMTeam team) {
        if (team == null) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamDismissed, teams is null");
            return;
        }

        // As in notifyTeamCreated, start and end bracket only the posting of the task; this start
        // line omits the team.
        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamDismissed start");

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamDismissed(team);
            }
        });

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamDismissed end");
    }

    /**
     * 本人加入新群回调
     */
    public static void notifyTeamJoined(V2NIMTeam team) {
        if (team == null) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamJoined, teams is null");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamJoined start,team: " + team);

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamJoined(team);
            }
        });

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamJoined end");
    }

    /**
     * 本人离开群回调
     */
    public static void notifyTeamLeft(V2NIMTeam team, boolean isKicked) {
        if (team == null) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamLeft, team is null");
            return;
        }

        // Logs the kicked flag alongside the team; unlike the other lifecycle methods there are no
        // start and end lines.
        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamLeft, team: " + team + ", isKicked: " + isKicked);

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamLeft(team, isKicked);
            }
        });
    }

    /**
     * 群信息有更新回调
     */
    public static void notifyTeamInfoUpdated(V2NIMTeam team) {
        if (team == null) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamInfoUpdated, teams is null");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamInfoUpdated start, team: " + team);

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamInfoUpdated(team);
            }
        });

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamInfoUpdated end");
    }

    /**
     * 有新成员加入群回调
     */
    public static void notifyTeamMemberJoined(final List<V2NIMTeamMember> members) {
        // Null and empty lists both return here with a warning, so listeners never get an empty
        // member list.
        if (CollectionUtil.isEmpty(members)) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamMemberJoined, members is empty");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberJoined start");

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberJoined, members.size: " + members.size());
        // One verbose line per member after a debug count line: with two members the log shows
        // size 2 and two member lines.
        for (V2NIMTeamMember member : members) {
            NimLog.verbose("V2NIMTeamNotificationCenter", "onTeamMemberJoined, member = " + member);
        }

        // Written before posting, so this end closes the log block, not the dispatch.
        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberJoined end");

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamMemberJoined(members);
            }
        });
    }

    /**
     * 群成员被踢回调
     */
    public static void notifyTeamMemberKicked(
            final String operateAccountId,
            final List<V2NIMTeamMember> members) {
        // Only the member list is guarded; operateAccountId may be null and is logged and
        // forwarded as is.
        if (CollectionUtil.isEmpty(members)) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamMemberKicked, members is empty");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberKicked start");

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberKicked, operateAccountId: " + operateAccountId + " members.size: " + members.size());
        for (V2NIMTeamMember member : members) {
            NimLog.verbose("V2NIMTeamNotificationCenter", "onTeamMemberKicked, member = " + member);
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberKicked end");

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamMemberKicked(operateAccountId, members);
            }
        });
    }

    /**
     * 群成员离开群回调
     */
    public static void notifyTeamMemberLeft(final List<V2NIMTeamMember> members) {
        // Log text here says Leave while the listener callback is onTeamMemberLeft, so search logs
        // for onTeamMemberLeave.
        if (CollectionUtil.isEmpty(members)) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamMemberLeave, members is empty");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberLeave start");

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberLeave, members.size: " + members.size());
        for (V2NIMTeamMember member : members) {
            NimLog.verbose("V2NIMTeamNotificationCenter", "onTeamMemberLeave, member = " + member);
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberLeave end");

        ListenerDispatcher.post(() -> {
            // The callback receives the same list instance the caller passed.
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamMemberLeft(members);
            }
        });
    }

    /**
     * 群成员信息有更新回调
     */
    public static void notifyTeamMemberInfoUpdated(List<V2NIMTeamMember> members) {
        // Same guard, count, per-member verbose log and post sequence as notifyTeamMemberJoined.
        if (CollectionUtil.isEmpty(members)) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onTeamMemberInfoUpdated, members is empty");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberInfoUpdated start");

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberInfoUpdated, members.size: " + members.size());
        for (V2NIMTeamMember member : members) {
            NimLog.verbose("V2NIMTeamNotificationCenter", "onTeamMemberInfoUpdated, member = " + member);
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onTeamMemberInfoUpdated end");

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onTeamMemberInfoUpdated(members);
            }
        });
    }

    /**
     * 收到入群申请/邀请的被操作信息回调
     */
    public static void notifyReceiveTeamJoinActionInfo(V2NIMTeamJoinActionInfo joinActionInfo) {
        // A null join action info is warned and dropped; non-null info is logged whole through its
        // string form and then posted.
        if (joinActionInfo == null) {
            NimLog.warn("V2NIMTeamNotificationCenter", "onReceiveTeamJoinActionInfo, joinActionInfo is null");
            return;
        }

        NimLog.debug("V2NIMTeamNotificationCenter", "onReceiveTeamJoinActionInfo, joinActionInfo: " + joinActionInfo);

        ListenerDispatcher.post(() -> {
            for (V2NIMTeamListener listener : listeners) {
                listener.onReceiveTeamJoinActionInfo(joinActionInfo);
            }
        });
    }

}
