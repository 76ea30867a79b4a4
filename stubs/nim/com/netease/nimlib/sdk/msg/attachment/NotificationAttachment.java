// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

/** What a notification message says happened (team changes, chatroom events). */
public class NotificationAttachment implements MsgAttachment {
    private final NotificationType type;

    public NotificationAttachment(NotificationType type) { this.type = type; }

    public NotificationType getType() { return type; }

    @Override public String toJson(boolean send) { return "{\"id\":" + type.getValue() + "}"; }
}
