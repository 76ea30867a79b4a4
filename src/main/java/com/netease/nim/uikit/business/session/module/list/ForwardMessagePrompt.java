/*
 * Forwards a batch of chat messages to every selected contact, either one by one or folded into a
 * single merged message, and then sends an optional note to each contact. The event handler
 * unpacks the request, processForward runs per contact, and both routes expand service-number
 * messages through updateImmessageList before doForwardMessage builds and sends each copy. Sending
 * goes through the shared Container's proxy, and only when its proxySend flag is set. Once the
 * batch is handled, the routed selection service is cleared.
 */
package com.netease.nim.uikit.business.session.module.list;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.data.RecentPersonBean;
import com.ixtavan.tata.common.data.RecentType;
import com.ixtavan.tata.common.provider.ConversationService;
import com.ixtavan.tata.library.utils.StringUtil;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.RetweetedStatisticsHelper;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.uikit.api.model.CreateMessageCallback;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.MultiRetweetMsgCreatorFactory;
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ForwardMessagePrompt {
    private final Container container;

    public ForwardMessagePrompt(Container container, MessageListPanelExBase messageListPanelExBase) {
        this.container = container;
    }

    /**
     * The lists are cast straight to ArrayList, so the event must carry ArrayList instances. The
     * selection service is cleared even when either list is null and nothing is forwarded.
     */
    public void onSendForwardMessage(SendForwardMessagesEvent sendForwardMessagesEvent) {
        ArrayList<RecentPersonBean> forwardContactIfs = (ArrayList<RecentPersonBean>) sendForwardMessagesEvent.getForwardContactIfs();
        ArrayList<IMMessage> forwardMessages = (ArrayList<IMMessage>) sendForwardMessagesEvent.getForwardMessages();
        boolean mergeForward = sendForwardMessagesEvent.isMergeForward();
        String boardMessage = sendForwardMessagesEvent.getBoardMessage();

        if (forwardContactIfs != null && forwardMessages != null) {
            processForward(forwardContactIfs, forwardMessages, boardMessage, mergeForward);
        }

        ConversationService conversationService = (ConversationService) ARouter.getInstance().build("/contact/forward/selected").navigation();
        conversationService.clear();
    }

    private void processForward(List<RecentPersonBean> forwardContacts, List<IMMessage> forwardMessages, String boardMessage, boolean mergeForward) {
        for (RecentPersonBean recentSelectedBean : forwardContacts) {
            String conversationId = recentSelectedBean.getContactId();
            // Stays null for any contact type other than P2P or Team, and that null is passed on
            // to the send calls as it is.
            SessionTypeEnum sessionTypeEnum = null;

            if (recentSelectedBean.getType() == RecentType.P2P) {
                sessionTypeEnum = SessionTypeEnum.P2P;
            }
            if (recentSelectedBean.getType() == RecentType.Team) {
                sessionTypeEnum = SessionTypeEnum.Team;
            }

            // Each contact gets its own call to updateImmessageList, so every recipient receives
            // freshly built link messages rather than shared instances.
            if (mergeForward) {
                sendMergeMessage(updateImmessageList(forwardMessages), conversationId, sessionTypeEnum);
            } else {
                List<IMMessage> updateImmessageList = updateImmessageList(forwardMessages);
                for (IMMessage msg : updateImmessageList) {
                    doForwardMessage(msg, recentSelectedBean.getContactId(), sessionTypeEnum);
                }
            }

            // The note goes to each contact after that contact's messages are handed off. On the
            // merge route the merged message is only sent from the factory callback.
            sendBoardMessage(boardMessage, conversationId, sessionTypeEnum);
        }

        // Counts use the original, unexpanded message list. For example, 3 contacts and 2
        // messages, one of them a service message with 4 entries, report 3 and the 2 original
        // messages.
        RetweetedStatisticsHelper.retweetedStatistics(forwardContacts.size(), forwardMessages);
    }

    /**
     * 处理服务号聚合多消息
     */
    public static List<IMMessage> updateImmessageList(List<IMMessage> forwardMessages) {
        List<IMMessage> newMessages = new ArrayList<>();
        for (IMMessage msg : forwardMessages) {
            if (MessageHelper.isServiceNumIMMessage(msg)) {
                ArrayList<ServiceNumMessageBean.PicturesMessageBean> entryList =
                        ((ServiceNumAttachment) msg.getAttachment()).getServiceNumMessageBean().getEntryList();
                if (entryList.size() > 0) {
                    for (ServiceNumMessageBean.PicturesMessageBean bean : entryList) {
                        LinkAttachment linkAttachment = new LinkAttachment(bean);
                        IMMessage linkMessage = MessageBuilder.createCustomMessage(msg.getSessionId(),
                                msg.getSessionType(), linkAttachment);
                        // Any long field on the new message whose value equals its own creation
                        // time is overwritten with the source message's time. If a field cannot be
                        // accessed, this link message is dropped and the remaining entries still
                        // go on.
                        try {  //通过反射同步消息时间
                            long time = linkMessage.getTime();
                            Field[] declaredFields = linkMessage.getClass().getDeclaredFields();
                            for (Field mFiled : declaredFields) {
                                mFiled.setAccessible(true);
                                String name = mFiled.getType().getName();
                                if (name.equals("long") && mFiled.getLong(linkMessage) == time) {
                                    mFiled.set(linkMessage, msg.getTime());
                                }
                            }
                            // The sender is set to the source session id, and status and direction
                            // are copied, so the link message matches the service message it
                            // replaces.
                            linkMessage.setFromAccount(msg.getSessionId());
                            linkMessage.setStatus(msg.getStatus());
                            linkMessage.setDirect(msg.getDirect());
                            newMessages.add(linkMessage);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                newMessages.add(msg);
            }
        }
        return newMessages;
    }

    /**
     * The merged message is forwarded only from onFinished. On failure or exception nothing is
     * sent and no error is reported.
     */
    private void sendMergeMessage(List<IMMessage> forwardMessages, String conversationId, SessionTypeEnum sessionTypeEnum) {
        MultiRetweetMsgCreatorFactory.createMsg(forwardMessages, true, new CreateMessageCallback() {
            @Override
            public void onFinished(IMMessage imMessage) {
                doForwardMessage(imMessage, conversationId, sessionTypeEnum);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    private void doForwardMessage(IMMessage msg, String conversationId, SessionTypeEnum sessionTypeEnum) {
        IMMessage forwardMessage = MessageBuilder.createForwardMessage(msg, conversationId, sessionTypeEnum);
        MessageHelper.setMessageForwardLocalExtension(forwardMessage);
        // Thread and member-push options are cleared together, and only when a thread option
        // exists, so the copy does not carry reply state into the new chat.
        if (forwardMessage.getThreadOption() != null) {
            forwardMessage.setThreadOption(null);
            forwardMessage.setMemberPushOption(null);
        }
        MessageHelper.cleanQuickCommentLocalExtension(forwardMessage);
        MessageHelper.cleanThreadHasReplyLocalExtension(forwardMessage);
        // Without proxySend the forward copy is still built but is never sent or shown.
        if (container.proxySend)
            container.proxy.sendMessageAndAddToPanel(forwardMessage);
    }

    private void sendBoardMessage(String boardMessage, String conversationId, SessionTypeEnum sessionTypeEnum) {
        // A null or empty note, as StringUtil judges it, sends nothing.
        if (!StringUtil.isEmpty(boardMessage)) {
            IMMessage boardTextMessage = MessageBuilder.createTextMessage(conversationId, sessionTypeEnum, boardMessage);
            if (container.proxySend)
                container.proxy.sendMessageAndAddToPanel(boardTextMessage);
        }
    }
}
