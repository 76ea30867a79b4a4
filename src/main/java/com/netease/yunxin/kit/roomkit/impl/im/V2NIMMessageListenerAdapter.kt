package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.v2.message.V2NIMClearHistoryNotification
import com.netease.nimlib.sdk.v2.message.V2NIMMessage
import com.netease.nimlib.sdk.v2.message.V2NIMMessageDeletedNotification
import com.netease.nimlib.sdk.v2.message.V2NIMMessageListener
import com.netease.nimlib.sdk.v2.message.V2NIMMessagePinNotification
import com.netease.nimlib.sdk.v2.message.V2NIMMessageQuickCommentNotification
import com.netease.nimlib.sdk.v2.message.V2NIMMessageRevokeNotification
import com.netease.nimlib.sdk.v2.message.V2NIMP2PMessageReadReceipt
import com.netease.nimlib.sdk.v2.message.V2NIMTeamMessageReadReceipt

/**
 * Empty implementation of V2NIMMessageListener.
 *
 * All callbacks do nothing; subclasses override the ones they need.
 */
open class V2NIMMessageListenerAdapter : V2NIMMessageListener {
    /**
     * Receive message callback
     * @param messages message information
     */
    override fun onReceiveMessages(messages: MutableList<V2NIMMessage>?) {
    }

    /**
     * Receive information revocation notification callback
     *
     * @param revokeNotifications Revoke message notification
     */
    override fun onMessageRevokeNotifications(revokeNotifications: MutableList<V2NIMMessageRevokeNotification>?) {
    }

    /**
     * History cleared notification callback
     *
     * @param clearHistoryNotifications Clear History Notification
     */
    override fun onClearHistoryNotifications(clearHistoryNotifications: MutableList<V2NIMClearHistoryNotification>?) {
    }

    /**
     * Called when a message is sent
     *
     * @param message message information
     */
    override fun onSendMessage(message: V2NIMMessage?) {
    }

    /**
     * P2P message read receipt callback
     *
     * @param readReceipts: P2P read receipt list
     */
    override fun onReceiveP2PMessageReadReceipts(readReceipts: MutableList<V2NIMP2PMessageReadReceipt>?) {
    }

    /**
     * Team message read receipt callback
     *
     * @param readReceipts: Team Session Read Message List
     */
    override fun onReceiveTeamMessageReadReceipts(readReceipts: MutableList<V2NIMTeamMessageReadReceipt>?) {
    }

    /**
     * Message Change notification
     *
     * @param messages: Changed message list
     */
    override fun onReceiveMessagesModified(messages: MutableList<V2NIMMessage>?) {
    }

    /**
     * @param messageDeletedNotifications: delete the message list
     */
    override fun onMessageDeletedNotifications(messageDeletedNotifications: MutableList<V2NIMMessageDeletedNotification>?) {
    }

    /**
     * @param pinNotification: pin the message
     */
    override fun onMessagePinNotification(pinNotification: V2NIMMessagePinNotification?) {
    }

    /**
     * @param quickCommentNotification: quick comment on the message
     */
    override fun onMessageQuickCommentNotification(quickCommentNotification: V2NIMMessageQuickCommentNotification?) {
    }
}
