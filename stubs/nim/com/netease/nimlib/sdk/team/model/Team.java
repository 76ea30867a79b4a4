// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;

/**
 * The NetEase SDK declares Team as an interface; this stub is a class, and fields the constructor
 * leaves unset read as null, 0 or false.
 */
public class Team implements java.io.Serializable {
    String id;
    String name;
    String icon;
    String creator;
    String announcement;
    String introduce;
    String extServer;
    String extension;
    int memberCount;
    boolean myTeam;
    boolean allMute;
    TeamMessageNotifyTypeEnum messageNotifyType = TeamMessageNotifyTypeEnum.All;
    TeamUpdateModeEnum teamUpdateMode = TeamUpdateModeEnum.Manager;
    TeamInviteModeEnum teamInviteMode = TeamInviteModeEnum.Manager;

    public Team(String id, String name, String creator) { this.id = id; this.name = name; this.creator = creator; }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getIcon() { return icon; }
    public String getCreator() { return creator; }
    public String getAnnouncement() { return announcement; }
    public String getIntroduce() { return introduce; }
    public String getExtServer() { return extServer; }
    public void setExtServer(String extServer) { this.extServer = extServer; }
    public String getExtension() { return extension; }
    public int getMemberCount() { return memberCount; }
    public boolean isMyTeam() { return myTeam; }
    public boolean isAllMute() { return allMute; }
    public TeamMessageNotifyTypeEnum getMessageNotifyType() { return messageNotifyType; }
    public TeamUpdateModeEnum getTeamUpdateMode() { return teamUpdateMode; }
}
