// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomTagsInfo implements java.io.Serializable {
    private String tags;

    public void setTags(String tags) { this.tags = tags; }
    public String getTags() { return tags; }
}
