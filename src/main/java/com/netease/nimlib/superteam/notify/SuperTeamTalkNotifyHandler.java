/*
 * Processes a super team message pushed by the server: it converts each notification packet into a
 * message, may first pass it through the session batcher, saves it, and applies any team or member
 * change the notification carries to the local database and caches. handle drives the flow. Each
 * notification message goes through onTeamMemberChanged and then handleTeamInfoChange, followed by
 * recent-contact and conversation updates, reports, queued team events and batch dispatch. Team
 * handlers add (team, type) pairs to a list shared with handle, so dismiss, leave and kick events
 * fire only after every message has been applied.
 */
package com.netease.nimlib.superteam.notify;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.biz.RequestDispatcher;
import com.netease.nimlib.biz.TeamTimeUtil;
import com.netease.nimlib.biz.handler.BaseTalkNotifyHandler;
import com.netease.nimlib.biz.handler.session.SessionUpdateDispatcher;
import com.netease.nimlib.biz.request.superteam.SuperMemberListRequest;
import com.netease.nimlib.biz.response.BizResponse;
import com.netease.nimlib.database.DatabaseManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.notifier.SessionNotifier;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.property.NotificationPacket;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageConverter;
import com.netease.nimlib.session.MessageCreator;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionBatcher;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.session.cache.SessionCacheManager;
import com.netease.nimlib.superteam.SuperTeamDBHelper;
import com.netease.nimlib.superteam.SuperTeamHelper;
import com.netease.nimlib.superteam.SuperTeamImpl;
import com.netease.nimlib.superteam.SuperTeamMember;
import com.netease.nimlib.superteam.observer.SuperTeamNotifyConst;
import com.netease.nimlib.superteam.response.SuperTeamEvent;
import com.netease.nimlib.team.TeamInfoParser;
import com.netease.nimlib.v2.conversation.cache.V2ConversationDBHelper;
import com.netease.nimlib.v2.conversation.cache.V2LocalConversationCacheHelper;
import com.netease.nimlib.v2.conversation.model.ConversationItem;
import com.netease.nimlib.v2.conversation.notify.V2NotifyConverter;
import com.netease.nimlib.v2.notification2.LocalConversationNotificationCenter;
import com.netease.nimlib.v2.notification2.TeamNotificationCenter;
import com.netease.nimlib.v2.team.TeamSessionSync;
import com.netease.nimlib.v2.team.converter.TeamConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Super team variant of the talk notify handler; subclasses can override the protected hooks, and
 * getNotifyTag supplies the tag that every TeamSessionSync call in this class receives.
 */
