/*
 * Loads a session's message history into the list panel's adapter one page at a time and merges
 * each page with the items already shown. Without an anchor, construction starts a query for older
 * local messages; with an anchor, it loads the newer messages after it. Older pages are checked
 * against the server's roaming time, so a gap in local history stops local fetching and may
 * trigger a remote pull, while newer pages are shown directly. Each page is patched (self-session
 * direction, stuck sending states, card status) before being combined with the current items, and
 * the adapter is told whether paging should end. The firstLoad flag limits duplicate removal,
 * anchor insertion, the unread marker, scrolling and receipts to the first page.
 */
package com.netease.nim.uikit.business.session.module.list;

import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.NetworkUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseFetchLoadAdapter;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.AllMemberTeamHelper;
import com.ixtavan.tata.message.utils.MessageUtils;
import com.ixtavan.tata.message.utils.PicAndTextMsgSendingManager;
import com.netease.nim.demo.session.extension.reactive.ReactiveCardManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetch-more (older messages, top of list) and load-more (newer messages, bottom) both go through
 * loadFromLocal, differing only in query direction.
 */
public class MessageLoader implements BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {

    private static final String TAG = "MessageLoader-local";

    // nim
    private final IMMessage anchor;
    private MessageLoaderHelper messageLoaderHelper;

    // config
    private final int loadMsgCount = NimUIKitImpl.getOptions().messageCountLoadOnce;

    // param
    private QueryDirectionEnum direction = null;
    private boolean firstLoad = true;
    /**
     * While true, loadFromLocal returns at once; the local callback clears it, so scroll-triggered
     * fetches wait for the initial query.
     */
    protected boolean mIsInitFetchingLocal;
    private final MessageListPanelExBase messageListPanelExBase;

    public MessageLoader(MessageListPanelExBase base, IMMessage anchor) {
        Blog.i(TAG, "MessageLoader init");
        this.anchor = anchor;
        messageListPanelExBase = base;
        messageLoaderHelper = new MessageLoaderHelper(base);

        if (anchor == null) {
            loadFromLocal(QueryDirectionEnum.QUERY_OLD);
            // Set after the call on purpose: setting it first would make the initial loadFromLocal
            // hit its own guard and load nothing.
            mIsInitFetchingLocal = true;
        } else {
            loadAnchorContext();
        }
    }

