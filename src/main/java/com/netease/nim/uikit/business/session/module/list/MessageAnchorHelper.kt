/*
 * Keeps the first and last messages of the last viewed range and picks the message that loaders
 * start querying from. If no range is recorded, the getters fall back to anchor, and then to an
 * empty message for this session with time 0.
 */
package com.netease.nim.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class MessageAnchorHelper(private val sessionId: String, private val sessionType: SessionTypeEnum) {

    private var firstMessage: IMMessage? = null
    private var lastMessage: IMMessage? = null

    private var anchor: IMMessage? = null

    /**
     * 控制MessageLoader加载数据的定位Anchor。
     * 如果记录了上次看的消息，返回上次看的第一条消息；
     * 否则返回anchor，anchor也没有时返回空消息。
     */
    fun getMessageLoaderAnchor(): IMMessage {
        return firstMessage ?: (anchor ?: MessageBuilder.createEmptyMessage(sessionId, sessionType, 0))!!
    }

    /**
     * 控制MessageHistoryLoader加载数据的定位Anchor。
     * 如果记录了上次看的消息，返回上次看的第一条消息；
     * 否则返回anchor，anchor也没有时返回空消息。
     */
    fun getMessageHistoryLoaderAnchor(): IMMessage {
        // Only firstMessage is checked here, so a recorded first message wins whether or not
        // lastMessage is set.
        return firstMessage ?: anchor ?: MessageBuilder.createEmptyMessage(sessionId, sessionType, 0)
    }

    /**
     * A stored range is used only when both ends are set. QUERY_NEW continues from the last
     * message, and any other direction continues from the first.
     */
    private fun getAnchor(direction: QueryDirectionEnum): IMMessage {
        val firstMessage = firstMessage
        val lastMessage = lastMessage
        return if (firstMessage == null || lastMessage == null) {
            (anchor ?: MessageBuilder.createEmptyMessage(sessionId, sessionType, 0))!!
        } else if (direction == QueryDirectionEnum.QUERY_NEW) {
            lastMessage
        } else {
            firstMessage
        }
    }

    /**
     * Both parameters are non-null, so after this call getAnchor always finds a full range.
     */
    fun setAnchor(firstMessage: IMMessage, lastMessage: IMMessage) {
        this.firstMessage = firstMessage
        this.lastMessage = lastMessage
    }
}