public class SuperTeamTalkNotifyHandler extends BaseTalkNotifyHandler {
    @Override
    public void handle(BizResponse response) {
        // Stays 0 when the response carries no header packet; it is used only as the serial id
        // passed to the report calls.
        long id = 0;
        if (!response.isSuccess()) {
            return;
        }
        if (!checkResponse(response, "SuperTeamTalkNotifyHandler")) {
            return;
        }
        Packet packet = response.getHeader();
        if (packet != null) {
            id = packet.getSerialId();
        }
        int sourceType = response.getSourceType();
        // Monotonic start time that is passed unchanged to both reportReceived and reportFiltered
        // below.
        long startTime = SystemClock.elapsedRealtime();
        // The cast assumes the dispatcher routes only SuperTeamEvent responses here; any other
        // BizResponse type would throw ClassCastException.
        SuperTeamEvent event = (SuperTeamEvent) response;
        List<NotificationPacket> notifications = new ArrayList<>();
        notifications.add(event.getNotification());
        // Defaults to the single pushed packet; when batching applies, it is replaced by the
        // batcher's output, which can be empty.
        List<NotificationPacket> needProcess = notifications;
        SessionBatcher.BatchResult batchResult = null;
        SessionBatcher sessionBatcher = null;
        boolean needSync = false;
        if (SessionBatcher.canBatch(notifications)) {
            sessionBatcher = SessionBatcher.getInstance();
            batchResult = sessionBatcher.batch(notifications, true);
            needProcess = batchResult.getNotifications();
        }
        // When batching leaves nothing to process, only the batch time tag is saved and no session
        // updates are dispatched on this path.
        if (needProcess.isEmpty()) {
            if (batchResult != null) {
                finishSession(batchResult);
            }
            return;
        }
        try {
            List<IMMessageImpl> messageList = new ArrayList<>();
            // packetList and messageList get an entry only together, when conversion succeeds, so
            // index i in one always refers to the same notification in the other; the two index
            // loops below depend on this.
            List<NotificationPacket> packetList = new ArrayList<>();

            for(NotificationPacket notificationPacket : needProcess) {
                IMMessageImpl message = MessageConverter.toMessage(notificationPacket, false, getCurrentAccount());
                if (message == null) {
                    NimLog.error("SuperTeamTalkNotifyHandler toMessage null");
                    continue;
                }
                message.setMessageSource(1);
                messageList.add(message);
                packetList.add(notificationPacket);
            }
            boolean needUpdateConversation;

            if (!messageList.isEmpty()) {
                boolean isFlow = MessageCreator.isFlow(messageList);
                // Formatting splits the messages into messagesToSave and filteredMessages; only
                // the first group is written to the database, and the filtered group is reported
                // separately further down.
                MessageCreator.SyncFormatResult syncFormatResult = MessageCreator.format(messageList, isFlow);
                MsgDBHelper.saveMessages(syncFormatResult.messagesToSave);
                // Receives every packet in needProcess, including any whose conversion returned
                // null and was skipped above.
                MessageCreator.onNotificationsSaved(needProcess);
                List<Pair<SuperTeamImpl, NotificationType>> needNotifyTeamInfoChange = new ArrayList<>();
                for (int i = 0; i < messageList.size(); i++) {
                    IMMessageImpl message = messageList.get(i);
                    NotificationPacket notify = packetList.get(i);
                    // Only notification-type messages change team or member state; other messages
                    // are just handed to the V2 converter.
                    if (message.getMsgType() == MsgTypeEnum.notification) {
                        V2NotifyConverter.onNotificationMessage(packet, notify);
                        NimLog.d("SuperTeamTalkNotifyHandler", "notification message, process team info and user info start,uuid = " + message.getUuid());
                        MessageCreator.processNotification(message);
                        // Member-level changes are applied before the team-level change for the
                        // same message; the boolean returned by handleTeamInfoChange is not used
                        // here.
                        onTeamMemberChanged(message);
                        handleTeamInfoChange(message, needNotifyTeamInfoChange);
                        NimLog.d("SuperTeamTalkNotifyHandler", "notification message, process team info and user info end,uuid = " + message.getUuid());
                    } else {
                        V2NotifyConverter.onMessage(packet, notify);
                    }
                }
                // The flag is reused: it is true here when anything was saved, and it is
                // reassigned below for the filtered messages.
                needUpdateConversation = syncFormatResult.hasMessagesToSave();
                if (needUpdateConversation) {
                    // The session id is the first non-empty value under key 6 among the packets
                    // (see extractSessionId).
                    String tid = extractSessionId(needProcess);
                    for (IMMessageImpl message : syncFormatResult.messagesToSave) {
                        ReportManager.getInstance().reportReceived(message, id, sourceType, startTime, getCurrentAccount());
                    }
                    // The cast assumes messagesToSave is an ArrayList; it would throw
                    // ClassCastException for any other List implementation.
                    SessionInfo sessionInfo = MessageConverter.toSession((ArrayList<IMMessageImpl>)(syncFormatResult.messagesToSave), tid);
                    SessionNotifier.notifyRecentContact(sessionInfo);
                    // The null check guards only the V2 conversation update; notifyRecentContact
                    // above is called even when sessionInfo is null.
                    if (sessionInfo != null && NimConfig.isV2Enabled()) {
                        IMMessageImpl lastUpdateMsg = MsgDBHelper.queryLatestSessionUpdateMessage(sessionInfo.getContactId(), sessionInfo.getSessionType().getValue());
                        ConversationItem conversationItem = V2LocalConversationCacheHelper.getInstance().updateConversation(sessionInfo, lastUpdateMsg);
                        if (conversationItem != null) {
                            // A brand-new session fires a created event, while an existing one
                            // fires a changed event with a one-element list.
                            if (sessionInfo.isNewSession()) {
                                LocalConversationNotificationCenter.notifyConversationCreated(conversationItem);
                            } else {
                                LocalConversationNotificationCenter.notifyConversationChanged(Collections.singletonList(conversationItem));
                            }
                        }
                    }
                }
                // Filtered messages are reported and passed on whether or not any message was
                // saved.
                needUpdateConversation = syncFormatResult.hasFilteredMessages();
                if (needUpdateConversation) {
                    ReportManager.getInstance().reportFiltered(syncFormatResult.filteredMessages, id, sourceType, startTime);
                    MessageCreator.onMessagesFiltered(syncFormatResult.filteredMessages);
                }
                // Team events fire only after all messages have been applied. In this class only
                // handleDismiss, handleLeave and handleKick add pairs, so each pair's type is one
                // of those three.
                if (needNotifyTeamInfoChange.size() > 0) {
                    for (Pair<SuperTeamImpl, NotificationType> needNotify : needNotifyTeamInfoChange) {
                        SuperTeamNotifyConst.notifyTeamUpdate(needNotify.first);
                        if (NimConfig.isV2Enabled()) {
                            if (needNotify.second == NotificationType.SUPER_TEAM_DISMISS) {
                                TeamNotificationCenter.notifyTeamDismissed(TeamConverter.toV2Team(needNotify.first));
                            } else if (needNotify.second == NotificationType.SUPER_TEAM_LEAVE) {
                                // The boolean distinguishes removal: false here for a leave, true
                                // below for a kick.
                                TeamNotificationCenter.notifyTeamLeft(TeamConverter.toV2Team(needNotify.first), false);
                            } else if (needNotify.second == NotificationType.SUPER_TEAM_KICK) {
                                TeamNotificationCenter.notifyTeamLeft(TeamConverter.toV2Team(needNotify.first), true);
                            }
                        }
                    }
                }

                if (batchResult != null) {
                    // Backed by an IdentityHashMap, so contains compares object references rather
                    // than equals; a message counts as saved only if that same instance appears in
                    // messagesToSave.
                    Set<IMMessageImpl> messageSet = Collections.newSetFromMap(new IdentityHashMap<IMMessageImpl, Boolean>());
                    messageSet.addAll(syncFormatResult.messagesToSave);
                    Set<String> notifyUuidList = new HashSet<>();
                    List<NotificationPacket> notifyPacketList = new ArrayList<>();
                    // Collects the uuid and the matching packet of each saved message, using the
                    // shared index to keep the two lists aligned.
                    for (int i = 0; i < messageList.size(); i++) {
                        if(messageSet.contains(messageList.get(i))) {
                            notifyUuidList.add(messageList.get(i).getUuid());
                            notifyPacketList.add(packetList.get(i));
                        }
                    }
                    List<SessionBatcher.SessionUpdate> sessionUpdateList = sessionBatcher.buildUpdates(batchResult, notifyUuidList, notifyPacketList);
                    // Set before dispatching so the finally block does not dispatch and finish the
                    // same batch a second time.
                    needSync = true;
                    SessionUpdateDispatcher.dispatch(sessionUpdateList);
                    finishSession(batchResult);
                }
            } else if (batchResult != null) {
                needSync = true;
                SessionUpdateDispatcher.dispatch(sessionBatcher.buildAllUpdates(batchResult));
                finishSession(batchResult);
            }
        } finally {
            // release the batch when its session updates were not dispatched
            if (batchResult != null && !needSync) {
                SessionUpdateDispatcher.dispatch(sessionBatcher.buildAllUpdates(batchResult));
                finishSession(batchResult);
            }
        }
    }

