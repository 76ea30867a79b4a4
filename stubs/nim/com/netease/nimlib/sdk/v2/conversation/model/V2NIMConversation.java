// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.conversation.model;

import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;

public class V2NIMConversation implements java.io.Serializable {
    private final String conversationId;
    private final V2NIMConversationType type;
    private final String name;
    private final int unreadCount;
    private final boolean mute;
    private final V2NIMLastMessage lastMessage;

    public V2NIMConversation(String conversationId, V2NIMConversationType type, String name, int unreadCount, boolean mute, V2NIMLastMessage lastMessage) {
        this.conversationId = conversationId; this.type = type; this.name = name;
        this.unreadCount = unreadCount; this.mute = mute; this.lastMessage = lastMessage;
    }
    public String getConversationId() { return conversationId; }
    public V2NIMConversationType getType() { return type; }
    public String getName() { return name; }
    public int getUnreadCount() { return unreadCount; }
    public boolean isMute() { return mute; }
    public V2NIMLastMessage getLastMessage() { return lastMessage; }
}
