/*
 * Each call creates a new chatroom text message carrying the stored content for the stored
 * chatroom.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

internal class ChatroomTextMessageFactory(
  private val chatroomId: String,
  private val content: String
) : () -> ChatRoomMessage {

  override fun invoke(): ChatRoomMessage {
    return ChatRoomMessageBuilder.createChatRoomTextMessage(
      chatroomId,
      content
    )
  }
}