    /**
     * Stores the batch id as the team batch time tag only when it is positive; a zero or negative
     * id leaves the stored tag untouched.
     */
    private static void finishSession(SessionBatcher.BatchResult batchResult) {
        long batchId = batchResult.getBatchId();
        if (batchId > 0) {
            TeamTimeUtil.saveBatchTimeTag(batchId);
        }
    }

    /**
     * Returns the first non-empty value under key 6. If no packet has one, it returns the last
     * packet's value, which may be null or empty. An empty list gives null.
     */
    protected String extractSessionId(List<NotificationPacket> packets) {
        String sessionId = null;
        for (NotificationPacket notify : packets) {
            sessionId = notify.getString(6);
            if (!TextUtils.isEmpty(sessionId)) {
                break;
            }
        }
        return sessionId;
    }

    protected String getNotifyTag() {
        return SuperTeamNotifyConst.NOTIFY_TAG;
    }

    /**
     * Routes by attachment type. It returns true for a dismiss and for a kick that removes the
     * current account, and false in every other case, including a missing attachment. The cast
     * assumes the attachment is a NotificationAttachment.
     */
    protected boolean handleTeamInfoChange(IMMessageImpl message, List<Pair<SuperTeamImpl, NotificationType>> needNotifyTeamInfoChange) {
        NotificationAttachment attachData = (NotificationAttachment) message.getAttachment();
        if (attachData == null) {
            NimLog.d("SuperTeamTalkNotifyHandler", "handleTeamInfoChange, attachment == null");
            return false;
        }
        NimLog.d("SuperTeamTalkNotifyHandler", "handleTeamInfoChange, attachment type = " + attachData.getType());
        boolean isNeedThrowException = false;
        switch (attachData.getType()) {
            case SUPER_TEAM_INVITE:
            case SUPER_TEAM_APPLY_PASS:
                MemberChangeAttachment attach = (MemberChangeAttachment) message.getAttachment();
                // True when the current account is among the added targets; in that case the
                // parsed team is saved in full with saveTeam, otherwise it is merged with
                // updateTeam.
                boolean needSyncAll = attach.getTargets() != null && attach.getTargets().contains(getCurrentAccount());
                saveTeamInfo(message, needSyncAll);
                break;
            case SUPER_TEAM_KICK:
                return handleKick(message, needNotifyTeamInfoChange);
            case SUPER_TEAM_DISMISS:
                handleDismiss(message, needNotifyTeamInfoChange);
                isNeedThrowException = true;
                break;
            case SUPER_TEAM_UPDATE_T_INFO:
                updateTeamInfo(message);
                break;
            case SUPER_TEAM_LEAVE:
                handleLeave(message, needNotifyTeamInfoChange);
                break;
            case SUPER_TEAM_CHANGE_OWNER:
                handleOwnerChange(message);
                break;
            case SUPER_TEAM_INVITE_ACCEPT:
                handleInviteAccept(message);
                break;
        }
        return isNeedThrowException;
    }

