// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined(-1), InviteMember(0), KickMember(1), LeaveTeam(2), UpdateTeam(3), DismissTeam(4), PassTeamApply(5), TransferOwner(6), AddTeamManager(7), RemoveTeamManager(8), AcceptInvite(9), MuteTeamMember(10), ChatRoomMemberIn(301), ChatRoomMemberExit(302), ChatRoomRecall(322), SUPER_TEAM_KICK(402), SUPER_TEAM_LEAVE(403), SUPER_TEAM_DISMISS(405);

    private final int value;
    NotificationType(int value) { this.value = value; }
    public int getValue() { return value; }

    public static NotificationType typeOfValue(int value) {
        for (NotificationType e : values()) if (e.value == value) return e;
        return undefined;
    }
}
