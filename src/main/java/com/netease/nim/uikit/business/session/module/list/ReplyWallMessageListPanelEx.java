/*
 * Shows the replies of one message thread in a list panel, keeping only messages tied to the
 * thread that the anchor message identifies. Incoming messages pass through isMyMessage, are
 * appended to the shared items list, and the list is then re-sorted and redrawn. Older pages come
 * from a ReplyWallMessageLoader that writes into the same items list and adapter. A revoke of
 * threadMsg raises a flag that callers read through isThreadMessageRevoke.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.text.TextUtils;
import android.view.View;

import com.ixtavan.tata.message.utils.MessageUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

public class ReplyWallMessageListPanelEx extends MessageListPanelExBase {

    /**
     * Reference for filtering: if it is a thread root, its own uuid names the thread; if it is a
     * reply, its threadMsgIdClient does.
     */
    private final IMMessage anchor;
    private final IMMessage threadMsg;
    private ReplyWallMessageLoader loader;
    private boolean isThreadMessageRevoke;

    public ReplyWallMessageListPanelEx(Container container, View rootView, IMMessage anchor, IMMessage threadMsg, boolean isPlayAudio){
        super(container, rootView, anchor, isPlayAudio);
        this.anchor = anchor;
        this.threadMsg = threadMsg;
        initFetchLoadListener(anchor, threadMsg);
    }

    @Override
    protected MsgAdapter createMsgAdapter() {
        return new ReplyWallMsgAdapter(messageListView, items, container);
    }

    @Override
    protected MsgItemEventListener makeEventListener() {
        return new ReplyWallMsgItemEventListener(this);
    }

    @Override
    protected boolean isMyMessage(IMMessage message) {
        // The base check must pass first, so everything below can only narrow the result.
        if (!super.isMyMessage(message)) {
            return false;
        }

        // Revoke notices carry the thread id under the local extension key threadMsgUuid. For
        // example, a reply anchor whose threadMsgIdClient is "A" accepts a revoke notice whose
        // threadMsgUuid is "A".
        if (MessageHelper.isRevokeMessage(message)) {
            String threadUuid = (String) message.getLocalExtension().get("threadMsgUuid");
            if (threadUuid != null) {
                if (anchor.isThread()) {
                    if (threadUuid.equals(anchor.getUuid())) {
                        return true;
                    }
                } else {
                    if (TextUtils.equals(threadUuid, anchor.getThreadOption().getThreadMsgIdClient())) {
                        return true;
                    }
                }
            }
        }

        //非线程消息所有回复中只能添加线程消息的回复
        if(!message.isThread()){
            //如果线程消息是普通消息，即anchor.isThread()是true，判断message（普通消息）的threadId是否与anchor.getUuid()相等
            if(anchor.isThread()) {
                return TextUtils.equals(message.getThreadOption().getThreadMsgIdClient(), anchor.getUuid());
            }else{
                return TextUtils.equals(message.getThreadOption().getThreadMsgIdClient(), anchor.getThreadOption().getThreadMsgIdClient());
            }
        }
        // Messages that are thread roots fall through to here and are rejected.
        return false;
    }

    /**
     * 注册监听
     */
    @Override
    protected void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        // Each observer must be passed again with register false to detach. Quick-comment add and
        // remove events both go to addQuickCommentObserver.
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
        service.observeRevokeMessage(revokeMessageObserver, register);
        service.observeAddQuickComment(addQuickCommentObserver, register);
        service.observeRemoveQuickComment(addQuickCommentObserver, register);
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);
        MessageSender.getInstance().registerProgressChanged(attachmentProgressObserver, register);
    }

    @Override
    public void onIncomingMessage(List<IMMessage> messages) {
        // Computed before anything is appended, so it reflects where the user was: scroll only if
        // the last incoming batch was more than INCOMING_TIME_INTERVAL ago and the list sat at the
        // bottom.
        boolean needScrollToBottom = System.currentTimeMillis() - recordLastIncomingMessageTime > INCOMING_TIME_INTERVAL && isListScrollBottom();
        List<IMMessage> showMessages = new ArrayList<>(messages.size());
        boolean needRefresh = false;
        int size = messages.size();

        for (IMMessage message : messages) {
            if (isMyMessage(message)) {
                items.add(message);
                needRefresh = true;
                showMessages.add(message);
            }
        }

        // The loop does nothing on empty input; this return must come before messages.get(size -
        // 1) below.
        if (size == 0) {
            return;
        }

        if (needRefresh) {
            // New messages are appended at the end whatever their time, so items is re-sorted
            // before redrawing.
            MessageUtils.INSTANCE.sortMessages(items);
            getAdapter().notifyDataSetChanged();
        }

        // The ReplyWallMsgAdapter built in createMsgAdapter ignores this call.
        getAdapter().updateShowTimeItem(showMessages, false, true);

        IMMessage last = messages.get(messages.size() - 1);
        // Only the batch's last message decides scrolling, so a batch ending in an unrelated
        // message does not scroll even if earlier ones were added.
        if (isMyMessage(last) && needScrollToBottom) {
            doScrollToBottom();
        }
    }

    @Override
    protected void initFetchLoadListener(IMMessage anchor) {
        //加载监听由 initFetchLoadListener(anchor, threadMsg) 设置
    }

    @Override
    public void pullRemoteMessage() {
        // loader is assigned only after the base constructor returns, so a call that comes earlier
        // finds it null and does nothing.
        if (loader != null)
            loader.loadOldMessageFromRefresh();
    }

    private void initFetchLoadListener(IMMessage anchor, IMMessage threadMsg) {
        // The loader shares the panel's items list and adapter, so pages it loads land beside
        // messages added by onIncomingMessage.
        loader = new ReplyWallMessageLoader(container.account, container.sessionType, anchor, threadMsg, items, getAdapter(), smartRefreshLayout, messageListView, refreshHeaderTv);
        getAdapter().setOnFetchMoreListener(loader);
        getAdapter().setOnLoadMoreListener(loader);
    }

    @Override
    protected void sendForwardMessage(SendForwardMessagesEvent event){
        //此面板不处理转发消息
    }

    @Override
    protected void setSwipeMenu() {
        // The base runs first, so the disable below overrides whatever it set.
        super.setSwipeMenu();

        //不支持滑动菜单
        messageListView.setSwipeItemMenuEnabled(false);
    }

    public boolean isThreadMessageRevoke() {
        return isThreadMessageRevoke;
    }

    @Override
    protected void onRevokeMsg(RevokeMsgNotification revokeMsg) {
        super.onRevokeMsg(revokeMsg);
        // A null notification or message leaves the flag unchanged. Once set, the flag is never
        // cleared in this class.
        if (revokeMsg != null && revokeMsg.getMessage() != null && TextUtils.equals(revokeMsg.getMessage().getUuid(), threadMsg.getUuid())) {
            isThreadMessageRevoke = true;
        }
    }
}