    protected void handleOwnerChange(IMMessageImpl message) {
        // First tries the full team info in the attachment JSON. If parsing fails, it falls back
        // to the stored team with the owner set to the first target, which assumes the target list
        // is non-null and non-empty.
        SuperTeamImpl teamTrans = parseTeamInfo(message, null);
        if (teamTrans == null) {
            SuperTeamImpl team = SuperTeamDBHelper.querySuperTeam(message.getSessionId());
            if (team != null && message.getAttachment() != null) {
                teamTrans = team;
                MemberChangeAttachment attach = (MemberChangeAttachment) message.getAttachment();
                teamTrans.setOwner(attach.getTargets().get(0));
                teamTrans.setUpdateTime(message.getTime());
                teamTrans.setValidFlag(1);
            }
        }
        if (teamTrans != null && message.getAttachment() != null) {
            TeamSessionSync.updateTeam(teamTrans, getNotifyTag(), true);
        }
    }

    /**
     * Each attachment branch below first moves the member time tag to the message time and then
     * applies the member change through TeamSessionSync.
     */
    protected void onTeamMemberChanged(IMMessageImpl message) {
        String sessionId = message.getSessionId();
        long ts = message.getTime();

        if (message.getAttachment() instanceof LeaveTeamAttachment) {
            NimLog.d("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attach = LeaveTeamAttachment");
            SuperTeamDBHelper.updateTeamMemberTimeTag(message.getSessionId(), message.getTime());
            // For a leave, the member who left is the message sender.
            TeamSessionSync.onMemberLeave(sessionId, message.getFromAccount(), getNotifyTag(), true);
            return;
        }
        if (message.getAttachment() instanceof MuteMemberAttachment) {
            NimLog.d("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attach = MuteMemberAttachment");
            MuteMemberAttachment muteMemberAttachment = (MuteMemberAttachment) message.getAttachment();
            SuperTeamDBHelper.updateTeamMemberTimeTag(message.getSessionId(), message.getTime());
            TeamSessionSync.updateMemberMute(sessionId, muteMemberAttachment.getTargets(), muteMemberAttachment.isMute(), getNotifyTag(), true);
            return;
        }
        if (!(message.getAttachment() instanceof MemberChangeAttachment)) {
            NimLog.d("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attach is not instanceof MemberChangeAttachment");
            return;
        }
        SuperTeamDBHelper.updateTeamMemberTimeTag(message.getSessionId(), message.getTime());
        MemberChangeAttachment attachment = (MemberChangeAttachment) message.getAttachment();
        NimLog.d("SuperTeamTalkNotifyHandler", "onTeamMemberChanged, attachment type = " + attachment.getType());
        switch (attachment.getType()) {
            case SUPER_TEAM_INVITE:
            case SUPER_TEAM_APPLY_PASS:
                addMembers(sessionId, ts, attachment, message.getFromAccount());
                return;
            case SUPER_TEAM_KICK:
                removeMembers(sessionId, message.getFromAccount(), attachment.getTargets());
                return;
            case SUPER_TEAM_CHANGE_OWNER:
                // Ownership transfer: the sender is demoted to Normal and the first target is
                // promoted to Owner; either one is skipped if it is not in the local database.
                final List<SuperTeamMember> members = new ArrayList<>();
                SuperTeamMember sourceSuperTeamMember = SuperTeamDBHelper.queryTeamMember(sessionId, message.getFromAccount());
                if (sourceSuperTeamMember != null) {
                    sourceSuperTeamMember.setType(TeamMemberType.Normal);
                    members.add(sourceSuperTeamMember);
                }
                SuperTeamMember targetSuperTeamMember = SuperTeamDBHelper.queryTeamMember(sessionId, attachment.getTargets().get(0));
                if (targetSuperTeamMember != null) {
                    targetSuperTeamMember.setType(TeamMemberType.Owner);
                    members.add(targetSuperTeamMember);
                }
                TeamSessionSync.updateMembers(members, getNotifyTag(), false, true);
                return;
            case SUPER_TEAM_INVITE_ACCEPT:
                // The sender is the account that accepted; the first target, or null when there
                // are no targets, is recorded as the inviter.
                ArrayList<String> accounts = attachment.getTargets();
                String inviteAccount = null;
                if (accounts != null && accounts.size() > 0) {
                    inviteAccount = accounts.get(0);
                }
                addOrUpdateMember(sessionId, ts, message.getFromAccount(), inviteAccount);
                return;
            // These cases break rather than return; either way nothing runs after the switch.
            case SUPER_TEAM_ADD_MANAGER:
                updateMemberType(sessionId, attachment.getTargets(), TeamMemberType.Manager);
                break;
            case SUPER_TEAM_REMOVE_MANAGER:
                updateMemberType(sessionId, attachment.getTargets(), TeamMemberType.Normal);
                break;
        }
    }

