/*
 * Keeps two observer lists, one for team data and one for team members, and delivers change events
 * to them on the main thread. Registration and all notify methods synchronize on the instance.
 * Each notify copies the current list under that lock and posts a task that loops over the copy,
 * so observers added or removed after a notify don't change that delivery, and no list is iterated
 * while it is being modified.
 */
package com.netease.nim.uikit.api.model.team;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 群资料、群成员变更的观察者集合，通知在主线程分发。
 */
public class TeamChangedObservable {

    private final List<TeamDataChangedObserver> teamObservers = new ArrayList<>();
    private final List<TeamMemberDataChangedObserver> memberObservers = new ArrayList<>();
    /**
     * The Handler is bound to the main looper, so callbacks run on the UI thread whatever thread
     * calls notify.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The flag chooses between adding and removing. A null observer is ignored, and a second add
     * of the same observer does nothing, so each observer is called once per event.
     */
    public synchronized void registerTeamDataChangedObserver(TeamDataChangedObserver o, boolean register) {
        if (o == null) {
            return;
        }
        if (register) {
            if (!teamObservers.contains(o)) {
                teamObservers.add(o);
            }
        } else {
            teamObservers.remove(o);
        }
    }

    public synchronized void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver o, boolean register) {
        if (o == null) {
            return;
        }
        if (register) {
            if (!memberObservers.contains(o)) {
                memberObservers.add(o);
            }
        } else {
            memberObservers.remove(o);
        }
    }

    public synchronized void notifyTeamDataUpdate(final List<Team> teams) {
        // The snapshot is taken under the lock because the posted task runs later on the main
        // thread without the lock. Iterating the live list there could collide with a concurrent
        // register call.
        final List<TeamDataChangedObserver> copy = new ArrayList<>(teamObservers);
        uiHandler.post(() -> {
            for (TeamDataChangedObserver o : copy) {
                o.onUpdateTeams(teams);
            }
        });
    }

    public synchronized void notifyTeamDataRemove(final Team team) {
        final List<TeamDataChangedObserver> copy = new ArrayList<>(teamObservers);
        uiHandler.post(() -> {
            for (TeamDataChangedObserver o : copy) {
                o.onRemoveTeam(team);
            }
        });
    }

    /**
     * Same copy-then-post pattern as the team events, for member updates.
     */
    public synchronized void notifyTeamMemberDataUpdate(final List<TeamMember> members) {
        final List<TeamMemberDataChangedObserver> copy = new ArrayList<>(memberObservers);
        uiHandler.post(() -> {
            for (TeamMemberDataChangedObserver o : copy) {
                o.onUpdateTeamMember(members);
            }
        });
    }
}
