/*
 * Each call builds a new chatroom custom message for the stored chatroom id, with an attachment
 * wrapping the given content string, so callers can create messages on demand.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.yunxin.kit.roomkit.impl.model.NERoomIMManagerCustomAttachment

internal class BroadcastCustomMessageFactory(
  private val chatroomId: String,
  private val content: String
) : () -> ChatRoomMessage {

  override fun invoke(): ChatRoomMessage {
    return ChatRoomMessageBuilder.createChatRoomCustomMessage(
      chatroomId,
      NERoomIMManagerCustomAttachment(content)
    )
  }
}