    /**
     * Accounts with no stored member row are skipped, and updateMembers is still called when the
     * resulting list is empty.
     */
    private void updateMemberType(String sessionId, List<String> accounts, TeamMemberType type) {
        if (accounts == null) {
            return;
        }
        List<SuperTeamMember> result = new ArrayList<>(accounts.size());
        for (String a : accounts) {
            SuperTeamMember member = SuperTeamDBHelper.queryTeamMember(sessionId, a);
            if (member != null) {
                member.setType(type);
                result.add(member);
            }
        }
        TeamSessionSync.updateMembers(result, getNotifyTag(), false, true);
    }

    /**
     * A stored member that is still in the team is passed on unchanged; a missing member is
     * created, and one that had left is reinitialised with the new join time.
     */
    private void addOrUpdateMember(String sessionId, long ts, String account, String inviteAccount) {
        ArrayList<SuperTeamMember> members = new ArrayList<>();
        SuperTeamMember member = SuperTeamDBHelper.queryTeamMember(sessionId, account);
        if (member == null) {
            member = createTeamMember(sessionId, ts, account, inviteAccount);
        } else if (!member.isInTeam()) {
            member = initTeamMember(member, sessionId, ts, account, inviteAccount);
        }
        members.add(member);
        TeamSessionSync.addMembers(members, getNotifyTag(), ts);
    }

