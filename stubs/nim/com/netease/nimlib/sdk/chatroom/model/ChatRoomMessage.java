// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.List;

/** A message in a chat room (its session id is the room id). */
public class ChatRoomMessage extends IMMessage {
    private List<String> toAccounts;
    private com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension chatRoomMessageExtension;
    private String notifyTargetTags;

    public ChatRoomMessage(String uuid, String roomId, MsgTypeEnum type, String fromAccount, long time) {
        super(uuid, roomId, SessionTypeEnum.ChatRoom, type, fromAccount, time);
    }
    public void setToAccounts(List<String> toAccounts) { this.toAccounts = toAccounts; }
    public List<String> getToAccounts() { return toAccounts; }
    public com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension getChatRoomMessageExtension() { return chatRoomMessageExtension; }
    public void setChatRoomMessageExtension(com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension e) { chatRoomMessageExtension = e; }
    public String getNotifyTargetTags() { return notifyTargetTags; }
    public void setNotifyTargetTags(String notifyTargetTags) { this.notifyTargetTags = notifyTargetTags; }
}
