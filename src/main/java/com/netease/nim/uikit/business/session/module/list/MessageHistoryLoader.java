/*
 * Loads older chat messages for the open session when the user pulls to refresh, choosing the
 * query by session kind. For team sessions it first asks the team service for the current user's
 * member record and reads the member's history setting and join time, so the earliest visible
 * message depends on that setting. Other sessions fetch directly from the current anchor. Every
 * success path reverses the batch, enriches it through the helper, updates receipts and time
 * labels, prepends it through the adapter and ends the refresh. Failure or empty results end the
 * refresh with a "no more" header.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.text.TextUtils;

import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AllMemberTeamHelper;
import com.ixtavan.tata.message.vision.util.VisionManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryLoader {

    protected static final String TAG = "MessageLoader-history";

    /**
     * Panel whose item list, adapter and header view this loader both reads (to pick the anchor)
     * and updates (with each loaded batch).
     */
    private final MessageListPanelExBase messageListPanelExBase;

    private final RefreshLayout refreshLayout;

    /**
     * Fallback starting point used only while the panel holds no items; may be null.
     */
    private final IMMessage anchor;

    private final SessionTypeEnum sessionType;

    private final String sessionId;

    private MessageLoaderHelper messageLoaderHelper;

    /**
     * Page size for every history query, read once from the UIKit options when the loader is
     * built.
     */
    private final int messageCountLoadOnce = NimUIKitImpl.getOptions().messageCountLoadOnce;

    public MessageHistoryLoader(MessageListPanelExBase messageListPanelExBase, RefreshLayout refreshLayout,
                                IMMessage anchor) {
        this.messageListPanelExBase = messageListPanelExBase;
        // Helper that issues the SDK history queries and the quick-comment and thread-reply
        // lookups for each loaded batch.
        messageLoaderHelper = new MessageLoaderHelper(messageListPanelExBase);
        this.refreshLayout = refreshLayout;
        this.anchor = anchor;
        sessionType = messageListPanelExBase.container.sessionType;
        sessionId = messageListPanelExBase.container.account;
    }

    /**
     * Picks the message to page backwards from: the first item already shown once the list is
     * non-empty, otherwise the supplied anchor. If that is also null, an empty message for this
     * session with time 0 is built.
     */
    private IMMessage anchor() {
        if (messageListPanelExBase.items.size() == 0) {
            return anchor == null ? MessageBuilder.createEmptyMessage(sessionId, sessionType, 0)
                    : anchor;
        } else {
            return messageListPanelExBase.items.get(0);
        }
    }

    /**
     * Entry point for each pull; only Team and P2P sessions issue a query, so other session types
     * leave the refresh indicator untouched.
     */
    public void pullHistoryMessage() {
        if (sessionType == SessionTypeEnum.Team) {
            if (MessageHelper.isAllMembersTeam(sessionId)) {
                pullAllMemberTeamHistory();
            } else {
                pullTeamMessage();
            }
        } else if (sessionType == SessionTypeEnum.P2P) {
            // When this P2P session matches the one VisionManager tracks, its personal session
            // time bounds the query instead of the unbounded fetch.
            if (TextUtils.equals(sessionId, VisionManager.Companion.getInstance().getSessionId())) {
                long time = VisionManager.Companion.getInstance().getPersonalSetting().getSessionTime();
                pullMessageHistoryEx(new Date(time));
            } else {
                pullMsgInAllLook();
            }
        }
    }

    /**
     * 拉取群消息历史需要特殊处理，需要查询群成员加入时间和群设置的查看历史消息
     */
    private void pullTeamMessage() {
        String teamID = sessionId;
        String teamAccount = NimUIKit.getAccount();
        // Asynchronous; the actual message query starts only inside queryTeamMemberCallback once
        // the member record arrives.
        NIMClient.getService(TeamService.class).queryTeamMember(teamID, teamAccount).setCallback(queryTeamMemberCallback);
        Blog.i(TAG, "pullTeamMessage teamID:" + teamID + " currentAccount:" + teamAccount);
    }

    /**
     * Turns the member record into one of the pull strategies; a failed query or null member ends
     * the refresh without loading anything.
     */
    private RequestCallbackWrapper<TeamMember> queryTeamMemberCallback = new RequestCallbackWrapper<TeamMember>() {

        @Override
        public void onResult(int code, TeamMember result, Throwable exception) {
            Blog.i(TAG, "queryTeamMemberCallback onResult code->" + code);

            if (code == ResponseCode.RES_SUCCESS && result != null) {
                queryTeamMemberSuccess(result);
            } else {
                queryTeamMemberFailed();
            }
        }

        private void queryTeamMemberSuccess(TeamMember result) {
            Map<String, Object> teamMemberExtension = result.getExtension();
            Blog.i(TAG, "queryTeamMemberSuccess teamMemberExtension param in:" + teamMemberExtension);

            // The team-level setting serves only as the fallback when the member's own value
            // cannot be parsed.
            int teamCurrentHistorySetting = getTeamCurrentHistorySetting(sessionId);
            int teamMemberCurrentHistorySetting =
                    getTeamMemberCurrentHistorySetting(teamMemberExtension, teamCurrentHistorySetting);
            // Join time comes back as a string; if the extension lacks "createTime" it is the text
            // "null", which the pull methods then fail to parse.
            String jointTeamTime = getJoinTeamTime(teamMemberExtension);

            if (teamMemberCurrentHistorySetting == Extras.Message_All_Look) {
                pullMsgInAllLook();
            } else if (teamMemberCurrentHistorySetting == Extras.Message_Can_Not_Look) {
                pullMsgNotLook(jointTeamTime);
            } else if (teamMemberCurrentHistorySetting == Extras.Message_Three_Day_Look) {
                pullMsgInThreeDay(jointTeamTime);
            } else {
                //容错：当做全员可看处理
                pullMsgInAllLook();
            }
        }

        private void queryTeamMemberFailed() {
            Blog.i(TAG, "queryTeamMemberFailed");
            pullMsgFinish();
        }
    };


    /**
     * 全员可以查看历史消息
     */
    private void pullMsgInAllLook() {
        // Calling anchor() here only feeds the log line; pullMessageHistory asks for it again.
        Blog.i(TAG, "pullMsgInAllLook anchor time:" + TimeUtil.getTimeFullString(anchor().getTime()));

        pullMessageHistory();
    }

    /**
     * Unbounded backward page from the anchor, used when history visibility is not restricted.
     */
    private void pullMessageHistory() {
        messageLoaderHelper.pullMessageHistory(anchor(), messageCountLoadOnce, pullMessageHistoryCallback);
    }


    /**
     * 拉取从入群时间前3天开始的消息记录
     */
    private void pullMsgInThreeDay(String time) {
        Blog.i(TAG, "pullMsgInThreeDay param in:" + time);

        // Three days in milliseconds, 3 × 86,400,000.
        long threeDayTime = 259200000L; //3天的毫秒数
        Date jointTeamTime;
        Date limitTime;
        // For example a join time of 1,000,000,000,000 gives a lower limit of 999,740,800,000. A
        // time string that does not parse, including "null", makes both dates the current time, so
        // the query is bounded at now.
        try {
            jointTeamTime = new Date(Long.parseLong(time));
            limitTime = new Date(Long.parseLong(time) - threeDayTime);
        } catch (Exception e) {
            jointTeamTime = new Date();
            limitTime = new Date();
            e.printStackTrace();
        }
        pullMessageHistoryEx(limitTime);
        Blog.i(TAG, "pullMsgInThreeDay jointTeamTime:" + TimeUtil.getTimeFullString(jointTeamTime.getTime()) +
                " limitTime:" + TimeUtil.getTimeFullString(limitTime.getTime()));
    }

    /**
     * Like pullMessageHistory but stops at limitTime, so nothing older than that instant is
     * requested.
     */
    private void pullMessageHistoryEx(Date limitTime) {
        messageLoaderHelper.pullMessageHistoryEx(anchor(), limitTime.getTime(), messageCountLoadOnce,
                pullMessageHistoryCallback);
    }

    /**
     * 不能查看历史消息
     */
    private void pullMsgNotLook(String jointTeamTime) {
        Blog.i(TAG, "pullMsgNotLook param in:" + jointTeamTime);
        // With history hidden, the join time itself is the lower bound; an unparseable time ends
        // the load instead of querying.
        try {
            pullMessageHistoryEx(new Date(Long.parseLong(jointTeamTime)));
        } catch (Exception e) {
            pullMsgFinish();
            e.printStackTrace();
        }
    }

    /**
     * Shared by every bounded and unbounded pull; an error code, null list or empty list all count
     * as "no more" and go through pullMsgFinish.
     */
    private final RequestCallbackWrapper<List<IMMessage>> pullMessageHistoryCallback =
            new RequestCallbackWrapper<List<IMMessage>>() {

                // Held on the callback instance but reassigned on every success before use, so no
                // value carries over between pulls.
                boolean needScrollToBottom;

                @Override
                public void onResult(int code, List<IMMessage> messages,
                                              Throwable exception) {
                    Blog.i(TAG, "pullMessageHistoryCallback onResult code->" + code);

                    if (code == ResponseCode.RES_SUCCESS && messages != null && !messages.isEmpty()) {
                        onResultSuccess(messages);
                    } else {
                        onResultFailed();
                    }
                }

                private void onResultSuccess(List<IMMessage> messages) {
                    Blog.i(TAG, "pullMessageHistoryCallback onResultSuccess size:" + messages.size());
                    // Checked before the batch is inserted: an empty panel means this is the first
                    // page, which must end scrolled to the newest message.
                    if (messageListPanelExBase.items.isEmpty()) {
                        // 第一次拉消息需要滚动到底部
                        needScrollToBottom = true;
                        Blog.i(TAG, "pullMessageHistoryCallback needScrollToBottom");
                    } else {
                        needScrollToBottom = false;
                    }
                    // Reversed in place before any further step, so the helper lookups, receipts,
                    // time labels and adapter all see the same reversed order.
                    Collections.reverse(messages);
                    messageLoaderHelper.queryQuickComment(messages);
                    messageLoaderHelper.queryMsgReplyCountInThreadTalk(messages);
                    // Must run before fetchMoreEnd, because it builds its list from the items the
                    // panel held before this batch.
                    refreshReceiptTime(messages);
                    updateShowTime(messages);
                    messageListPanelExBase.getAdapter().fetchMoreEnd(messages, true);
                    refreshLayout.finishRefresh();
                    // Called after the batch has been added; it passes the first element of the
                    // reversed list to the SDK.
                    updateRoamMsgHasMoreTag(messages);
                    if (needScrollToBottom) {
                        messageListPanelExBase.scrollToBottom();
                    }
                }

                private void onResultFailed() {
                    pullMsgFinish();
                }
            };

    /**
     * 全员群的特殊处理
     */
    private void pullAllMemberTeamHistory() {
        // Only these message types are requested for the all-member team, so other types never
        // appear in its history.
        MsgTypeEnum[] msgTypes = new MsgTypeEnum[]{
                MsgTypeEnum.text,
                MsgTypeEnum.image,
                MsgTypeEnum.audio,
                MsgTypeEnum.video,
                MsgTypeEnum.file,
                MsgTypeEnum.custom};

        RequestCallbackWrapper<List<IMMessage>> callback = new RequestCallbackWrapper<List<IMMessage>>() {

            boolean needScrollToBottom;

            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                Blog.i(TAG, "查询全员群云端历史消息 code=" + code);
                // Unlike the shared callback, an empty or failed result here only stops the
                // refresh, without the "no more" header or an empty adapter update.
                if (code == ResponseCode.RES_SUCCESS && result != null && !result.isEmpty()) {
                    Blog.i(TAG, "查询全员群云端历史消息 msg count=" + result.size());
                    // Drops messages already present in the panel before the batch is prepended,
                    // so the same message is not shown twice.
                    List<IMMessage> messages = fetchAllMemberTeamHistoryMessage(result);
                    if (messageListPanelExBase.items.isEmpty()) {
                        // 第一次拉消息需要滚动到底部
                        needScrollToBottom = true;
                        Blog.i(TAG, "pullMessageHistoryCallback needScrollToBottom");
                    } else {
                        needScrollToBottom = false;
                    }
                    Collections.reverse(messages);
                    messageLoaderHelper.queryQuickComment(messages);
                    messageLoaderHelper.queryMsgReplyCountInThreadTalk(messages);
                    refreshReceiptTime(messages);
                    updateShowTime(messages);
                    messageListPanelExBase.getAdapter().fetchMoreEnd(messages, true);
                    refreshLayout.finishRefresh();
                    if (needScrollToBottom) {
                        messageListPanelExBase.scrollToBottom();
                    }
                } else {
                    refreshLayout.finishRefresh();
                }
            }

        };
        // Lower bound 0L sets no time limit, so paging runs back from the anchor using only the
        // type filter.
        messageLoaderHelper.pullMessageHistoryExType(anchor(), 0L, messageCountLoadOnce, msgTypes,
                callback);
    }

    /**
     * Keeps each cloud message for which the helper finds no match in the panel's current message
     * map, preserving the input order.
     */
    private List<IMMessage> fetchAllMemberTeamHistoryMessage(List<IMMessage> allMemberTeamList) {
        List<IMMessage> tmpList = new ArrayList<>();
        HashMap<String, IMMessage> msgMap = messageListPanelExBase.getCurrentMsgMap();
        for (IMMessage msg : allMemberTeamList) {
            // 比对全员群和子频道的消息，过滤已经存在的消息
            if (!AllMemberTeamHelper.getInstance().hasSameMsgInAllMemberTeamSession(msg, msgMap)) {
                tmpList.add(msg);
            }
        }
        return tmpList;
    }


    /**
     * Ends a pull that loaded nothing: the adapter gets an empty batch, the header shows the "no
     * more" text and the refresh indicator stops.
     */
    private void pullMsgFinish() {
        messageListPanelExBase.getAdapter().fetchMoreEnd(new ArrayList<>(), true);
        messageListPanelExBase.refreshHeaderTv.setText(AppConfig.INSTANCE.getApplication().getString(R.string.message_no_more));
        refreshLayout.finishRefresh();
        Blog.i(TAG, "pullMsgFinish");
    }

    /**
     * Skipped in record-only mode or when the panel reports no tag update is wanted; an empty list
     * is ignored.
     */
    private void updateRoamMsgHasMoreTag(List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (!messageListPanelExBase.recordOnly && messageListPanelExBase.getUpdateRoamMsgHasMoreTag()) {
            NIMClient.getService(MsgService.class).updateRoamMsgHasMoreTag(messages.get(0));
            Blog.i(TAG, "msgLoad updateRoamMsgHasMoreTag" + messages.get(0).getTime());
        }
    }


    /**
     * 更新消息的时间显示
     */
    private void updateShowTime(List<IMMessage> messages) {
        // Passes a copy of the batch, so the adapter's time-label pass works on its own list
        // rather than the one just inserted.
        List<IMMessage> addMsgsList = new ArrayList<>(messages);
        messageListPanelExBase.getAdapter().updateShowTimeItem(addMsgsList, true, false);
    }

    /**
     * 刷新阅读回执时间
     */
    private void refreshReceiptTime(List<IMMessage> messages) {
        // A last-read time of 0 triggers a receipt update over the new batch placed ahead of the
        // existing items, i.e. the full list in display order. Any other value skips it.
        if (messageListPanelExBase.getAdapter().getLastReadMsgTime() == 0) {
            List<IMMessage> messageList = new ArrayList<>(messageListPanelExBase.items);
            messageList.addAll(0, messages);
            messageListPanelExBase.updateReceipt(messageList);
        }

    }

    /**
     * Reads "historyMessageSetting" from the team's extension, falling back to Message_All_Look
     * when the team, extension or key is missing or the value fails to parse.
     */
    public int getTeamCurrentHistorySetting(String sessionId) {

        int setting = Extras.Message_All_Look;
        Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        if (team != null) {
            Map<String, Object> extension = TeamHelper.parseTeamExtension(team);
            if (extension != null) {
                Blog.i(TAG, "getTeamCurrentHistorySetting extension:" + extension);
                Object historyObj = extension.get("historyMessageSetting");
                if (historyObj != null) {
                    try {
                        // Parsed as float and then truncated, so a stored "1.0" and a stored "1"
                        // both give 1.
                        setting = (int) Float.parseFloat(historyObj.toString());
                    } catch (Exception e) {
                        Blog.e(TAG, "getTeamCurrentHistorySetting Exception:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        return setting;
    }


    private int getTeamMemberCurrentHistorySetting(Map<String, Object> teamMemberExtension,
                                                   int teamCurrentHistorySetting) {
        int teamMemberCurrentHistorySetting;
        // A missing extension or key means all history is visible, regardless of the team-level
        // setting.
        if (teamMemberExtension != null
                && teamMemberExtension.containsKey("currentHistoryMessageSetting")) {
            String teamMemberCurrentHistorySettingStr =
                    String.valueOf(teamMemberExtension.get("currentHistoryMessageSetting"));
            try {
                // Same float-then-truncate parsing as the team setting, so "2.0" becomes 2.
                teamMemberCurrentHistorySetting = (int) Float.parseFloat(teamMemberCurrentHistorySettingStr);
            } catch (Exception e) {
                //容错:如果解析出现问题，使用群的历史消息设置
                teamMemberCurrentHistorySetting = teamCurrentHistorySetting;
                e.printStackTrace();
                Blog.e(TAG, "queryTeamMemberSuccess parseFloat exception" + e.getMessage());

            }
        } else {
            //容错:如果没有获取到设置，当做全员可看处理
            teamMemberCurrentHistorySetting = Extras.Message_All_Look;
        }
        return teamMemberCurrentHistorySetting;
    }

    private String getJoinTeamTime(Map<String, Object> teamMemberExtension) {
        // Stays empty when the member has no extension.
        String jointTeamTime = "";
        if (teamMemberExtension != null) {
            jointTeamTime = String.valueOf(teamMemberExtension.get("createTime"));
        }
        Blog.i(TAG, "getJoinTeamTime time = " + jointTeamTime);
        return jointTeamTime;
    }

}
