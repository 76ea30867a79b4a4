package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationListener
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversation
import com.netease.nimlib.sdk.v2.conversation.params.V2NIMConversationFilter

/**
 * Empty implementation of V2NIMConversationListener.
 *
 * All callbacks do nothing; subclasses override the ones they need.
 */
open class V2ConversationListenerAdapter : V2NIMConversationListener {
    /**
     * Called when the conversation list sync is started.
     *
     */
    override fun onSyncStarted() {
    }

    /**
     * Called when the conversation list sync is finished.
     */
    override fun onSyncFinished() {
    }

    /**
     * Called when the conversation list sync is failed.
     *
     * @param error The error of the sync.
     */
    override fun onSyncFailed(error: V2NIMError?) {
    }

    /**
     * Called when the conversation is read time updated.
     *
     * @param conversationId The conversation id.
     * @param readTime The read time of the conversation.
     */
    override fun onConversationReadTimeUpdated(
        conversationId: String?,
        readTime: Long
    ) {
    }

    /**
     * Called when the conversation list is changed.
     *
     * @param conversationList The list of changed conversations.
     */
    override fun onConversationChanged(conversationList: MutableList<V2NIMConversation>?) {
    }

    /**
     * Called when a conversation is created.
     *
     * @param conversation The created conversation.
     */
    override fun onConversationCreated(conversation: V2NIMConversation?) {
    }

    /**
     * Called when conversations are deleted.
     *
     * @param conversationIds The ids of the deleted conversations.
     */
    override fun onConversationDeleted(conversationIds: MutableList<String>?) {
    }

    /**
     * Called when the total unread count changes.
     *
     * @param unreadCount The total unread count.
     */
    override fun onTotalUnreadCountChanged(unreadCount: Int) {
    }

    /**
     * Called when the unread count matching a filter changes.
     *
     * @param filter The filter of the unread count.
     * @param unreadCount The unread count matching the filter.
     */
    override fun onUnreadCountChangedByFilter(
        filter: V2NIMConversationFilter?,
        unreadCount: Int
    ) {
    }
}
