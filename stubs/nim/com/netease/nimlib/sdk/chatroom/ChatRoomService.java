// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTagsInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.GetMessagesByTagsParam;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.nos.NosService;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Chat rooms in memory: who is in each room (and with which tags), and the room's messages. */
public class ChatRoomService {
    private final Map<String, Map<String, ChatRoomMember>> members = new HashMap<>();
    private final Map<String, List<ChatRoomMessage>> messages = new HashMap<>();
    private final Map<String, String> myTags = new HashMap<>();

    private Map<String, ChatRoomMember> room(String roomId) {
        Map<String, ChatRoomMember> m = members.get(roomId);
        if (m == null) members.put(roomId, m = new LinkedHashMap<>());
        return m;
    }

    private List<ChatRoomMessage> history(String roomId) {
        List<ChatRoomMessage> l = messages.get(roomId);
        if (l == null) messages.put(roomId, l = new ArrayList<>());
        return l;
    }

    /** Enters as the signed-in account (the only mode the stand-in has). */
    public InvocationFuture<Void> enterChatRoom(EnterChatRoomData data) {
        String me = NimServer.account();
        if (me == null) return NimFuture.failed(ResponseCode.RES_EXCEPTION);
        ChatRoomMember m = room(data.getRoomId()).get(me);
        if (m == null) room(data.getRoomId()).put(me, m = new ChatRoomMember(data.getRoomId(), me, MemberType.GUEST));
        m.setNick(data.getNick());
        m.setAvatar(data.getAvatar());
        m.setOnline(true);
        myTags.put(data.getRoomId(), data.getTags());
        NimServer.emit("chatroomStatus", new ChatRoomStatusChangeData(StatusCode.LOGINED, data.getRoomId()));
        return NimFuture.ok(null);
    }

    public void exitChatRoom(String roomId) {
        ChatRoomMember m = room(roomId).get(NimServer.account());
        if (m == null) return;
        if (m.getMemberType() == MemberType.GUEST || m.getMemberType() == MemberType.ANONYMOUS) room(roomId).remove(m.getAccount());
        else m.setOnline(false);
        NimServer.emit("chatroomStatus", new ChatRoomStatusChangeData(StatusCode.UNLOGIN, roomId));
    }

