// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import java.util.List;

public class ChatRoomServiceObserver {
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> o, boolean register) { NimServer.observe("chatroomReceive", o, register); }
    public void observeMsgStatus(Observer<ChatRoomMessage> o, boolean register) { NimServer.observe("chatroomMsgStatus", o, register); }
    public void observeAttachmentProgress(Observer<AttachmentProgress> o, boolean register) { NimServer.observe("chatroomAttachmentProgress", o, register); }
    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> o, boolean register) { NimServer.observe("chatroomStatus", o, register); }
}