    /**
     * Loads all targets with one query into an account map. For example, with targets [a, b],
     * where a is stored and still in the team and b is unknown, a is kept as is and b is created
     * with the sender as inviter.
     */
    private void addMembers(String tid, long time, MemberChangeAttachment attach, String fromAccount) {
        ArrayList<SuperTeamMember> members = new ArrayList<>();

        final ArrayList<String> targets = attach.getTargets();

        final Map<String, SuperTeamMember> memberMap = new HashMap<>();
        List<SuperTeamMember> memberList = SuperTeamDBHelper.queryMemberByIds(tid, targets);
        for (SuperTeamMember member : memberList) {
            memberMap.put(member.getAccount(), member);
        }

        for (String account : targets) {
            SuperTeamMember target = memberMap.get(account);
            if (target == null) {
                target = createTeamMember(tid, time, account, fromAccount);
            } else if (!target.isInTeam()) {
                target = initTeamMember(target, tid, time, account, fromAccount);
            }
            members.add(target);
        }
        TeamSessionSync.addMembers(members, getNotifyTag(), time);
    }

    /**
     * New member rows get their tid and account here, and all other join fields are set by
     * initTeamMember.
     */
    protected SuperTeamMember createTeamMember(String tid, long ts, String account, String teamInviter) {
        SuperTeamMember member = new SuperTeamMember();
        member.setTid(tid);
        member.setAccount(account);
        return initTeamMember(member, tid, ts, account, teamInviter);
    }

    /**
     * Resets type, in-team flag, join and update time, and inviter to the values of this join
     * event. When the account is the current user, it clears the member time tag and sends a
     * member list request from the stored super team member time tag so the roster is fetched.
     */
    protected SuperTeamMember initTeamMember(SuperTeamMember member, String tid, long ts, String account, String teamInviter) {
        member.setType(TeamMemberType.Normal);
        member.setInTeam(1);
        member.setJoinTime(ts);
        member.setUpdateTime(ts);
        member.setInvitor(teamInviter);
        if (account.equals(getCurrentAccount())) {
            member.setTimeTag(0l);
            NimLog.d("SuperTeamTalkNotifyHandler", "add self to team, start GetSuperMemberListRequest,account = " + account);
            SuperMemberListRequest request = new SuperMemberListRequest();
            request.setTid(tid);
            long time = TeamTimeUtil.getSuperTeamMemberTimeTag(tid);
            request.setTimeTag(time);
            RequestDispatcher.getInstance().send(request);
        }
        return member;
    }

