// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.NotificationType;
import java.util.ArrayList;

public class ChatRoomRecallAttachment extends ChatRoomNotificationAttachment {
    private final String msgUuid;

    public ChatRoomRecallAttachment(String operator, String operatorNick, String msgUuid) {
        super(NotificationType.ChatRoomRecall, operator, operatorNick, new ArrayList<>(), new ArrayList<>());
        this.msgUuid = msgUuid;
    }
    public String getMsgUuid() { return msgUuid; }
}
