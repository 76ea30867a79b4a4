// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomData implements java.io.Serializable {
    private final String roomId;
    private String nick;
    private String avatar;
    private String tags;
    private String notifyTargetTags;
    private int loginAuthType;
    private ChatRoomAuthProvider authProvider;

    /** Gives the token for a dynamic-token login into the room. */
    public interface ChatRoomAuthProvider {
        String getToken(String account, String roomId);
    }

    public EnterChatRoomData(String roomId) { this.roomId = roomId; }
    public String getRoomId() { return roomId; }
    public void setNick(String nick) { this.nick = nick; }
    public String getNick() { return nick; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getAvatar() { return avatar; }
    public void setTags(String tags) { this.tags = tags; }
    public String getTags() { return tags; }
    public void setNotifyTargetTags(String notifyTargetTags) { this.notifyTargetTags = notifyTargetTags; }
    public void setLoginAuthType(int loginAuthType) { this.loginAuthType = loginAuthType; }
    public void setChatRoomAuthProvider(ChatRoomAuthProvider provider) { this.authProvider = provider; }
    /** Independent mode enters without an IM login; the stand-in has only the IM-login mode. */
    public boolean isIndependentMode() { return false; }
}
