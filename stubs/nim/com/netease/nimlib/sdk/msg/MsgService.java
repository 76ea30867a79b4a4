// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.DeleteTypeEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.HandleQuickCommentOption;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.msg.model.MsgSearchOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SessionMsgDeleteOption;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;
import com.netease.nimlib.sdk.msg.model.ThreadTalkHistory;
import com.netease.nimlib.sdk.nos.NosService;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Messages of the signed-in account, answered from the stand-in's in-memory store. */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    static MsgAttachmentParser parser;
    private final Map<String, ArrayList<QuickCommentOption>> quickComments = new HashMap<>();
    private final Map<String, StickTopSessionInfo> stickTop = new LinkedHashMap<>();
    private final Map<String, Long> roamTags = new HashMap<>();

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) { MsgService.parser = parser; }

    /** Uploads a file attachment (a copy on this machine), stores the message and delivers it through the server. */
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        // Finishes the upload and the delivery before it returns, so the future is already settled
        // when the caller gets it. In the real SDK the send runs asynchronously, and the future's
        // callback fires later.
        String me = NimServer.account();
        if (me == null) {
            msg.setStatus(MsgStatusEnum.fail);
            NimServer.emit("msgStatus", msg);
            return NimFuture.failed(ResponseCode.RES_EXCEPTION);
        }
        msg.setFromAccount(me);
        msg.setStatus(MsgStatusEnum.sending);
        if (!resend || NimServer.find(msg.getUuid()) == null) NimServer.keepLocal(msg);
        NimServer.emit("msgStatus", msg);
        if (msg.getAttachment() instanceof FileAttachment) {
            FileAttachment a = (FileAttachment) msg.getAttachment();
            if (a.getUrl() == null && a.getPath() != null) {
                msg.setAttachStatus(AttachStatusEnum.transferring);
                String url = NosService.store(new File(a.getPath()));
                if (url == null) {
                    msg.setAttachStatus(AttachStatusEnum.fail);
                    msg.setStatus(MsgStatusEnum.fail);
                    NimServer.emit("msgStatus", msg);
                    return NimFuture.failed(ResponseCode.RES_EXCEPTION);
                }
                a.setUrl(url);
            }
            msg.setAttachStatus(AttachStatusEnum.transferred);
        }
        int code = NimServer.deliver(msg);
        msg.setStatus(code == ResponseCode.RES_SUCCESS ? MsgStatusEnum.success : MsgStatusEnum.fail);
        NimServer.emit("msgStatus", msg);
        return code == ResponseCode.RES_SUCCESS ? NimFuture.ok(null) : NimFuture.failed(code);
    }

    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        return saveMessageToLocalEx(msg, notify, msg.getTime());
    }

    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time) {
        if (NimServer.account() == null) return NimFuture.failed(ResponseCode.RES_EXCEPTION);
        msg.setTime(time);
        if (msg.getFromAccount() == null) msg.setFromAccount(NimServer.account());
        NimServer.keepLocal(msg);
        if (notify) NimServer.emit("receiveMessage", Collections.singletonList(msg));
        return NimFuture.ok(null);
    }

    public void updateIMMessage(IMMessage msg) {
        IMMessage stored = NimServer.find(msg.getUuid());
        if (stored != null && stored != msg) {
            stored.setLocalExtension(msg.getLocalExtension());
            stored.setRemoteExtension(msg.getRemoteExtension());
            stored.setContent(msg.getContent());
            stored.setStatus(msg.getStatus());
            stored.setAttachStatus(msg.getAttachStatus());
            stored.setAttachment(msg.getAttachment());
        }
    }

    public void updateIMMessageStatus(IMMessage msg) {
        IMMessage stored = NimServer.find(msg.getUuid());
        if (stored != null && stored != msg) {
            stored.setStatus(msg.getStatus());
            stored.setAttachStatus(msg.getAttachStatus());
        }
    }

    // ---- history

    /** Messages of the anchor's session on one side of it (time 0 = from the newest / from the start), nearest first. */
    private static List<IMMessage> around(IMMessage anchor, QueryDirectionEnum direction, long bound, int limit, MsgTypeEnum[] types) {
        List<IMMessage> all = NimServer.session(anchor.getSessionId(), anchor.getSessionType());
        List<MsgTypeEnum> only = types == null ? null : Arrays.asList(types);
        List<IMMessage> out = new ArrayList<>();
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        long t = anchor.getTime() == 0 && old ? Long.MAX_VALUE : anchor.getTime();
        for (IMMessage m : all) {
            if (m.isTheSame(anchor) || (only != null && !only.contains(m.getMsgType()))) continue;
            if (old ? m.getTime() <= t && (bound <= 0 || m.getTime() >= bound)
                    : m.getTime() >= t && (bound <= 0 || m.getTime() <= bound)) out.add(m);
        }
        if (old) Collections.reverse(out);
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return NimFuture.okLater(queryMessageListExBlock(anchor, direction, limit, asc));
    }

    public List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<IMMessage> out = around(anchor, direction, 0, limit, null);
        Collections.sort(out, (a, b) -> asc ? Long.compare(a.getTime(), b.getTime()) : Long.compare(b.getTime(), a.getTime()));
        return out;
    }

    /** The in-memory server keeps the same history as this device, so "cloud" history answers from it. */
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        // The persist flag is ignored here and in the other pull methods. In the real SDK it
        // decides whether the pulled messages are saved to the local database. Here the pulled
        // messages already are that store.
        return NimFuture.okLater(around(anchor, QueryDirectionEnum.QUERY_OLD, 0, limit, null));
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, boolean persist) {
        return NimFuture.okLater(around(anchor, direction, toTime, limit, null));
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, MsgTypeEnum[] types) {
        return pullMessageHistoryExType(anchor, toTime, limit, direction, types, false);
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, MsgTypeEnum[] types, boolean persist) {
        return NimFuture.ok(around(anchor, direction, toTime, limit, types));
    }

    public InvocationFuture<List<IMMessage>> pullHistoryById(List<MessageKey> keys, boolean persist) {
        List<String> uuids = new ArrayList<>();
        for (MessageKey k : keys) uuids.add(k.getUuid());
        return NimFuture.ok(queryMessageListByUuidBlock(uuids));
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> out = new ArrayList<>();
        for (String u : uuids) { IMMessage m = NimServer.find(u); if (m != null) out.add(m); }
        return out;
    }

    public List<IMMessage> queryMessageListByServerIdBlock(List<String> serverIds) {
        List<IMMessage> out = new ArrayList<>();
        for (IMMessage m : NimServer.store()) if (serverIds.contains(String.valueOf(m.getServerId()))) out.add(m);
        return out;
    }

    public IMMessage queryLastMessage(String account, SessionTypeEnum type) {
        List<IMMessage> s = NimServer.session(account, type);
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    public InvocationFuture<List<IMMessage>> searchAllMessage(MsgSearchOption option) {
        List<IMMessage> out = new ArrayList<>();
        String q = option.getSearchContent();
        for (IMMessage m : NimServer.store())
            if (q != null && m.getContent() != null && m.getContent().contains(q)) out.add(m);
        Collections.sort(out, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return NimFuture.ok(out.size() > option.getLimit() ? new ArrayList<>(out.subList(0, option.getLimit())) : out);
    }

    public InvocationFuture<ThreadTalkHistory> queryThreadTalkHistory(IMMessage anchor, long fromTime, long toTime, int limit, QueryDirectionEnum direction, boolean persist) {
        String root = anchor.isThread() ? anchor.getUuid() : anchor.getThreadOption().getThreadMsgIdClient();
        List<IMMessage> replies = new ArrayList<>();
        for (IMMessage m : NimServer.session(anchor.getSessionId(), anchor.getSessionType()))
            if (!m.isTheSame(anchor) && root.equals(m.getThreadOption().getThreadMsgIdClient()) && m.getTime() >= fromTime && (toTime <= 0 || m.getTime() <= toTime)) replies.add(m);
        if (direction == QueryDirectionEnum.QUERY_OLD) Collections.reverse(replies);
        if (replies.size() > limit) replies = new ArrayList<>(replies.subList(0, limit));
        IMMessage thread = NimServer.find(root);
        return NimFuture.ok(new ThreadTalkHistory(thread, replies, thread == null ? 0 : thread.getTime()));
    }

    public int queryReplyCountInThreadTalkBlock(IMMessage msg) {
        int n = 0;
        for (IMMessage m : NimServer.session(msg.getSessionId(), msg.getSessionType()))
            if (msg.getUuid().equals(m.getThreadOption().getThreadMsgIdClient())) n++;
        return n;
    }

    public InvocationFuture<Long> queryRoamMsgHasMoreTime(String sessionId, SessionTypeEnum type) {
        Long t = roamTags.get(type + "/" + sessionId);
        return NimFuture.ok(t == null ? 0L : t);
    }

    public void updateRoamMsgHasMoreTag(IMMessage tag) { roamTags.put(tag.getSessionType() + "/" + tag.getSessionId(), tag.getTime()); }

    // ---- delete / revoke / receipts

    public void deleteChattingHistory(IMMessage msg) { deleteChattingHistory(msg, false); }

    public void deleteChattingHistory(IMMessage msg, boolean ignore) {
        NimServer.store().remove(NimServer.find(msg.getUuid()));
        NimServer.refreshRecent(msg.getSessionId(), msg.getSessionType());
    }

    public void clearChattingHistory(String account, SessionTypeEnum type) { clearChattingHistory(account, type, false); }

    public void clearChattingHistory(String account, SessionTypeEnum type, boolean ignore) {
        NimServer.store().removeAll(NimServer.session(account, type));
        NimServer.refreshRecent(account, type);
        if (!ignore) NimServer.emit("deleteSessionHistory", Collections.singletonList(new SessionMsgDeleteOption(account, type)));
    }

    /** The server's copy is this device's store, so clearing it clears the local history too. */
    public void clearServerHistory(String sessionId, SessionTypeEnum type) { clearChattingHistory(sessionId, type, true); }

    /**
     * The sync flag is ignored, and local and server history are both cleared. In the real SDK,
     * sync decides whether the deletion is passed on to the account's other devices.
     */
    public void clearServerHistory(String sessionId, SessionTypeEnum type, boolean sync) { clearChattingHistory(sessionId, type, true); }

    public InvocationFuture<Long> deleteMsgSelf(List<IMMessage> msgs, String ext) {
        List<IMMessage> gone = new ArrayList<>();
        for (IMMessage m : msgs) {
            IMMessage s = NimServer.find(m.getUuid());
            if (s != null) { NimServer.store().remove(s); gone.add(s); NimServer.refreshRecent(s.getSessionId(), s.getSessionType()); }
        }
        NimServer.emit("deleteMsgSelfBatch", gone);
        return NimFuture.ok(System.currentTimeMillis());
    }

    /** Takes the message back from every store (sender's and recipients'). */
    public InvocationFuture<Void> revokeMessage(IMMessage msg, String pushContent, Map<String, Object> payload, boolean shouldNotifyBeCount) {
        // The pushContent, payload and shouldNotifyBeCount arguments are ignored, so no push goes
        // out for the revoke. The real SDK uses them for the revoke notice's push text, its push
        // payload and whether the notice counts toward the unread count.
        if (NimServer.find(msg.getUuid()) == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        NimServer.revoke(msg.getUuid());
        NimServer.refreshRecent(msg.getSessionId(), msg.getSessionType());
        NimServer.emit("revokeMessage", new RevokeMsgNotification(msg));
        return NimFuture.ok(null);
    }

    /** Tells the peer this account has read its messages up to msg. */
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage msg) {
        int code = NimServer.receipt(NimServer.account(), sessionId, msg.getTime());
        return code == ResponseCode.RES_SUCCESS ? NimFuture.ok(null) : NimFuture.failed(code);
    }

    // ---- recent contacts

    public InvocationFuture<List<RecentContact>> queryRecentContacts() { return NimFuture.ok(queryRecentContactsBlock()); }

    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> out = new ArrayList<>(NimServer.recents().values());
        Collections.sort(out, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return out;
    }

    public RecentContact queryRecentContact(String id, SessionTypeEnum type) { return NimServer.recent(NimServer.account(), id, type, false); }

    public RecentContact createEmptyRecentContact(String id, SessionTypeEnum type, long tag, long time, boolean saveToDB) {
        NimServer.RecentStore r = NimServer.recent(NimServer.account(), id, type, saveToDB);
        if (r == null) return null;
        r.setTag(tag);
        r.setTime(time);
        return r;
    }

    public void updateRecent(RecentContact recent) {
        NimServer.RecentStore r = NimServer.recent(NimServer.account(), recent.getContactId(), recent.getSessionType(), true);
        if (r != null && r != recent) { r.setTag(recent.getTag()); r.setExtension(recent.getExtension()); }
    }

    public void deleteRecentContact(RecentContact recent) { deleteRecentContact2(recent.getContactId(), recent.getSessionType()); }

    public void deleteRecentContact2(String id, SessionTypeEnum type) {
        RecentContact r = queryRecentContact(id, type);
        NimServer.removeRecent(id, type);
        if (r != null) NimServer.emit("recentContactDeleted", r);
    }

    public InvocationFuture<Void> deleteRecentContact(String id, SessionTypeEnum type, DeleteTypeEnum delete, boolean sendAck) {
        deleteRecentContact2(id, type);
        if (delete != DeleteTypeEnum.LOCAL) clearChattingHistory(id, type, true);
        return NimFuture.ok(null);
    }

    public InvocationFuture<Void> deleteMySession(String[] sessionKeys) {
        for (NimServer.RecentStore r : new ArrayList<>(NimServer.recents().values()))
            for (String k : sessionKeys)
                if (k.endsWith(r.getContactId())) deleteRecentContact2(r.getContactId(), r.getSessionType());
        return NimFuture.ok(null);
    }

    public void clearUnreadCount(String account, SessionTypeEnum type) {
        NimServer.RecentStore r = NimServer.recent(NimServer.account(), account, type, false);
        if (r != null && r.unread > 0) { r.unread = 0; NimServer.emit("recentContact", Collections.singletonList((RecentContact) r)); }
    }

    public void setChattingAccount(String account, SessionTypeEnum type) { NimServer.setChatting(account, type); }

    // ---- stick top

    public InvocationFuture<StickTopSessionInfo> addStickTopSession(String sessionId, SessionTypeEnum type, String ext) {
        StickTopSessionInfo info = new StickTopSessionInfo(sessionId, type, ext, System.currentTimeMillis());
        stickTop.put(type + "/" + sessionId, info);
        NimServer.emit("addStickTop", info);
        return NimFuture.ok(info);
    }

    public InvocationFuture<Void> removeStickTopSession(String sessionId, SessionTypeEnum type, String ext) {
        StickTopSessionInfo info = stickTop.remove(type + "/" + sessionId);
        if (info == null) return NimFuture.failed(ResponseCode.RES_ENONEXIST);
        NimServer.emit("removeStickTop", info);
        return NimFuture.ok(null);
    }

    public List<StickTopSessionInfo> queryStickTopSessionBlock() { return new ArrayList<>(stickTop.values()); }

    // ---- quick comments

    private static MessageKey key(IMMessage m) {
        return new MessageKey(m.getSessionType(), m.getFromAccount(), m.getSessionId(), m.getTime(), m.getServerId(), m.getUuid());
    }

    public InvocationFuture<Long> addQuickComment(IMMessage msg, long replyType, String ext, boolean needPush, boolean needBadge, String pushTitle, String pushContent, Map<String, Object> pushPayload) {
        // The needPush, needBadge, pushTitle, pushContent and pushPayload arguments are ignored,
        // so no push is sent to the message's owner. The real SDK sends one when needPush is true.
        long now = System.currentTimeMillis();
        QuickCommentOption c = new QuickCommentOption(NimServer.account(), replyType, now, ext);
        ArrayList<QuickCommentOption> list = quickComments.get(msg.getUuid());
        if (list == null) quickComments.put(msg.getUuid(), list = new ArrayList<>());
        list.add(c);
        NimServer.emit("addQuickComment", new HandleQuickCommentOption(key(msg), c));
        return NimFuture.ok(now);
    }

    public InvocationFuture<Long> removeQuickComment(IMMessage msg, long replyType, String ext, boolean needPush, boolean needBadge, String pushTitle, String pushContent, Map<String, Object> pushPayload) {
        ArrayList<QuickCommentOption> list = quickComments.get(msg.getUuid());
        if (list != null) for (QuickCommentOption c : new ArrayList<>(list))
            if (c.getReplyType() == replyType && c.getFromAccount().equals(NimServer.account())) {
                list.remove(c);
                NimServer.emit("removeQuickComment", new HandleQuickCommentOption(key(msg), c));
                return NimFuture.ok(System.currentTimeMillis());
            }
        return NimFuture.failed(ResponseCode.RES_ENONEXIST);
    }

    public InvocationFuture<List<QuickCommentOptionWrapper>> queryQuickComment(List<IMMessage> msgs) {
        List<QuickCommentOptionWrapper> out = new ArrayList<>();
        for (IMMessage m : msgs) {
            ArrayList<QuickCommentOption> list = quickComments.get(m.getUuid());
            out.add(new QuickCommentOptionWrapper(key(m), list == null ? new ArrayList<>() : new ArrayList<>(list)));
        }
        return NimFuture.ok(out);
    }

    // ---- attachments

    /** Downloads come from the file URL the upload gave (a file on this machine). */
    public AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        // The thumb flag is ignored, and an attachment that already has a local path returns
        // success without fetching anything. In the real SDK, thumb set to true downloads only the
        // thumbnail of an image or video.
        if (!(msg.getAttachment() instanceof FileAttachment)) return NimFuture.failed(ResponseCode.RES_EPARAM);
        FileAttachment a = (FileAttachment) msg.getAttachment();
        if (a.getPath() != null) return NimFuture.ok(null);
        msg.setAttachStatus(AttachStatusEnum.transferring);
        boolean ok = a.getUrl() != null && NosService.fetch(a.getUrl(), a.getPathForSave() != null ? a.getPathForSave()
                : new File(com.netease.nimlib.sdk.NIMClient.storageDir("file"), msg.getUuid()).getPath());
        if (ok && a.getPathForSave() == null) a.setPath(new File(com.netease.nimlib.sdk.NIMClient.storageDir("file"), msg.getUuid()).getPath());
        msg.setAttachStatus(ok ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        NimServer.emit("msgStatus", msg);
        return ok ? NimFuture.ok(null) : NimFuture.unreachable("download of " + a.getUrl());
    }

    public InvocationFuture<Void> cancelUploadAttachment(IMMessage msg) {
        // Always fails with RES_ENONEXIST, because sendMessage here finishes any upload before it
        // returns, so no upload is ever left to cancel. In the real SDK this call cancels an
        // upload still in progress.
        return NimFuture.failed(ResponseCode.RES_ENONEXIST);
    }
}
