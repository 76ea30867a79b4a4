// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

/** Someone in a chat room: guests (and anonymous members) while they are in it, the others kept. */
public class ChatRoomMember implements java.io.Serializable {
    private final String roomId;
    private final String account;
    String nick;
    String avatar;
    MemberType memberType;
    long enterTime;
    long updateTime;
    boolean online = true;

    public ChatRoomMember(String roomId, String account, MemberType memberType) {
        this.roomId = roomId; this.account = account; this.memberType = memberType;
        enterTime = updateTime = System.currentTimeMillis();
    }
    public String getRoomId() { return roomId; }
    public String getAccount() { return account; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; updateTime = System.currentTimeMillis(); }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public MemberType getMemberType() { return memberType; }
    public long getEnterTime() { return enterTime; }
    public long getUpdateTime() { return updateTime; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
}
