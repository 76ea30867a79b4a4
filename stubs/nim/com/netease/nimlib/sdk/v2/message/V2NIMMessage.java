// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message;

import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.message.attachment.V2NIMMessageAttachment;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageType;

public class V2NIMMessage extends V2NIMMessageRefer {
    private final V2NIMMessageType messageType;
    private final V2NIMMessageAttachment attachment;

    public V2NIMMessage(String senderId, String conversationId, V2NIMConversationType conversationType, String messageClientId,
                        long createTime, V2NIMMessageType messageType, V2NIMMessageAttachment attachment) {
        super(senderId, conversationId, conversationType, messageClientId, createTime);
        this.messageType = messageType; this.attachment = attachment;
    }
    public V2NIMMessageType getMessageType() { return messageType; }
    public V2NIMMessageAttachment getAttachment() { return attachment; }
}
