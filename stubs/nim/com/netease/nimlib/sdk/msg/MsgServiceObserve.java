// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.HandleQuickCommentOption;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SessionMsgDeleteOption;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import java.util.List;

/**
 * The SDK has an interface here, reached through NIMClient.getService, while this stub is a plain
 * class. Each method only passes the observer and the register flag to NimServer under a fixed
 * event name, so an observer hears only what this machine's code posts under that name.
 */
public class MsgServiceObserve {
    public void observeReceiveMessage(Observer<List<IMMessage>> o, boolean register) { NimServer.observe("receiveMessage", o, register); }
    public void observeMsgStatus(Observer<IMMessage> o, boolean register) { NimServer.observe("msgStatus", o, register); }
    public void observeAttachmentProgress(Observer<AttachmentProgress> o, boolean register) { NimServer.observe("attachmentProgress", o, register); }
    public void observeCustomNotification(Observer<CustomNotification> o, boolean register) { NimServer.observe("customNotification", o, register); }
    public void observeRevokeMessage(Observer<RevokeMsgNotification> o, boolean register) { NimServer.observe("revokeMessage", o, register); }
    public void observeRecentContact(Observer<List<RecentContact>> o, boolean register) { NimServer.observe("recentContact", o, register); }
    public void observeRecentContactDeleted(Observer<RecentContact> o, boolean register) { NimServer.observe("recentContactDeleted", o, register); }
    public void observeDeleteMsgSelf(Observer<IMMessage> o, boolean register) { NimServer.observe("deleteMsgSelf", o, register); }
    public void observeDeleteMsgSelfBatch(Observer<List<IMMessage>> o, boolean register) { NimServer.observe("deleteMsgSelfBatch", o, register); }
    public void observeDeleteSessionHistoryMsgs(Observer<List<SessionMsgDeleteOption>> o, boolean register) { NimServer.observe("deleteSessionHistory", o, register); }
    public void observeAddQuickComment(Observer<HandleQuickCommentOption> o, boolean register) { NimServer.observe("addQuickComment", o, register); }
    public void observeRemoveQuickComment(Observer<HandleQuickCommentOption> o, boolean register) { NimServer.observe("removeQuickComment", o, register); }
    public void observeAddStickTopSession(Observer<StickTopSessionInfo> o, boolean register) { NimServer.observe("addStickTop", o, register); }
    public void observeRemoveStickTopSession(Observer<StickTopSessionInfo> o, boolean register) { NimServer.observe("removeStickTop", o, register); }
    public void observeUpdateStickTopSession(Observer<StickTopSessionInfo> o, boolean register) { NimServer.observe("updateStickTop", o, register); }
    public void observeSyncStickTopSession(Observer<List<StickTopSessionInfo>> o, boolean register) { NimServer.observe("syncStickTop", o, register); }
    public void observeMessageReceipt(Observer<List<MessageReceipt>> o, boolean register) { NimServer.observe("messageReceipt", o, register); }
    public void observeTeamMessageReceipt(Observer<List<TeamMessageReceipt>> o, boolean register) { NimServer.observe("teamMessageReceipt", o, register); }
}
