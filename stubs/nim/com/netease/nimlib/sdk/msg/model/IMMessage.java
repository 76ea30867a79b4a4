// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** One message as the signed-in account's local store holds it. */
public class IMMessage implements Serializable {
    String uuid;
    long serverId;
    String sessionId;
    SessionTypeEnum sessionType;
    String fromAccount;
    String fromNick;
    int fromClientType = 1;
    MsgTypeEnum msgType = MsgTypeEnum.undef;
    MsgStatusEnum status = MsgStatusEnum.sending;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    String content;
    long time;
    MsgAttachment attachment;
    String attachStr;
    AttachStatusEnum attachStatus = AttachStatusEnum.def;
    CustomMessageConfig config;
    Map<String, Object> remoteExtension;
    Map<String, Object> localExtension;
    String pushContent;
    Map<String, Object> pushPayload;
    MemberPushOption memberPushOption;
    NIMAntiSpamOption antiSpamOption;
    boolean remoteRead;
    boolean msgAck;
    MsgThreadOption threadOption = new MsgThreadOption();
    Boolean checked;
    boolean deleted;

    public IMMessage(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String fromAccount, long time) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.fromAccount = fromAccount;
        this.time = time;
    }

    /** The same message as another account's store holds it (received, unread). */
    public IMMessage copyFor(String owner) {
        IMMessage m = new IMMessage(uuid, sessionType == SessionTypeEnum.P2P ? fromAccount : sessionId, sessionType, msgType, fromAccount, time);
        m.serverId = serverId; m.fromNick = fromNick; m.content = content; m.attachment = attachment;
        m.attachStr = attachStr; m.config = config; m.pushContent = pushContent; m.pushPayload = pushPayload;
        m.remoteExtension = remoteExtension == null ? null : new HashMap<>(remoteExtension);
        m.threadOption = threadOption; m.msgAck = msgAck;
        m.direct = owner.equals(fromAccount) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        m.status = MsgStatusEnum.success;
        m.attachStatus = attachment == null ? AttachStatusEnum.def : AttachStatusEnum.transferred;
        return m;
    }

    public String getUuid() { return uuid; }
    public String getMessageClientId() { return uuid; }
    public boolean isTheSame(IMMessage other) { return other != null && uuid != null && uuid.equals(other.uuid); }
    public long getServerId() { return serverId; }
    public void setServerId(long serverId) { this.serverId = serverId; }
    public String getSessionId() { return sessionId; }
    public SessionTypeEnum getSessionType() { return sessionType; }
    public String getFromAccount() { return fromAccount; }
    public void setFromAccount(String fromAccount) { this.fromAccount = fromAccount; }
    public String getFromNick() { return fromNick; }
    public void setFromNick(String fromNick) { this.fromNick = fromNick; }
    public int getFromClientType() { return fromClientType; }
    public MsgTypeEnum getMsgType() { return msgType; }
    public MsgStatusEnum getStatus() { return status; }
    public void setStatus(MsgStatusEnum status) { this.status = status; }
    public MsgDirectionEnum getDirect() { return direct; }
    public void setDirect(MsgDirectionEnum direct) { this.direct = direct; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public MsgAttachment getAttachment() { return attachment; }
    public void setAttachment(MsgAttachment attachment) { this.attachment = attachment; this.attachStr = null; }
    public String getAttachStr() { return attachStr != null ? attachStr : attachment == null ? null : attachment.toJson(false); }
    public AttachStatusEnum getAttachStatus() { return attachStatus; }
    public void setAttachStatus(AttachStatusEnum attachStatus) { this.attachStatus = attachStatus; }
    public CustomMessageConfig getConfig() { return config; }
    public void setConfig(CustomMessageConfig config) { this.config = config; }
    public Map<String, Object> getRemoteExtension() { return remoteExtension; }
    public void setRemoteExtension(Map<String, Object> remoteExtension) { this.remoteExtension = remoteExtension; }
    public Map<String, Object> getLocalExtension() { return localExtension; }
    public void setLocalExtension(Map<String, Object> localExtension) { this.localExtension = localExtension; }
    public String getPushContent() { return pushContent; }
    public void setPushContent(String pushContent) { this.pushContent = pushContent; }
    public Map<String, Object> getPushPayload() { return pushPayload; }
    public void setPushPayload(Map<String, Object> pushPayload) { this.pushPayload = pushPayload; }
    public MemberPushOption getMemberPushOption() { return memberPushOption; }
    public void setMemberPushOption(MemberPushOption option) { this.memberPushOption = option; }
    public void setNIMAntiSpamOption(NIMAntiSpamOption option) { this.antiSpamOption = option; }
    /**
     * Always returns null in this stub, whereas the SDK returns the anti-spam check result that
     * the server attached to the message.
     */
    public String getYidunAntiSpamRes() { return null; }
    public boolean isRemoteRead() { return remoteRead; }
    public void setRemoteRead(boolean remoteRead) { this.remoteRead = remoteRead; }
    public void setMsgAck() { msgAck = true; }
    public boolean needMsgAck() { return msgAck; }
    /** The team members, other than the sender, who have not sent this message's receipt yet (as TeamService keeps them). */
    public int getTeamMsgUnAckCount() {
        final int[] unAck = {0};
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.team.TeamService.class).fetchTeamMessageReceiptDetail(this)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<TeamMsgAckInfo>() {
                    @Override public void onResult(int code, TeamMsgAckInfo info, Throwable e) { if (info != null) unAck[0] = info.getUnAckCount(); }
                });
        return unAck[0];
    }
    public boolean isThread() { return threadOption.threadMsgIdClient.isEmpty(); }
    public MsgThreadOption getThreadOption() { return threadOption; }
    /** Makes this message a reply to parent, in parent's thread (parent's own thread when it has one). */
    public void setThreadOption(IMMessage parent) {
        MsgThreadOption o = new MsgThreadOption();
        if (parent != null) {
            o.replyMsgFromAccount = parent.fromAccount;
            o.replyMsgIdClient = parent.uuid;
            o.replyMsgIdServer = parent.serverId;
            o.replyMsgTime = parent.time;
            boolean root = parent.isThread();
            o.threadMsgIdClient = root ? parent.uuid : parent.threadOption.threadMsgIdClient;
            o.threadMsgIdServer = root ? parent.serverId : parent.threadOption.threadMsgIdServer;
            o.threadMsgTime = root ? parent.time : parent.threadOption.threadMsgTime;
        }
        threadOption = o;
    }
    public Boolean isChecked() { return checked; }
    public void setChecked(Boolean checked) { this.checked = checked; }
    public boolean isDeleted() { return deleted; }
}
