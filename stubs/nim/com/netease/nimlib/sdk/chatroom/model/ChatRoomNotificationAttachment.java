// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import java.util.ArrayList;

/** A chat room event (someone came in, left, a message was recalled). */
public class ChatRoomNotificationAttachment extends NotificationAttachment {
    private final String operator;
    private final String operatorNick;
    private final ArrayList<String> targets;
    private final ArrayList<String> targetNicks;

    public ChatRoomNotificationAttachment(NotificationType type, String operator, String operatorNick, ArrayList<String> targets, ArrayList<String> targetNicks) {
        super(type);
        this.operator = operator; this.operatorNick = operatorNick; this.targets = targets; this.targetNicks = targetNicks;
    }
    public String getOperator() { return operator; }
    public String getOperatorNick() { return operatorNick; }
    public ArrayList<String> getTargets() { return targets; }
    public ArrayList<String> getTargetNicks() { return targetNicks; }
}