    /**
     * The page is continuous when roamTime is 0 or not later than its oldest message: roamTime
     * 1000 with a first message at 1500 loads locally, while roamTime 2000 means a gap and ends
     * local fetching.
     */
    private void queryRoamMsgHasMore(final List<IMMessage> loadList) {
        NIMClient.getService(MsgService.class)
                .queryRoamMsgHasMoreTime(messageListPanelExBase.container.account, messageListPanelExBase.container.sessionType)
                .setCallback(new RequestCallback<Long>() {
                    @Override
                    public void onSuccess(Long roamTime) {
                        // Used only for the log line; -1 marks an empty page.
                        long topMsgTime = loadList.isEmpty() ? -1 : loadList.get(0).getTime();
                        Blog.i(TAG, "roamMsg roamTime=" + roamTime + ",topMessageTime=" + topMsgTime);
                        // roamTime为0，说明本地某一时间点之前的数据是连续的（和服务器端相比），否则需要进行在线拉取
                        if (roamTime == 0 || (!loadList.isEmpty() && roamTime <= loadList.get(0).getTime())) {
                            Blog.i(TAG, "roamMsg 本地查询的消息连续，本地加载");
                            messageLoaderHelper.queryQuickComment(loadList);
                            messageLoaderHelper.queryMsgReplyCountInThreadTalk(loadList);
                            onMessageLoaded_(loadList);
                            if (loadList.isEmpty()) {
                                Blog.i(TAG, "roamMsg 本地无数据，主动调用一次拉取云端消息");
                                messageListPanelExBase.pullRemoteMessage();
                            }
                        } else {
                            Blog.i(TAG, "roamMsg 本地查询的数据不连续，停止本地fetchMore");
                            // The page is dropped rather than shown, since passing null adds
                            // nothing while still ending older-message fetching.
                            messageListPanelExBase.getAdapter().fetchMoreEnd(null, true);
                            // An empty panel means the first page never showed anything, so
                            // history is pulled from the server instead.
                            if (messageListPanelExBase.items.isEmpty()) {
                                Blog.i(TAG, "roamMsg 首次加载的数据不连续，主动调用一次拉取云端消息");
                                messageListPanelExBase.pullRemoteMessage();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.i(TAG, "roamMsg onFailed code:" + code);
                        onQueryFailed();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.i(TAG, "roamMsg onException " + exception.getMessage());
                        onQueryFailed();
                    }

                    // Failure is handled like a continuous result so the page still appears, with
                    // the roaming flag cleared so later loading is not held back.
                    private void onQueryFailed() {
                        // 返回异常时，不需要阻塞
                        messageListPanelExBase.setUpdateRoamMsgHasMoreTag(false);
                        messageLoaderHelper.queryQuickComment(loadList);
                        messageLoaderHelper.queryMsgReplyCountInThreadTalk(loadList);
                        onMessageLoaded_(loadList);
                        Blog.i(TAG, "roamMsg onQueryFailed setUpdateRoamMsgHasMoreTag->false");
                    }
                });
    }

    private void loadAnchorContext() {
        direction = QueryDirectionEnum.QUERY_NEW;
        // Called before any item exists in this path, so anchor() returns the anchor field itself
        // as the query reference.
        IMMessage message = anchor();
        Blog.i(TAG, "loadAnchorContext," + message.getTime() + "," + message.getSessionId());
        NIMClient.getService(MsgService.class).queryMessageListEx(message, direction, loadMsgCount, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {

            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                // Only code 200 with no exception counts as success; on failure the bottom loader
                // is marked failed and nothing is shown.
                if (code != 200 || exception != null) {
                    Blog.i(TAG, "loadAnchorContext failed code=" + code);
                    messageListPanelExBase.getAdapter().loadMoreFail();
                    return;
                }

                MessageLoader.this.onAnchorContextMessageLoaded(messages);
            }
        });
    }

    private void loadFromLocal(QueryDirectionEnum direction) {
        Blog.i(TAG, "loadFromLocal," + direction.name() + ",本地加载sessionID=" + messageListPanelExBase.container.account);
        if (mIsInitFetchingLocal) {
            return;
        }

        this.direction = direction;
        // The result arrives in the shared callback field, which reads direction to route success
        // and failure.
        messageLoaderHelper.queryMessageListEx(anchor(), direction, loadMsgCount, callback);

    }

    /**
     * Reference message for the next query: on an empty list the anchor, or an empty message at
     * time 0 for this session; otherwise the newest item (last) for QUERY_NEW or the oldest
     * (first) for QUERY_OLD, e.g. index 29 of 30 items when loading newer.
     */
    private IMMessage anchor() {
        if (messageListPanelExBase.items.size() == 0) {
            return anchor != null ? anchor : MessageBuilder.createEmptyMessage(messageListPanelExBase.container.account, messageListPanelExBase.container.sessionType, 0);
        }

        int index = direction == QueryDirectionEnum.QUERY_NEW ? messageListPanelExBase.items.size() - 1 : 0;

        return messageListPanelExBase.items.get(index);
    }

    private final RequestCallbackWrapper<List<IMMessage>> callback = new RequestCallbackWrapper<List<IMMessage>>() {

        @Override
        public void onResult(int code, List<IMMessage> messages, Throwable exception) {
            // Cleared before any check, so even a failed query unblocks later fetches.
            mIsInitFetchingLocal = false;
            Blog.i(TAG, "本地加载sessionID=" + messageListPanelExBase.container.account + " code=" + code);
            if (code != 200 || exception != null) {
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    messageListPanelExBase.getAdapter().fetchMoreFailed();
                } else if (direction == QueryDirectionEnum.QUERY_NEW) {
                    messageListPanelExBase.getAdapter().loadMoreFail();
                }
                return;
            }

            // A null list ends here without notifying the adapter, leaving its loading state as it
            // was.
            if (messages != null) {
                Blog.i(TAG, "messageNativeLoadCount:" + messages.size());
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    // Offline, the roaming check is skipped and the local page is shown as is,
                    // with the roaming flag cleared.
                    if (NetworkUtil.isNetAvailable(AppConfig.getApplication())) {
                        queryRoamMsgHasMore(messages);
                    } else {
                        Blog.i(TAG, "network is not available，isUpdateRoamMsgHasMoreTag = false");
                        messageListPanelExBase.setUpdateRoamMsgHasMoreTag(false);
                        loadMessagesAndQueryQuickComment(messages);
                    }
                } else {
                    // 加载更新消息时使用旧逻辑，不需要处理是否连续的逻辑
                    loadMessagesAndQueryQuickComment(messages);
                }
            }
        }
    };

    private void loadMessagesAndQueryQuickComment(List<IMMessage> messages) {
        messageLoaderHelper.queryQuickComment(messages);
        messageLoaderHelper.queryMsgReplyCountInThreadTalk(messages);
        onMessageLoaded_(messages);
    }

    /**
     * Decorates and merges one page; every path except a null list ends by clearing firstLoad.
     */
    private void onMessageLoaded_(List<IMMessage> messages) {
        if (messages == null) {
            return;
        }
        Blog.i(TAG, "onMessageLoaded_ size=" + messages.size());
        // In a session with the user's own account every message is marked outgoing.
        if (messageListPanelExBase.container.account.equals(NimUIKit.getAccount())) {
            // 与自己的会话，消息方向设为Out
            for (IMMessage msg : messages) {
                msg.setDirect(MsgDirectionEnum.Out);
            }
        }

        // 系统号会话查询互动卡片状态
        SessionListBean bean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(messageListPanelExBase.container.account);
        if (null != bean && bean.isSystemNum()) {
            ReactiveCardManager.getInstance().queryReactiveCardStatus(messages, bean.getDisplayNumber(), messageListPanelExBase);
        }
        checkPicAndTextMsgState(messages);
        int fromIndex = 0;
        boolean hasMoreData;
        // True when the page is shorter than the page size (e.g. 12 of 20), which below leads to
        // the End call that stops paging in that direction.
        hasMoreData = messages.size() < loadMsgCount;
        if (firstLoad && messageListPanelExBase.items.size() > 0) {
            handleAllMembersTeamRedPacketStatus(messages);
        }

        // 如果是第一次加载，updateShowTimeItem返回的就是messageListPanelExBase.items+刚拉取的消息条数 不过这个消息有可能重复了,要去掉
        if (firstLoad && messageListPanelExBase.items.size() > 0) {
            for (IMMessage msg : messages) {
                int removeIndex = 0;
                for (IMMessage item : messageListPanelExBase.items) {
                    if (item.isTheSame(msg)) {
                        messageListPanelExBase.getAdapter().remove(removeIndex);
                        break;
                    }
                    removeIndex++;
                }
            }
        }

        // The anchor goes at the end of the page, so it is counted by the unread check below.
        if (firstLoad && anchor != null) {
            messages.add(anchor);
        }
        // Marks the first unread message only if the page holds at least that many: 20 messages
        // with 5 unread gives fromIndex 15.
        if (firstLoad && messageListPanelExBase.unread != 0 && messages.size() >= messageListPanelExBase.unread) {
            fromIndex = messages.size() - messageListPanelExBase.unread;
            messageListPanelExBase.setFirstUnreadMessage(messages.get(fromIndex));
        }

        // A copy of current items plus the page, appended for newer and prepended for older, so
        // time labels are computed across the join; the adapter itself only receives the page
        // below.
        List<IMMessage> items = new ArrayList<>(messageListPanelExBase.items);
        boolean queryNew = direction == QueryDirectionEnum.QUERY_NEW;
        if (queryNew) {
            items.addAll(messages);
        } else {
            items.addAll(0, messages);
        }
        messageListPanelExBase.getAdapter().updateShowTimeItem(items, true, firstLoad);
        messageListPanelExBase.updateReceipt(items);
        checkFileMessageStatus(messages);
        if (queryNew) {
            if(hasMoreData){
                messageListPanelExBase.getAdapter().loadMoreEnd(messages, true);
            }else{
                messageListPanelExBase.getAdapter().loadMoreComplete(messages);
            }
        } else {
            if(hasMoreData){
                messageListPanelExBase.getAdapter().fetchMoreEnd(messages, true);
            }else{
                messageListPanelExBase.getAdapter().fetchMoreComplete(messages);
            }
        }

        // Only the first page scrolls to the bottom, sends a read receipt and re-sorts an
        // all-members team list.
        if (firstLoad) {
            messageListPanelExBase.doScrollToBottom();
            messageListPanelExBase.sendReceipt();

            handleAllMembersTeamMsgSortAndRefresh();
        }

        // Team receipts are refreshed for this page's messages only.
        if (messageListPanelExBase.container.sessionType == SessionTypeEnum.Team) {
            NIMSDK.getTeamService().refreshTeamMessageReceipt(messages);
        }

        firstLoad = false;
    }

    /**
     * Shows the first page after an anchor; count is taken before the anchor is inserted, so 20
     * returned messages on a page size of 20 calls appendData, while 7 calls loadMoreEnd.
     */
    private void onAnchorContextMessageLoaded(List<IMMessage> messages) {
        if (messages == null) {
            return;
        }

        int count = messages.size();

        if (firstLoad && anchor != null) {
            // The anchor goes first because the page holds messages newer than it.
            messages.add(0, anchor);
        }

        messageListPanelExBase.getAdapter().updateShowTimeItem(messages, true, firstLoad);
        messageListPanelExBase.updateReceipt(messages);
        if (count < loadMsgCount) {
            messageListPanelExBase.getAdapter().loadMoreEnd(messages, true);
        } else {
            messageListPanelExBase.getAdapter().appendData(messages);
        }
        firstLoad = false;
    }

    @Override
    public void onFetchMoreRequested() {
        Blog.i(TAG, "onFetchMoreRequested");
        loadFromLocal(QueryDirectionEnum.QUERY_OLD);
    }

    @Override
    public void onLoadMoreRequested() {
        Blog.i(TAG, "onLoadMoreRequested");
        loadFromLocal(QueryDirectionEnum.QUERY_NEW);
    }

    /**
     * Outgoing picture-with-text messages still stored as sending but not tracked by the sending
     * manager are set to failed and saved, so they do not show as sending.
     */
    private void checkPicAndTextMsgState(List<IMMessage> messages) {
        // 修正图文混排消息状态：处于sending状态但并未在发送中的消息置为fail
        for (IMMessage msg : messages) {
            if (MessageHelper.isPictureWithTextMessage(msg)
                    && msg.getDirect() == MsgDirectionEnum.Out
                    && msg.getStatus() == MsgStatusEnum.sending
                    && !PicAndTextMsgSendingManager.isPicAndTextMsgSending(msg.getUuid())) {
                msg.setStatus(MsgStatusEnum.fail);
                NIMClient.getService(MsgService.class).updateIMMessage(msg);
            }
        }
    }

    /**
     * File and video messages marked with the compression flag, stored as sending but absent from
     * MessageSender's tasks, become failed; the flag is removed and both the message and its
     * status are written back.
     */
    private void checkFileMessageStatus(List<IMMessage> messages) {
        for (IMMessage msg : messages) {
            if (msg.getMsgType() == MsgTypeEnum.file || msg.getMsgType() == MsgTypeEnum.video) {
                Map<String, Object> maps = msg.getLocalExtension();
                if (maps != null
                        && msg.getStatus() == MsgStatusEnum.sending
                        && maps.containsKey("flag_compression")
                        && !MessageSender.getInstance().isInTask(msg)) {//数据库中的消息是sending状态，但是并没有在发送任务中
                    Blog.i(TAG, "checkFileMessageStatus :" + msg.getUuid());
                    msg.setStatus(MsgStatusEnum.fail);
                    maps.remove("flag_compression");
                    msg.setLocalExtension(maps);
                    NIMClient.getService(MsgService.class).updateIMMessage(msg);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
                }
            }
        }
    }

    /**
     * Sorts the panel items in place, then refreshes, for all-members teams only.
     */
    private void handleAllMembersTeamMsgSortAndRefresh() {
        SessionTypeEnum sessionType = messageListPanelExBase.container.sessionType;
        String sessionId = messageListPanelExBase.container.account;
        if (sessionType == SessionTypeEnum.Team && MessageHelper.isAllMembersTeam(sessionId)) {
            MessageUtils.INSTANCE.sortMessages(messageListPanelExBase.items);
            messageListPanelExBase.refreshMessageList();
            Blog.d(TAG, "handleAllMembersTeamMsgWhenFirstLoad");
        }
    }

    /**
     * Runs only on the first page when items already exist; each page message is passed to the
     * helper with the panel's map of current messages.
     */
    private void handleAllMembersTeamRedPacketStatus(List<IMMessage> messages) {
        SessionTypeEnum sessionType = messageListPanelExBase.container.sessionType;
        String sessionId = messageListPanelExBase.container.account;
        if (sessionType == SessionTypeEnum.Team && MessageHelper.isAllMembersTeam(sessionId)) {
            HashMap<String, IMMessage> currentMsgMap = messageListPanelExBase.getCurrentMsgMap();
            for (int i = 0; i < messages.size(); i++) {
                AllMemberTeamHelper.getInstance().hasSameMsgInAllMemberTeamSession(messages.get(i), currentMsgMap);
            }
        }
    }
}
