/*
 * Holds one chat notification message as an immutable value that implements the notification
 * message interface. It carries the sender, recipients, time, event type, operator, affected
 * members, a recalled message id, chatroom type and sender extension. Equality, hashing and
 * copying come from the data class and cover only the constructor fields.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoomChatEventType
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessageType
import com.netease.yunxin.kit.roomkit.api.NERoomChatNotificationMessage
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

data class RoomNotificationMessages(
    override val messageUuid: String,
    override val fromUserUuid: String,
    override val fromNick: String,
    override val fromAvatar: String?,
    override val toUserUuidList: List<String>?,
    override val time: Long,
    override val eventType: NERoomChatEventType,
    override val operateBy: NERoomMember?,
    override val members: List<NERoomMember>?,
    override val recalledMessageId: String?,
    override val chatroomType: NEChatroomType,
    override val senderExtension: Map<String, Any>?
) : NERoomChatNotificationMessage {
    /**
     * Fixed rather than passed in, so every instance reports the notification type, and the value
     * plays no part in equals or copy.
     */
    override val messageType: NERoomChatMessageType
        get() = NERoomChatMessageType.NOTIFACATION
}