    public InvocationFuture<Void> sendMessage(ChatRoomMessage msg, boolean resend) {
        if (room(msg.getSessionId()).get(NimServer.account()) == null) {
            msg.setStatus(MsgStatusEnum.fail);
            NimServer.emit("chatroomMsgStatus", msg);
            return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        }
        msg.setFromAccount(NimServer.account());
        if (msg.getAttachment() instanceof FileAttachment) {
            FileAttachment a = (FileAttachment) msg.getAttachment();
            if (a.getUrl() == null && a.getPath() != null) a.setUrl(NosService.store(new File(a.getPath())));
            msg.setAttachStatus(a.getUrl() != null ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        }
        msg.setServerId(NimServer.newServerId());
        msg.setStatus(MsgStatusEnum.success);
        if (!history(msg.getSessionId()).contains(msg)) history(msg.getSessionId()).add(msg);
        NimServer.emit("chatroomMsgStatus", msg);
        return NimFuture.ok(null);
    }

    /**
     * The thumb argument is ignored in this stub, which always fetches the whole file into the
     * attachment's path. The SDK instead fetches only a thumbnail of an image or video when thumb
     * is true.
     */
    public AbortableFuture<Void> downloadAttachment(ChatRoomMessage msg, boolean thumb) {
        if (!(msg.getAttachment() instanceof FileAttachment)) return NimFuture.failed(ResponseCode.RES_EPARAM);
        FileAttachment a = (FileAttachment) msg.getAttachment();
        if (a.getPath() != null) return NimFuture.ok(null);
        String path = a.getPathForSave() != null ? a.getPathForSave() : new File(NIMClient.storageDir("file"), msg.getUuid()).getPath();
        if (!NosService.fetch(a.getUrl(), path)) return NimFuture.unreachable("download of " + a.getUrl());
        a.setPath(path);
        msg.setAttachStatus(AttachStatusEnum.transferred);
        NimServer.emit("chatroomMsgStatus", msg);
        return NimFuture.ok(null);
    }

    /**
     * This stub applies only the nick and ignores needNotify and the extension, so nothing is
     * announced to the room. The SDK notifies the room's members of the change when needNotify is
     * true.
     */
    public InvocationFuture<Void> updateMyRoomRole(String roomId, ChatRoomMemberUpdate update, boolean needNotify, Map<String, Object> extension) {
        ChatRoomMember m = room(roomId).get(NimServer.account());
        if (m == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        if (update.getNick() != null) m.setNick(update.getNick());
        return NimFuture.ok(null);
    }

    public InvocationFuture<Void> updateChatRoomTags(String roomId, ChatRoomTagsInfo info) {
        if (room(roomId).get(NimServer.account()) == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        myTags.put(roomId, info.getTags());
        return NimFuture.ok(null);
    }

    /** NORMAL: kept members; ONLINE_NORMAL: those of them in the room; GUEST_*: guests by enter time, from time on. */
    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time, int limit) {
        List<ChatRoomMember> out = new ArrayList<>();
        boolean guest = type == MemberQueryType.GUEST_ASC || type == MemberQueryType.GUEST_DESC;
        for (ChatRoomMember m : room(roomId).values()) {
            boolean isGuest = m.getMemberType() == MemberType.GUEST || m.getMemberType() == MemberType.ANONYMOUS;
            if (guest != isGuest || (type == MemberQueryType.ONLINE_NORMAL && !m.isOnline())) continue;
            if (guest && time > 0 && (type == MemberQueryType.GUEST_DESC ? m.getEnterTime() >= time : m.getEnterTime() <= time)) continue;
            out.add(m);
        }
        Collections.sort(out, (a, b) -> type == MemberQueryType.GUEST_DESC ? Long.compare(b.getEnterTime(), a.getEnterTime()) : Long.compare(a.getEnterTime(), b.getEnterTime()));
        return NimFuture.ok(out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out);
    }

    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
        List<ChatRoomMember> out = new ArrayList<>();
        for (String a : accounts) { ChatRoomMember m = room(roomId).get(a); if (m != null) out.add(m); }
        return NimFuture.ok(out);
    }

    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryExType(String roomId, long startTime, int limit, QueryDirectionEnum direction, MsgTypeEnum[] types) {
        return NimFuture.ok(query(roomId, types == null ? null : Arrays.asList(types),
                direction == QueryDirectionEnum.QUERY_OLD ? 0 : startTime, direction == QueryDirectionEnum.QUERY_OLD ? startTime : 0,
                limit, direction == QueryDirectionEnum.QUERY_OLD));
    }

    /** Messages of the room by time window and type; the stand-in keeps no per-message tags, so tags do not narrow. */
    public InvocationFuture<List<ChatRoomMessage>> getMessagesByTags(GetMessagesByTagsParam p) {
        return NimFuture.ok(query(String.valueOf(p.getRoomId()), p.getTypes(), p.getFromTime() == null ? 0 : p.getFromTime(),
                p.getToTime() == null ? 0 : p.getToTime(), p.getLimit() == null ? 100 : p.getLimit(), p.isReverse()));
    }

    private List<ChatRoomMessage> query(String roomId, List<MsgTypeEnum> types, long from, long to, int limit, boolean newestFirst) {
        List<ChatRoomMessage> out = new ArrayList<>();
        for (ChatRoomMessage m : history(roomId))
            if ((types == null || types.contains(m.getMsgType())) && (from <= 0 || m.getTime() >= from) && (to <= 0 || m.getTime() <= to)) out.add(m);
        if (newestFirst) Collections.reverse(out);
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }
}
