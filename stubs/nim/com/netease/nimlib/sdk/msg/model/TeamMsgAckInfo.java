// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import java.util.List;

/** Who in the team has read a message and who has not. */
public class TeamMsgAckInfo implements java.io.Serializable {
    private final String teamId;
    private final String msgId;
    private final List<String> ackAccountList;
    private final List<String> unAckAccountList;

    public TeamMsgAckInfo(String teamId, String msgId, List<String> ackAccountList, List<String> unAckAccountList) {
        this.teamId = teamId; this.msgId = msgId; this.ackAccountList = ackAccountList; this.unAckAccountList = unAckAccountList;
    }
    public String getTeamId() { return teamId; }
    public String getMsgId() { return msgId; }
    public List<String> getAckAccountList() { return ackAccountList; }
    public List<String> getUnAckAccountList() { return unAckAccountList; }
    public int getAckCount() { return ackAccountList.size(); }
    public int getUnAckCount() { return unAckAccountList.size(); }
}
