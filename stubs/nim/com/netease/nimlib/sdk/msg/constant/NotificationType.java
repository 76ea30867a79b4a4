// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    KickMember(1), LeaveTeam(2), UpdateTeam(3), DismissTeam(4), TransferOwner(6), RemoveTeamManager(8), ChatRoomMemberIn(301), ChatRoomMemberExit(302), ChatRoomRecall(322), SUPER_TEAM_KICK(402), SUPER_TEAM_LEAVE(403), SUPER_TEAM_DISMISS(405);

    private final int value;
    NotificationType(int value) { this.value = value; }
    public int getValue() { return value; }
}