    /**
     * Does nothing when the team is not stored locally. After quitting, it reloads the team so the
     * queued dismiss event carries the post-quit record.
     */
    protected void handleDismiss(IMMessageImpl message, List<Pair<SuperTeamImpl, NotificationType>> needNotifyTeamInfoChange) {
        SuperTeamImpl team = SuperTeamDBHelper.querySuperTeam(message.getSessionId());
        if (team == null) {
            return;
        }

        SuperTeamHelper.quitTeam(team.getId(), true);
        SessionCacheManager.getInstance().removeSession(message.getSessionId(), SessionTypeEnum.SUPER_TEAM);

        SuperTeamImpl teamAfterQuit = SuperTeamDBHelper.querySuperTeam(team.getId());
        if (needNotifyTeamInfoChange != null) {
            needNotifyTeamInfoChange.add(new Pair<SuperTeamImpl, NotificationType>(teamAfterQuit, NotificationType.SUPER_TEAM_DISMISS));
        }

    }

    /**
     * Reads data.tinfo from the attachment JSON; any parse or save exception is logged and
     * swallowed, so a malformed attachment changes nothing.
     */
    protected void saveTeamInfo(IMMessageImpl message, boolean needSyncAll) {
        String msg = message.getAttachStr(false);
        try {
            JSONObject obj = new JSONObject(msg);
            JSONObject data = obj.getJSONObject("data");
            JSONObject superTeamJson = data.getJSONObject("tinfo");
            Map<String, Object> fields = SuperTeamHelper.parseFields(superTeamJson);
            SuperTeamImpl temp = SuperTeamImpl.fromFields(fields);
            temp.setValidFlag(1);
            temp.setUpdateTime(message.getTime());
            if(needSyncAll) {
                TeamSessionSync.saveTeam(temp, getNotifyTag(), true);
            } else {
                TeamSessionSync.updateTeam(temp, getNotifyTag(), true);
            }
            V2ConversationDBHelper.getInstance().completeDataBySuperTeam(temp, false);
        } catch (Exception e) {
            NimLog.d("team", "save team info by notify error: " + e.getMessage());
        }
    }

    /**
     * Lowers the member count by the number of targets, for example 10 members and 2 targets gives
     * 8. If the current account is among the targets, it quits the team, drops the session, queues
     * a kick event and returns true.
     */
    protected boolean handleKick(IMMessageImpl message, List<Pair<SuperTeamImpl, NotificationType>> needNotifyTeamInfoChange) {
        boolean isMe = false;
        String sessionId = message.getSessionId();
        MemberChangeAttachment attachment = (MemberChangeAttachment) message.getAttachment();
        final List<String> targets = attachment.getTargets();
        for (final String account : targets) {
            if (account.equals(getCurrentAccount())) {
                isMe = true;
                break;
            }
        }

        if (isMe) {
            SuperTeamHelper.quitTeam(sessionId, false);
            SessionCacheManager.getInstance().removeSession(sessionId, SessionTypeEnum.SUPER_TEAM);

            SuperTeamImpl team = SuperTeamDBHelper.querySuperTeam(sessionId);
            if (team != null) {
                team.setMemberCount(team.getMemberCount() - attachment.getTargets().size());
                team.setUpdateTime(message.getTime());
                TeamSessionSync.updateTeam(team, getNotifyTag(), false);
                if (needNotifyTeamInfoChange != null) {
                    needNotifyTeamInfoChange.add(new Pair<SuperTeamImpl, NotificationType>(team, NotificationType.SUPER_TEAM_KICK));
                }
            }
            return true;
        } else {
            SuperTeamImpl team = SuperTeamDBHelper.querySuperTeam(sessionId);
            if (team != null) {
                team.setMemberCount(team.getMemberCount() - attachment.getTargets().size());
                team.setUpdateTime(message.getTime());
                TeamSessionSync.updateTeam(team, getNotifyTag(), true);
            }
        }
        return false;
    }

