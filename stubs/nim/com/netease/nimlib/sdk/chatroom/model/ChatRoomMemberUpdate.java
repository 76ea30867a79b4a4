// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomMemberUpdate implements java.io.Serializable {
    private String nick;
    private boolean needSave;

    public void setNick(String nick) { this.nick = nick; }
    public String getNick() { return nick; }
    public void setNeedSave(boolean needSave) { this.needSave = needSave; }
}
