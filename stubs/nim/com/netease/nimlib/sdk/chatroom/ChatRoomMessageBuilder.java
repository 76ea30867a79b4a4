// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import java.io.File;

public final class ChatRoomMessageBuilder {
    private ChatRoomMessageBuilder() {}

    private static ChatRoomMessage create(String roomId, MsgTypeEnum type) {
        return new ChatRoomMessage(NimServer.newUuid(), roomId, type, NimServer.account(), System.currentTimeMillis());
    }

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        ChatRoomMessage m = create(roomId, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        return withFile(create(roomId, MsgTypeEnum.image), new ImageAttachment(), file, displayName);
    }

    public static ChatRoomMessage createChatRoomFileMessage(String roomId, File file, String displayName) {
        return withFile(create(roomId, MsgTypeEnum.file), new FileAttachment(), file, displayName);
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        ChatRoomMessage m = create(roomId, MsgTypeEnum.custom);
        m.setAttachment(attachment);
        return m;
    }

    /**
     * This fills in only the path, size and display name, whereas the real SDK's builders also
     * fill in details such as an image's width and height.
     */
    private static ChatRoomMessage withFile(ChatRoomMessage m, FileAttachment a, File file, String displayName) {
        a.setPath(file.getPath());
        a.setSize(file.length());
        a.setDisplayName(displayName);
        m.setAttachment(a);
        return m;
    }
}