    /**
     * Only the fields parsed from data.tinfo are passed on, as a partial update of the stored
     * team; parse failures are logged and ignored.
     */
    protected void updateTeamInfo(IMMessageImpl message) {
        String msg = message.getAttachStr(false);
        try {
            JSONObject obj = new JSONObject(msg);
            JSONObject data = obj.getJSONObject("data");
            JSONObject superTeamJson = data.getJSONObject("tinfo");
            Map<String, Object> fields = SuperTeamHelper.parseFields(superTeamJson);
            TeamSessionSync.updateTeamFields(message.getSessionId(), fields, getNotifyTag(), true);
        } catch (Exception e) {
            NimLog.d("team", "update team info by notify error: " + e.getMessage());
        }
    }

    /**
     * Returns null on any parse failure, which callers treat as a signal to fall back to the
     * stored team; ownerId is forwarded as given, and both callers pass null.
     */
    private SuperTeamImpl parseTeamInfo(IMMessageImpl message, String ownerId) {
        String msg = message.getAttachStr(false);
        try {
            JSONObject obj = new JSONObject(msg);
            JSONObject data = obj.getJSONObject("data");
            JSONObject teamJsonObject = data.getJSONObject("tinfo");
            return SuperTeamHelper.buildTeam(message.getSessionId(), TeamInfoParser.parse(teamJsonObject), ownerId, false);
        } catch (Exception e) {
            NimLog.d("team", "update team info by notify error: " + e.getMessage());
        }
        return null;
    }

    /**
     * If the attachment holds no team info, the stored team is used with its member count lowered
     * by one, for example 5 to 4. A leave by the current account tears the team down locally and
     * queues a leave event.
     */
    protected void handleLeave(IMMessageImpl message, List<Pair<SuperTeamImpl, NotificationType>> needNotifyTeamInfoChange) {
        SuperTeamImpl teamTrans = parseTeamInfo(message, null);
        String sessionId = message.getSessionId();

        if (teamTrans == null) {
            SuperTeamImpl team = SuperTeamDBHelper.querySuperTeam(sessionId);
            if (team != null) {
                int count = team.getMemberCount() - 1;
                team.setMemberCount(count);
                team.setUpdateTime(message.getTime());
                teamTrans = team;
            }
        }

        if (teamTrans != null) {
            if (message.getFromAccount().equals(getCurrentAccount())) {
                SuperTeamHelper.leaveTeam(teamTrans, getNotifyTag());
                SessionCacheManager.getInstance().removeSession(sessionId, SessionTypeEnum.SUPER_TEAM);
                SuperTeamHelper.quitTeam(teamTrans.getId(), false);

                SuperTeamImpl leaveTeam = SuperTeamDBHelper.querySuperTeam(teamTrans.getId());
                if (needNotifyTeamInfoChange != null) {
                    needNotifyTeamInfoChange.add(new Pair<SuperTeamImpl, NotificationType>(leaveTeam, NotificationType.SUPER_TEAM_LEAVE));
                }

            } else {
                TeamSessionSync.updateTeam(teamTrans, getNotifyTag(), true);
                // The super team session cache entry is removed even when another member leaves.
                SessionCacheManager.getInstance().removeSession(sessionId, SessionTypeEnum.SUPER_TEAM);
            }
        }
    }

    protected void removeMembers(String sessionId, String fromAccount, ArrayList<String> accounts) {
        TeamSessionSync.removeMembers(sessionId, fromAccount, accounts, getNotifyTag(), true);
    }

    /**
     * When the current account accepted, the full team info in the attachment is saved. Otherwise
     * the stored team's member count is raised by one, for example 7 to 8.
     */
    protected void handleInviteAccept(IMMessageImpl message) {
        if(message.getFromAccount().equals(getCurrentAccount())) {
            saveTeamInfo(message, true);
        } else {
            SuperTeamImpl team = SuperTeamDBHelper.queryTeam(message.getSessionId(), DatabaseManager.getDatabase());
            if (team != null) {
                int count = team.getMemberCount() + 1;
                team.setMemberCount(count);
                team.setUpdateTime(message.getTime());
                TeamSessionSync.updateTeam(team, getNotifyTag(), true);
            }
        }
    }
}
