// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import java.util.List;

public class TeamServiceObserver {
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) { NimServer.observe("teamUpdate", observer, register); }

    public void observeTeamRemove(Observer<Team> observer, boolean register) { NimServer.observe("teamRemove", observer, register); }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) { NimServer.observe("teamMemberUpdate", observer, register); }

    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) { NimServer.observe("teamMemberRemove", observer, register); }
}
