// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.conversation.model;

import com.netease.nimlib.sdk.v2.message.V2NIMMessageRefer;
import com.netease.nimlib.sdk.v2.message.attachment.V2NIMMessageAttachment;

public class V2NIMLastMessage implements java.io.Serializable {
    private final V2NIMMessageRefer messageRefer;
    private final V2NIMMessageAttachment attachment;

    public V2NIMLastMessage(V2NIMMessageRefer messageRefer, V2NIMMessageAttachment attachment) { this.messageRefer = messageRefer; this.attachment = attachment; }
    public V2NIMMessageRefer getMessageRefer() { return messageRefer; }
    public V2NIMMessageAttachment getAttachment() { return attachment; }
}
